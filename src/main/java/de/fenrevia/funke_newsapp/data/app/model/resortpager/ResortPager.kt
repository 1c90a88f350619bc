/*
 * Wraps one of three payload kinds for a ressort pager item. The constructor used picks the kind:
 * paywall teaser data plus push notification data, ResortPagerData, or ResortPagerPushData. Each
 * constructor sets the properties it does not take to null, so at most one of paywallData,
 * resortPagerData and resortPagerPushData is non-null. getArticleTitle and getArticleId check
 * resortPagerData first, then paywallData, and otherwise return an empty string. getArticleCard
 * and setArticleCard work only through resortPagerData.
 */
package de.fenrevia.funke_newsapp.data.app.model.resortpager

import de.fenrevia.funke_newsapp.PushNotificationData
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerData
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerPushData
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallTeaserTimerData
import timber.log.Timber

open class ResortPager {
    val paywallData: PaywallTeaserData?
    val pushNotificationData: PushNotificationData?
    val resortPagerData: ResortPagerData?
    val paywallDataTimer: PaywallTeaserTimerData? = null
    val resortPagerPushData: ResortPagerPushData?

    constructor(paywallData: PaywallTeaserData?, pushNotificationData: PushNotificationData?) {
        this.paywallData = paywallData
        this.resortPagerData = null
        this.resortPagerPushData = null
        this.pushNotificationData = pushNotificationData
    }

    constructor(resortPagerData: ResortPagerData?) {
        this.resortPagerData = resortPagerData
        this.paywallData = null
        this.resortPagerPushData = null
        this.pushNotificationData = null
    }

    constructor(resortPagerPushData: ResortPagerPushData?) {
        this.resortPagerPushData = resortPagerPushData
        this.paywallData = null
        this.resortPagerData = null
        this.pushNotificationData = null
    }

    fun getArticleTitle(): String {
        if (resortPagerData != null) {
            return resortPagerData.getArticleTitle()
        }
        if (paywallData != null) {
            return paywallData.articleTitle
        }
        return ""
    }

    /**
     * An instance built from ResortPagerPushData has neither resortPagerData nor paywallData, so
     * it yields an empty id even when its push data is present.
     */
    fun getArticleId(): String {
        if (resortPagerData != null) {
            return resortPagerData.articleCard.articleId
        }
        if (paywallData != null) {
            return paywallData.articleId
        }
        return ""
    }

    fun getArticleCard(): ArticleCard? {
        return resortPagerData?.articleCard
    }

    /**
     * Replaces the card on the ResortPagerData object itself, so every holder of that object sees
     * the new card. A null card is dropped without logging.
     */
    fun setArticleCard(articleCard: ArticleCard?) {
        if (resortPagerData != null) {
            if (articleCard != null) {
                resortPagerData.articleCard = articleCard
            }
        } else {
            Timber.e("ResortPagerData is null. Cannot set ArticleCard.")
        }
    }
}
