/*
 * Collects string constants for tracking: screen names in CamelCase, event names in lowercase
 * snake case, and entry names and values that go with them. All are const val in a companion
 * object, so Kotlin inlines each value where it is used, and every user must be recompiled after a
 * value changes. Several values repeat under different constant names, so editing one constant
 * does not change its twin.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

class TrackingEvents {
    companion object {
        /**
         * Most screen names follow one pattern, CamelCase ending in Screen, for example
         * SplashScreen.
         */
        const val SPLASH_SCREEN = "SplashScreen"
        const val WEBSITE_SCREEN = "WebsiteScreen"
        const val SEARCH_RESULT_SCREEN = "SearchResultScreen"
        /**
         * Payment status strings: USER_PAYMENT_STATUS_VALUE holds status, and ABO, TRIAL, PASS and
         * FREE hold the four alternatives abo, trial, pass and free.
         */
        const val USER_PAYMENT_STATUS = "gekaufte_produkt_ids"
        const val USER_PAYMENT_STATUS_VALUE = "status"
        const val USER_PAYMENT_STATUS_ABO = "abo"
        const val USER_PAYMENT_STATUS_TRIAL = "trial"

        const val USER_PAYMENT_STATUS_TRIAL_REST = "trialperiode_tage_uebrig"
        const val USER_PAYMENT_STATUS_PASS = "pass"
        const val USER_PAYMENT_STATUS_FREE = "free"

        const val MENU_RESSORTS = "Menu_Ressorts"
        const val RESSORT_ID = "ressort_id"
        const val RESSORT_TITLE = "ressort_title"
        const val RESSORT_ARTICLE_COUNT = "ressort_articles"
        const val RESSORT_SCREEN = "RessortScreen"

        /**
         * SHARE_CONTENT_TYPE has the same value, inhaltstyp, as SELECT_CONTENT_CONTENT_TYPE
         * further down. SHARE_CONTENT_TYPE_ARTICLE has the same value, artikel, as
         * BUY_BUTTON_CLICKED_ARTICLE.
         */
        const val SHARE = "teilen"
        const val SHARE_CONTENT_TYPE = "inhaltstyp"
        const val SHARE_CONTENT_TYPE_ARTICLE = "artikel"
        const val SHARE_CONTENT_TYPE_LINK = "link"
        const val SHARE_ITEM_ID = "item_id"

        const val BOOKMARK_SCREEN = "BookmarkScreen"
        const val ADD_BOOKMARK_ARTICLE = "add_bookmark"
        const val DELETE_BOOKMARK_ARTICLE = "delete_bookmark"


        const val PUSH_INBOX_SCREEN = "PushInboxScreen"
        const val CLICK_ON_PUSH_INBOX_NOTIFICATION = "klick_auf_push_inbox_notification"
        const val CLICK_ON_PUSH_INBOX_BELL_ICON = "klick_auf_push_inbox_bell_icon"

        const val ARTICLE_WEBVIEW_EVENT = "article_webview"

        const val NOTIFICATION_SCREEN = "NotificationScreen"
        const val DRAWER_SCREEN = "DrawerScreen"
        const val RESSORT_PAGER = "Ressortpager"
        const val RESSORT_PAGER_SCREEN = "RessortPagerScreen"

        const val CONFIGURATION_RESSORT_SCREEN = "ConfigurationRessortScreen"
        const val PAYWALL_SCREEN = "PaywallScreen"
        const val PAYWALL_TESTPHASE_SCREEN = "PaywallTestphaseScreen"
        const val LOGIN_SCREEN = "LoginScreen"
        const val REGION_SELECTION = "region_auswahl"
        const val REGION_SELECTION_OVERLAY = "Regionenauswahl_Overlay"
        const val REGION_SELECTION_ID = "region"
        const val ARTICLE_PAGE = "Artikelseite"
        const val ARTICLE_PAGER = "Artikelpager"
        const val PAYWALL_PLUS_ARTICLE = "Paywall_Plus_Artikel"

        /**
         * The seven READ_ARTICLE_ entries share the artikel_ prefix, while READ_ARTICLE itself is
         * artikel_lesen.
         */
        const val ARTICLE_PAGER_SCREEN = "ArticlePagerScreen"
        const val READ_ARTICLE = "artikel_lesen"
        const val READ_ARTICLE_ID = "artikel_id"
        const val READ_ARTICLE_TITLE = "artikel_title"
        const val READ_ARTICLE_TYPE = "artikel_type"
        const val READ_ARTICLE_RESSORT = "artikel_ressort"
        const val READ_ARTICLE_PUB_DATE = "artikel_pubdate"
        const val READ_ARTICLE_MOD_DATE = "artikel_modification"
        const val READ_ARTICLE_URL = "artikel_url"

        const val ARTICLE_SCREEN = "ArticleScreen"
        const val SEARCH = "suche"
        const val SEARCH_TERM = "suchbegriff"

        const val MENU_SETTINGS = "Menu_Einstellungen"
        /**
         * ACCOUNT and LOGIN further down differ only in the case of the first letter, so they stay
         * distinct only under case-sensitive comparison.
         */
        const val ACCOUNT = "Anmeldung"
        const val LOGOUT = "logout"

        /**
         * This value and several below, such as menüeintrag and schlagzeilen_widget_hinzufügen,
         * contain umlauts, so they are not plain ASCII.
         */
        const val SELECT_CONTENT = "inhalt_auswählen"
        const val SELECT_CONTENT_CONTENT_TYPE = "inhaltstyp"
        const val SELECT_CONTENT_CONTENT_TYPE_DEFAULT = "ressort"
        const val SELECT_CONTENT_ID = "inhalts_id"

        const val MENU_ITEM_NAME = "menüeintrag"

        const val CLICK_ON_RESSORT_MORE_BUTTON = "klick_auf_mehr_knopf_des_ressort"
        const val CLICK_ON_MENU_ITEM = "klick_auf_menüeintrag"
        const val REDIRECT_ABO_SHOP = "weiterleitung_abo_shop"

        /**
         * SWIPE and SWIPE_PARENT_KEY share the value swipe; the two numbered values are the
         * alternatives articlePager and ressortPager.
         */
        const val SWIPE = "swipe"
        const val SWIPE_PARENT_KEY = "swipe"
        const val SWIPE_PARENT_VALUE_1 = "articlePager"
        const val SWIPE_PARENT_VALUE_2 = "ressortPager"

        const val REGISTRATION_CLICKED = "klick_auf_registrierung"
        const val LOGIN = "anmeldung"
        const val LOGIN_METHOD = "methode"
        const val DEFAULT_LOGIN_METHOD = "Email/Passwort"

        const val BUY_BUTTON_CLICKED = "klick_auf_kaufenbutton"
        const val BUY_BUTTON_CLICKED_ARTICLE = "artikel"

        const val ARTICLE_FONT_MANAGER_SCREEN = "ArticleFontManagerScreen"

        const val MY_CARD_SCREEN = "MyCardScreen"
        const val UPDATE_APP_SCREEN = "UpdateAppScreen"
        const val PURCHASE_SCREEN = "PurchaseScreen"
        const val TEST_PHASE_ALERT_SCREEN = "TestPhaseAlertScreen"
        const val TEST_PERIOD_LOGIN_SCREEN = "TestPeriodLoginScreen"
        const val NO_CONNECTION_SCREEN = "NoConnectionScreen"

        const val DETAILED_INFO_SCREEN = "DetailedInfoScreen"
        const val MY_PROFILE_LOGGED_IN_SCREEN = "MyProfileLoggedInScreen"
        const val MY_PROFILE_NOT_LOGGED_IN_SCREEN = "MyProfileNotLoggedInScreen"

        const val HEADLINE_WIDGET = "HeadlineWidget"

        const val TRACKING_SCREEN = "TrackingScreen"

        const val TRACKING_ACTIVATED = "aktivierung_tracking"
        const val TRACKING_DEACTIVATED = "deaktivierung_tracking"

        const val TRACKING_REPOSITORY = "TrackingRepository"

        /**
         * These four follow HeadlineWidgetTrackEvent's order: ADD, DELETE, ARTICLE_CLICK,
         * ALL_HEADLINES_CLICK.
         */
        const val ADD_HEADLINE_WIDGET = "schlagzeilen_widget_hinzufügen"
        const val DELETE_HEADLINE_WIDGET = "schlagzeilen_widget_löschen"
        const val ARTICLE_CLICK_HEADLINE_WIDGET = "schlagzeilen_widget_artikel_click"
        const val ALL_HEADLINES_CLICK_HEADLINE_WIDGET = "schlagzeilen_widget_alle_schlagzeilen_click"

        /**
         * TRACKING_PAGE contains a space and OPEN_HH_MENU starts with an umlaut, unlike most
         * values here.
         */
        const val TRACKING_PAGE = "Tracking Seite"
        const val OPEN_HH_MENU = "öffnen_hh_menü"

        const val OPEN_BOOKMARK_ARTICLE = "open_bookmarks"


    }
}
