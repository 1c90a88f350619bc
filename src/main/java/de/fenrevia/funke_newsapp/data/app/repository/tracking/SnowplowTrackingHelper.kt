/*
 * Builds Snowplow structured click events for toggling a bookmark and for picking a bottom
 * navigation item, each as a Structured("Page Element", "Click") event. A public builder first
 * adds a page element context describing the tapped control. It then hands the event to
 * attachGlobalContexts, which adds the piano user, page, user and article contexts. These contexts
 * read shared app state: the current user from the app component, an "isStaging" preference and
 * the dark mode flag. Any exception while building turns into a null event instead of reaching the
 * caller.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

import android.net.Uri
import com.snowplowanalytics.snowplow.event.Event
import com.snowplowanalytics.snowplow.event.Structured
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.darkmode.DarkModeController
import org.json.JSONObject
import timber.log.Timber
import java.net.URL

object SnowplowTrackingHelper {
    const val ACTION_BOOKMARK_ADD = "Set Bookmark"
    const val ACTION_BOOKMARK_REMOVE = "Delete Bookmark"

    const val PARAM_CLICK_TRIGGER_LOCATION_CONTENT = "Content"
    const val PARAM_CLICK_TRIGGER_LOCATION_FOOTER = "Footer"
    const val PARAM_PAGE_ELEMENT_PARENT_TEASER = "Teaser"
    const val PARAM_PAGE_ELEMENT_PARENT_ARTICLE = "Article"
    private const val PARAM_PAGE_ELEMENT_PARENT_BOTTOM_NAVIGATION = "Bottom Navigation"
    private const val PARAM_PAGE_ELEMENT_TYPE_BUTTON = "Button"
    private const val PARAM_PAGE_ELEMENT_TYPE_CHECK_BOX = "CheckBox"

    fun getBookmarkEvent(
        articleTrackingData: ArticleTrackingData,
        pageTrackingData: PageTrackingData
    ): Event? {
        // Any exception thrown while building the event or its contexts is logged with Timber and
        // turned into a null result, so callers must handle a missing event.
        return try {
            val structured = Structured("Page Element", "Click")
            structured.label = articleTrackingData.title

            // The element type is fixed to CheckBox; the position, link, parent, parent label and
            // click action all come from the caller's page data.
            val elementContextFunke = getPageElementContextFunke(
                pageElementParentPosition = pageTrackingData.clickArea,
                pageElementLink = pageTrackingData.link,
                pageElementParent = pageTrackingData.elementParent,
                pageElementType = PARAM_PAGE_ELEMENT_TYPE_CHECK_BOX,
                pageElementClickAction = pageTrackingData.clickAction,
                pageElementPosition = pageTrackingData.elementPosition,
                pageElementParentLabel = pageTrackingData.elementParentLabel
            )
            structured.entities.add(elementContextFunke)

            // Only this builder passes real article fields; other events get the empty defaults of
            // attachGlobalContexts.
            attachGlobalContexts(
                structuredEvent = structured,
                articleId = articleTrackingData.articleId,
                isPaidContent = articleTrackingData.isPaidContent,
                articleFirstPublishedDate = articleTrackingData.publishDate,
                pageTrackingData = pageTrackingData
            )
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    fun getBottomNavigationItemSelectedEvent(
        itemPosition: Int,
        pageTrackingData: PageTrackingData = PageTrackingData()
    ): Event? {
        try {
            // The item name table is zero-based while itemPosition is one-based, so itemPosition 1
            // gives "Home", 4 gives "Für mich", and 0 or 5 give "unknown".
            val selectedItemName = getBottomNavigationItemName(itemPosition - 1)
            val structuredEvent = Structured("Page Element", "Click")
            structuredEvent.label = selectedItemName

            // Location, parent and type are fixed for the bottom bar, and the raw one-based
            // itemPosition is sent as the element position; click action and parent label keep
            // their empty defaults.
            val elementContextFunke = getPageElementContextFunke(
                pageElementParentPosition = PARAM_CLICK_TRIGGER_LOCATION_FOOTER,
                pageElementLink = pageTrackingData.link,
                pageElementParent = PARAM_PAGE_ELEMENT_PARENT_BOTTOM_NAVIGATION,
                pageElementType = PARAM_PAGE_ELEMENT_TYPE_BUTTON,
                pageElementPosition = itemPosition.toString()
            )
            structuredEvent.entities.add(elementContextFunke)
            return attachGlobalContexts(
                structuredEvent = structuredEvent,
                pageTrackingData = pageTrackingData
            )
        } catch (e: Exception) {
            // Unlike the bookmark builder, the failure goes to printStackTrace rather than Timber,
            // and the method falls through to return null.
            e.printStackTrace()
        }
        return null
    }

    /**
     * Mutates and returns the same Structured instance; with the defaults, the article context
     * carries an empty id, false for paid content and an empty date.
     */
    private fun attachGlobalContexts(
        structuredEvent: Structured,
        articleId: String? = "",
        isPaidContent: Boolean? = false,
        articleFirstPublishedDate: String? = "",
        pageTrackingData: PageTrackingData
    ): Event {
        val pianoUserContext = getPianoUserContextFunke()
        val pageContext = getPageContextFunke(
            pageCanonical = pageTrackingData.link,
            pageLevel01 = pageTrackingData.sectionName,
            pageTitle = pageTrackingData.sectionTitle,
            pageType = pageTrackingData.sectionType
        )
        val userContext = getUserContextFunke()
        // send the current section name as article_source
        val articleContext = getArticleContextFunke(
            articleId = articleId,
            articleIsPaidContent = isPaidContent,
            articleFirstPublishedDate = articleFirstPublishedDate,
            articleSource = pageTrackingData.sectionName
        )
        // Entities end up in a fixed order: the page element context added by the caller first,
        // then piano user, page, user and article.
        structuredEvent.entities.add(pianoUserContext)
        structuredEvent.entities.add(pageContext)
        structuredEvent.entities.add(userContext)
        structuredEvent.entities.add(articleContext)
        return structuredEvent
    }

    private fun getPianoUserContextFunke(): SelfDescribingJson {
        val userId = App.getComponent()?.dataModule?.userRepository?.currentUser?.userId
        // Falls back to false when there is no component, repository or current user, so
        // piano_access is always present.
        val pianoAccess = App.getComponent()?.dataModule?.userRepository?.currentUser?.isSubscribed
            ?: false
        val json = JSONObject().apply {
            // JSONObject.putOpt ignores null values, so piano_user_id is left out entirely when no
            // user is signed in.
            putOpt("piano_user_id", userId)
            putOpt("piano_access", pianoAccess) // true | false
            putOpt("piano_status", "") // empty
            putOpt("piano_ltc", "")
            putOpt("piano_lts", "")
            putOpt("piano_ltr", "")
            putOpt("piano_subscription_id", "")
            putOpt("piano_subscription", "")
            putOpt("piano_subscriber", "")
            putOpt("piano_abandon", "")
            putOpt("piano_frequency", "")
            putOpt("piano_recency", "")
            putOpt("piano_user_placeholder", null)
        }

        return SelfDescribingJson("piano_user_context_funke", json)
    }

    private fun getPageContextFunke(
        pageCanonical: String?,
        pageLevel01: String?,
        pageTitle: String?,
        pageType: String?
    ): SelfDescribingJson {
        // The "isStaging" preference picks page_environment below: true sends "dev", false sends
        // "prod".
        val pageEnv =
            App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously("isStaging")
        // Produces a JSON text embedded as a string value, for example {"has_darkmode_on":"true"}.
        val placeholder: String =
            "{\"has_darkmode_on\":\"" + DarkModeController.isCurrentlyDarkMode() + "\"}"
        val uri = pageCanonical?.let { Uri.parse(pageCanonical) }
        val pageLevel01 = try {
            if (uri?.pathSegments.isNullOrEmpty() || uri?.pathSegments!!.size <= 2) {
                ""
            } else {
                uri.pathSegments[1]
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val pageLevel02 = try {
            // With more than three segments whose third contains "article", the level is "".
            // Otherwise the third segment is used, so "/a/b/c" gives "c". Fewer than three
            // segments make get(2) throw, and the catch yields ""; a null link yields null, which
            // putOpt then omits.
            if (!uri?.pathSegments.isNullOrEmpty() && uri!!.pathSegments.size > 3 && uri.pathSegments[2]?.contains(
                    "article"
                ) == true
            ) {
                ""
            } else {
                uri?.pathSegments?.get(2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val json = JSONObject().apply {
            putOpt("page_canonical", pageCanonical)
            putOpt("page_level_01", pageLevel01)
            putOpt("page_level_02", pageLevel02)
            putOpt("page_level_03", "") // empty
            putOpt("page_title", pageTitle)
            putOpt("page_type", pageType)
            putOpt("page_platform", "app")
            if (pageEnv) {
                putOpt("page_environment", "dev")
            } else {
                putOpt("page_environment", "prod")
            }
            putOpt("page_title_seo", "") // empty
            putOpt("page_placeholder", placeholder)
        }

        return SelfDescribingJson("page_context_funke", json)
    }

    private fun getUserContextFunke(): SelfDescribingJson {
        val userId = App.getComponent()?.dataModule?.userRepository?.currentUser?.userId
        val pianoAccess = App.getComponent()?.dataModule?.userRepository?.currentUser?.isSubscribed
        val json = JSONObject().apply {
            putOpt("user_id", userId) // piam user ID
            // Sign-in is judged only by a non-null user id.
            putOpt("is_logged_in", userId != null) // if the user is signed in or signed up
            putOpt("has_print_subscription", false)
            putOpt("has_epaper_subscription", false)
            // Without a current user this is null and putOpt drops the key, whereas the piano
            // context defaults the same value to false.
            putOpt("has_web_subscription", pianoAccess)
            putOpt("user_subscriptions", "")
        }

        return SelfDescribingJson("user_context_funke", json)
    }

    private fun getArticleContextFunke(
        articleId: String?,
        articleIsPaidContent: Boolean?,
        articleFirstPublishedDate: String?,
        articleSource: String?
    ): SelfDescribingJson {
        // A null publication value leaves article_sourcepublication out of the JSON.
        val sourcePublication = TrackingHelper.sourcePublication

        val json = JSONObject().apply {
            putOpt("article_id", articleId)
            putOpt("article_is_paid_content", articleIsPaidContent)
            putOpt("article_sourcepublication", sourcePublication)
            putOpt("article_source", articleSource)
            putOpt("article_first_published_date", articleFirstPublishedDate)
            putOpt("article_master_id", "") // empty
            putOpt("article_content_type", "") // empty
            putOpt("article_author", "") // empty
            putOpt("article_description", "") // empty
            // JSONObject keeps the last value written for a key, so this write decides what is
            // sent for the first published date.
            putOpt("article_first_published_date", articleFirstPublishedDate ?: 0) // 0 when missing
            putOpt("article_republished_date", "") // empty
            putOpt("article_modified_date", "") // empty
            putOpt("article_keywords", "") // empty
            putOpt("article_placeholder", "") // empty
            putOpt("article_length_words", 0) // empty
        }

        return SelfDescribingJson("article_context_funke", json)
    }

    private fun getPageElementContextFunke(
        pageElementParentPosition: String?,
        pageElementLink: String?,
        pageElementParent: String?,
        pageElementType: String?,
        pageElementClickAction: String? = "",
        pageElementPosition: String? = "",
        pageElementParentLabel: String? = "",
        pageElementLinkType: String? = "Internal", //  Internal/External
        pageElementStyle: String? = "Icon",
        pageElementVendor: String? = "Internal"
    ): SelfDescribingJson {
        val pageElementLink = if (pageElementLink.isNullOrEmpty()) "" else URL(pageElementLink).path
        val json = JSONObject().apply {
            putOpt("page_element_parent_position", pageElementParentPosition)
            putOpt("page_element_parent", pageElementParent)
            putOpt("page_element_type", pageElementType)
            putOpt("page_element_style", pageElementStyle) // Icon/Text/Logo
            putOpt("page_element_vendor", pageElementVendor) // Internal
            putOpt("page_element_link", pageElementLink)
            putOpt("page_element_link_type", pageElementLinkType) // Internal/External
            putOpt("page_element_click_action", pageElementClickAction)
            putOpt("page_element_parent_label", pageElementParentLabel)
            putOpt("page_element_position", pageElementPosition)
            putOpt("page_element_link_genre", "") // empty
            putOpt("page_element_placeholder", "") // empty
        }

        return SelfDescribingJson("page_element_context_funke", json)
    }

    /**
     * Maps a zero-based tab index to its German label; any index outside 0 to 3 is reported as
     * "unknown".
     */
    private fun getBottomNavigationItemName(position: Int): String {
        return when (position) {
            0 -> {
                "Home"
            }
            1 -> {
                "Plus"
            }
            2 -> {
                "Spiele"
            }
            3 -> {
                "Für mich"
            }
            else -> {
                "unknown"
            }
        }
    }


    /**
     * Article fields for the bookmark event: the title becomes the event label, and the id, paid
     * flag and publish date fill the article context.
     */
    data class ArticleTrackingData(
        val articleId: String? = "",
        val title: String? = "",
        val link: String? = "",
        val isPaidContent: Boolean? = false,
        val publishDate: String? = "",
    )

    /**
     * Shared page state. link is sent both as page_canonical and, reduced to its path, as the
     * element link; sectionName is sent as article_source; sectionTitle and sectionType fill the
     * page title and type.
     */
    data class PageTrackingData(
        val link: String = "",
        val sectionName: String = "",
        val sectionTitle: String = "",
        val sectionType: String = "",
        val clickArea: String? = "", // clickTriggerLocation
        val elementParent: String? = "", // pageElementParent
        val elementParentLabel: String? = "",
        val clickAction: String? = "",
        val elementPosition: String? = ""
    )

}
