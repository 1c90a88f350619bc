/*
 * Root style object that gathers one style section per screen or component, each deserialized by
 * Gson from its own JSON key into a separate type. Several field names differ from their keys:
 * cleverpushTermsStyle, scannerView, articleView and bookMark are read from cleverPushTerms,
 * qrcodescanner, article and bookmarks. The serialized name, not the field name, must match the
 * JSON. Any section absent from the input stays null, so consumers must check a section before
 * reading its nested values. The constructor assigns parameters straight to fields and copies
 * nothing.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyle {

    @Expose
    @SerializedName("forceUpdateView")
    public final ForceUpdateView forceUpdateView;

    @Expose
    @SerializedName("articleFontSetting")
    public final FirebaseStyleArticleFont articleFontSetting;

    /**
     * The key is spelled cleverPushTerms with a capital P. Changing the annotation string, not the
     * field name, is what would stop this section from parsing.
     */
    @Expose
    @SerializedName("cleverPushTerms")
    public final FirebaseStyleCleverpushTerms cleverpushTermsStyle;

    /**
     * The keys tooltip and toolTip differ only in letter case and map to different types. JSON
     * keys are case-sensitive, so the two are parsed independently.
     */
    @Expose
    @SerializedName("tooltip")
    public final FirebaseStylePagerTooltip tooltip;

    /**
     * The JSON key is qrcodescanner, all lower case, while the field is scannerView.
     */
    @Expose
    @SerializedName("qrcodescanner")
    public final FirebaseStyleScannerView scannerView;

    @Expose
    @SerializedName("myCardView")
    public final FirebaseStyleMyCardView myCardView;

    @Expose
    @SerializedName("noConnectionView")
    public final FirebaseStyleNoConnectionView noConnectionView;

    @Expose
    @SerializedName("loginView")
    public final FirebaseStyleLoginView loginView;

    @Expose
    @SerializedName("navigationView")
    public final FirebaseStyleNavigationView navigationView;

    /**
     * Read from the key article rather than from articleView.
     */
    @Expose
    @SerializedName("article")
    public final FirebaseStyleArticleView articleView;

    @Expose
    @SerializedName("ressortView")
    public final FirebaseStyleRessortView ressortView;

    @Expose
    @SerializedName("paywall")
    public final FirebaseStylePaywall paywall;

    @Expose
    @SerializedName("modalView")
    public final FirebaseStyleModelView modalView;

    /**
     * The toast section reuses the generic FirebaseStyleSuperItem type, the same type the buttons
     * section uses for each of its buttons.
     */
    @Expose
    @SerializedName("toast")
    public final FirebaseStyleSuperItem toast;

    @Expose
    @SerializedName("buttons")
    public final FirebaseStyleButtons buttons;

    @Expose
    @SerializedName("menu")
    public final FirebaseStyleMenu menu;

    /**
     * This is the camel-case toolTip key, distinct from the lower-case tooltip section above.
     */
    @Expose
    @SerializedName("toolTip")
    public final FirebaseStyleToolTip toolTip;

    @Expose
    @SerializedName("appBar")
    public final FirebaseStyleAppBar appBar;

    @Expose
    @SerializedName("tabLayout")
    public final FirebaseStyleTabLayout tabLayout;

    @Expose
    @SerializedName("selectionView")
    public final FirebaseStyleSelectionView selectionView;

    @Expose
    @SerializedName("userAccount")
    public final FirebaseStyleUserAccount userAccount;

    @Expose
    @SerializedName("userAccountNotLoggedIn")
    public final FirebaseStyleUserAccountNotLoggedIn userAccountNotLoggedIn;

    @Expose
    @SerializedName("tabbar")
    public final FirebaseStyleTabbar tabbar;

    /**
     * The key is the plural bookmarks, while the field is the singular bookMark.
     */
    @Expose
    @SerializedName("bookmarks")
    public final FirebaseStyleBookMark bookMark;

    @Expose
    @SerializedName("widgetStyles")
    public final FirebaseStylesWidget widgetStyles;

    @Expose
    @SerializedName("pushInbox")
    public final FirebaseStylePushInbox pushInbox;

    /**
     * The parameters follow the field declaration order one to one, 26 in all. Adding a section
     * needs a new field, a new parameter and a new assignment, and every direct caller of this
     * constructor must then be updated.
     */
    public FirebaseStyle(ForceUpdateView forceUpdateView, FirebaseStyleArticleFont articleFontSetting, FirebaseStyleCleverpushTerms cleverpushTermsStyle, FirebaseStylePagerTooltip tooltip, FirebaseStyleScannerView scannerView, FirebaseStyleMyCardView myCardView, FirebaseStyleNoConnectionView noConnectionView, FirebaseStyleLoginView loginView, FirebaseStyleNavigationView navigationView, FirebaseStyleArticleView articleView, FirebaseStyleRessortView ressortView, FirebaseStylePaywall paywall, FirebaseStyleModelView modalView, FirebaseStyleSuperItem toast, FirebaseStyleButtons buttons, FirebaseStyleMenu menu, FirebaseStyleToolTip toolTip, FirebaseStyleAppBar appBar, FirebaseStyleTabLayout tabLayout, FirebaseStyleSelectionView selectionView, FirebaseStyleUserAccount userAccount, FirebaseStyleUserAccountNotLoggedIn userAccountNotLoggedIn, FirebaseStyleTabbar tabbar, FirebaseStyleBookMark bookMark, FirebaseStylesWidget widgetStyles, FirebaseStylePushInbox pushInbox) {
        this.forceUpdateView = forceUpdateView;
        this.articleFontSetting = articleFontSetting;
        this.cleverpushTermsStyle = cleverpushTermsStyle;
        this.tooltip = tooltip;
        this.scannerView = scannerView;
        this.myCardView = myCardView;
        this.noConnectionView = noConnectionView;
        this.loginView = loginView;
        this.navigationView = navigationView;
        this.articleView = articleView;
        this.ressortView = ressortView;
        this.paywall = paywall;
        this.modalView = modalView;
        this.toast = toast;
        this.buttons = buttons;
        this.menu = menu;
        this.toolTip = toolTip;
        this.appBar = appBar;
        this.tabLayout = tabLayout;
        this.selectionView = selectionView;
        this.userAccount = userAccount;
        this.userAccountNotLoggedIn = userAccountNotLoggedIn;
        this.tabbar = tabbar;
        this.bookMark = bookMark;
        this.widgetStyles = widgetStyles;
        this.pushInbox = pushInbox;
    }
}
