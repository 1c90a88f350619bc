/*
 * Collects push settings from the Firebase configuration: a channel id, the terms texts and button
 * titles, whether the terms appear during onboarding, the texts shown when push is disabled, and
 * default states for five switches. A maximum notification count completes the set. Every field
 * maps to the JSON key of the same name, and all flags are primitives, so none can be null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the clever push configuration part of the Firebase configuration.
 */
public class FirebaseConfigCleverPush {
    @SerializedName("cleverPushChannelId")
    @Expose
    public final String cleverPushChannelId;
    @SerializedName("cleverPushTermsText")
    @Expose
    public final String cleverPushTermsText;
    @SerializedName("cleverPushTermsTitle")
    @Expose
    public final String cleverPushTermsTitle;
    @SerializedName("cleverPushTermsButtonTitle")
    @Expose
    public final String cleverPushTermsButtonTitle;
    @SerializedName("cleverPushTermsOnboardingOn")
    @Expose
    public final boolean cleverPushTermsOnboardingOn;
    @SerializedName("cleverPushTermsSecondaryButtonTitle")
    @Expose
    public final String cleverPushTermsSecondaryButtonTitle;
    @SerializedName("pushDisabledSubtitle")
    @Expose
    public final String pushDisabledSubtitle;
    @SerializedName("pushDisabledTitle")
    @Expose
    public final String pushDisabledTitle;
    @SerializedName("enableInfOnlineSwitch")
    @Expose
    public final boolean enableInfOnlineSwitch;
    @SerializedName("defaultGoogleAnalyticsSwitchState")
    @Expose
    public final boolean defaultGoogleAnalyticsSwitchState;
    @SerializedName("defaultFirebaseSwitchState")
    @Expose
    public final boolean defaultFirebaseSwitchState;
    @SerializedName("defaultCleverPushSwitchState")
    @Expose
    public final boolean defaultCleverPushSwitchState;
    @SerializedName("defaultInfOnlineSwitchState")
    @Expose
    public final boolean defaultInfOnlineSwitchState;
    @SerializedName("defaultCXenseSwitchState")
    @Expose
    public final boolean defaultCXenseSwitchState;
    /**
     * A plain int with no bound or unit enforced here, so zero or a negative value passes through
     * unchanged.
     */
    @SerializedName("maxNotifications")
    @Expose
    public final int maxNotifications;

    /**
     * The parameter order differs from the field order: the secondary button title comes before
     * the onboarding flag, and pushDisabledTitle comes before pushDisabledSubtitle. Positional
     * callers must follow the parameters, not the fields, and the compiler will not catch swapped
     * neighbouring String arguments.
     */
    public FirebaseConfigCleverPush(String cleverPushChannelId, String cleverPushTermsText, String cleverPushTermsTitle, String cleverPushTermsButtonTitle, String cleverPushTermsSecondaryButtonTitle, boolean cleverPushTermsOnboardingOn, String pushDisabledTitle, String pushDisabledSubtitle, boolean enableInfOnlineSwitch, boolean defaultGoogleAnalyticsSwitchState, boolean defaultFirebaseSwitchState, boolean defaultCleverPushSwitchState, boolean defaultInfOnlineSwitchState, boolean defaultCXenseSwitchState, int maxNotifications) {
        this.cleverPushChannelId = cleverPushChannelId;
        this.cleverPushTermsText = cleverPushTermsText;
        this.cleverPushTermsTitle = cleverPushTermsTitle;
        this.cleverPushTermsButtonTitle = cleverPushTermsButtonTitle;
        this.cleverPushTermsOnboardingOn = cleverPushTermsOnboardingOn;
        this.cleverPushTermsSecondaryButtonTitle = cleverPushTermsSecondaryButtonTitle;
        this.pushDisabledSubtitle = pushDisabledSubtitle;
        this.pushDisabledTitle = pushDisabledTitle;
        this.enableInfOnlineSwitch = enableInfOnlineSwitch;
        this.defaultGoogleAnalyticsSwitchState = defaultGoogleAnalyticsSwitchState;
        this.defaultFirebaseSwitchState = defaultFirebaseSwitchState;
        this.defaultCleverPushSwitchState = defaultCleverPushSwitchState;
        this.defaultInfOnlineSwitchState = defaultInfOnlineSwitchState;
        this.defaultCXenseSwitchState = defaultCXenseSwitchState;
        this.maxNotifications = maxNotifications;
    }
}
