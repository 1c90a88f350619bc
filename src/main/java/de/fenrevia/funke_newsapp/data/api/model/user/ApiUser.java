/*
 * Maps the user response from the webservice: a subscription flag, the user id and names, an alert
 * message and the test period end date, which stays an unparsed string. All fields are private,
 * with no accessors declared.
 */
package de.fenrevia.funke_newsapp.data.api.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the webservice model for a user.
 */
public class ApiUser {
    @SerializedName("testPeriodEndDate")
    @Expose
    private String testPeriodEndDate;
    @SerializedName("isSubscribed")
    @Expose
    private boolean isSubscribed;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("userFirstName")
    @Expose
    private String userFirstName;
    @SerializedName("userLastName")
    @Expose
    private String userLastName;
    @SerializedName("alertMessage")
    @Expose
    private String alertMessage;

}
