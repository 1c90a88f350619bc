/*
 * Immutable account-screen definition: nested lists of account links plus several badge strings
 * and a welcome string. No field carries Gson annotations. Under Gson's default naming, each JSON
 * key must therefore match the Java field name exactly, so renaming a field changes which key it
 * is read from.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import de.fenrevia.funke_newsapp.data.app.model.user.myprofie.AccountLink;

import java.util.List;

public class FirebaseConfigUserAccountDefinition {

    /**
     * The outer list groups inner lists of links. An empty outer or inner list simply holds no
     * links, and nothing here guards against null at either level.
     */
    public final List<List<AccountLink>> userAccountOptions;

    public final String badgeTrialPeriodActiveText;

    public final String badgeInAppPurchaseActiveText;

    public final String badgeAboInactiveText;

    public final String badgeWebAboActiveText;

    public final String welcomeText;

    public final String badgeInAppPurchaseActiveTextWithAboType;



    public FirebaseConfigUserAccountDefinition(
            List<List<AccountLink>> userAccountOptions,
            String badgeTrialPeriodActiveText,
            String badgeInAppPurchaseActiveText,
            String badgeAboInactiveText,
            String badgeWebAboActiveText,
            String welcomeText,
            String badgeInAppPurchaseActiveTextWithAboType) {
        this.userAccountOptions = userAccountOptions;
        this.badgeTrialPeriodActiveText = badgeTrialPeriodActiveText;
        this.badgeInAppPurchaseActiveText = badgeInAppPurchaseActiveText;
        this.badgeAboInactiveText = badgeAboInactiveText;
        this.badgeWebAboActiveText = badgeWebAboActiveText;
        this.welcomeText = welcomeText;
        this.badgeInAppPurchaseActiveTextWithAboType = badgeInAppPurchaseActiveTextWithAboType;
    }
}
