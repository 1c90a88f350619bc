/*
 * Holds the user profile parsed by Gson and works out how many days of the trial remain. The
 * fields are final and set once, either by the constructor or by Gson through reflection.
 */
package de.fenrevia.funke_newsapp.data.app.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * Gson model of the signed-in user. A web subscription is the isSubscribed flag; a trial runs
 * until testPeriodEndDate (yyyy-MM-dd).
 */
public class User {

    @SerializedName("userId") @Expose public final String userId;
    @SerializedName("userFirstName") @Expose public final String userFirstName;
    @SerializedName("userLastName") @Expose public final String userLastName;
    @SerializedName("isSubscribed") @Expose public final boolean isSubscribed;
    @SerializedName("testPeriodEndDate") @Expose public final String testPeriodEndDate;
    @SerializedName("alertMessage") @Expose public final String alertMessage;

    public User(String userId, String userFirstName, String userLastName, boolean isSubscribed, String testPeriodEndDate, String alertMessage) {
        this.userId = userId;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
        this.isSubscribed = isSubscribed;
        this.testPeriodEndDate = testPeriodEndDate;
        this.alertMessage = alertMessage;
    }

    /**
     * Days from today until the trial ends: 0 on its last day, negative after it, and 0 when no
     * readable end date is set.
     */
    public int getDaysUntilTrialEnd() {
        if (testPeriodEndDate == null || testPeriodEndDate.isEmpty()) {
            return 0;
        }
        try {
            // LocalDate.parse expects the ISO form with zero-padded month and day, and now() uses
            // the device's default time zone. Counting whole days, an end date two days after
            // today gives 2 and yesterday gives -1; the long result is cast to int.
            return (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(testPeriodEndDate));
        } catch (DateTimeParseException e) {
            return 0;
        }
    }
}
