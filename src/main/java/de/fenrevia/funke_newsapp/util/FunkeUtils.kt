/*
 * Converts content data into the Ressort and ArticleCard lists that the screens display. It works
 * on three sources: ressort components from the API, article payloads that arrive through the JS
 * bridge, and the remote config. getRessortsFromComponents filters and checks the components, then
 * sends each one through getArticleCardsFromSingleComponent. That method turns each teaser into a
 * card through getSingleTeaser, which reads the article and image root URLs from
 * ConfigurationManager's current local edition. The bridge helpers build cards with mostly blank
 * fields. getFinalUrl and getHomeRessortId read the shared App and ConfigurationManager state at
 * the moment they are called.
 */
package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponent
import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser
import de.fenrevia.funke_newsapp.data.api.model.ressort.TeaserImage
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import java.util.Date
import timber.log.Timber

class FunkeUtils {
    /**
     * Every helper sits in the companion object, so callers use them as FunkeUtils.xxx without
     * making an instance. None of the helpers keeps state between calls.
     */
    companion object {
        /**
         * These type strings are compared with RessortComponent.type in
         * getArticleCardsFromSingleComponent. Only OPENER_BOX and OPULENZ_BOX are visible outside
         * this class.
         */
        const val TEASER_TYPE_OPENER_BOX = "OPENER_BOX"
        private const val TEASER_TYPE_TOPIC_BOX = "TOPIC_BOX"
        private const val TEASER_TYPE_NEWSTICKER_BOX = "NEWSTICKER_BOX"
        private const val TEASER_TYPE_BOX_HEADLINE = "BOX_HEADLINE"
        private const val CAROUSEL_TEASER = "CAROUSEL_TEASER"
        private const val TEASER_TYPE_TOWER_BOX = "TOWER_BOX"
        const val TEASER_TYPE_OPULENZ_BOX = "OPULENZ_BOX"
        private const val VARIABLE_LIST_BOX_COMBO = "VARIABLE_LIST_BOX_COMBO"


        /**
         * Builds the card rows for one ressort page. The result is ordered: the optional config
         * teaser row comes first, then one Ressort for each remaining valid component, in API
         * order.
         */
        fun getRessortsFromComponents(
            apiComponents: List<RessortComponent>,
            paywallGloballyDisabled: Boolean,
            ressortId: String,
        ): List<Ressort> {

            val resorts = mutableListOf<Ressort>()
            val config = App.firebaseDataHolder.config
            val excludedComponents = App.firebaseDataHolder.config.excludedComponents
            // Components whose type appears in the config's excludedComponents are dropped before
            // any validity check or card building.
            val filteredComponentsList = apiComponents.filter { excludedComponents.contains(it.type).not() }

            // This runs before the component loop, so when the "home" teaser is active it always
            // lands at index 0 of the result.
            addWebTeaserFromConfig(ressortId, config!!, paywallGloballyDisabled, resorts)

            // A component that passes isComponentValid but has a type the when in
            // getArticleCardsFromSingleComponent doesn't handle still produces a Ressort, with an
            // empty card list. A null topic header label becomes "".
            filteredComponentsList.forEach { component ->
                if (isComponentValid(component)) {
                    resorts.add(
                            Ressort(
                                    component.id,
                                    component.topicHeader?.label ?: "",
                                    "",
                                    "",
                                    getArticleCardsFromSingleComponent(component),
                                    paywallGloballyDisabled
                            )
                    )
                }
            }

            return resorts
        }

        /**
         * Wraps a single article from the JS bridge in a one-page pager. The result is always one
         * Ressort that holds exactly one card.
         */
        fun getPagerDataForSingleArticle(
                articleData: JsEventData
        ): List<Ressort> {
            // These defaults remain when articleData is neither bridge type. In that case the
            // Ressort id is "" and every card field is blank.
            var id = ""
            var publishDate: Long = 0
            var title = ""
            var pictureUrl = ""
            var topic = ""
            var teaserText = ""
            var shareUrl = ""
            var url = ""
            var pagerId = ""

            when (articleData) {
                is NavigationHandlerModels.TArticle -> {
                    id = articleData.id
                    title = articleData.title
                    pictureUrl = articleData.pictureUrl
                    topic = articleData.topic
                    teaserText = articleData.teaserText
                    // TArticleSimple carries no date, so for it publishDate stays 0 and the card's
                    // date text becomes Date(0).toString(), the epoch shown in the default time
                    // zone.
                    publishDate = articleData.publishDate
                    shareUrl = articleData.shareUrl
                    url = articleData.url
                    // A missing pagerId becomes the literal id "unknown".
                    pagerId = articleData.pagerId ?: "unknown"
                }
                is NavigationHandlerModels.TArticleSimple -> {
                    id = articleData.id
                    url = articleData.url
                    pagerId = articleData.pagerId ?: "unknown"
                }
            }

            // The article id fills both the first and the ninth constructor slots. getSingleTeaser
            // fills those same slots with the ressort id and the teaser fullPath.
            val articleCardList = mutableListOf(
                    ArticleCard(
                            id,
                            pictureUrl,
                            title,
                            topic,
                            teaserText,
                            "",
                            Date(publishDate).toString(),
                            "",
                            id,
                            shareUrl,
                            url,
                            false,
                            "",
                            "",
                            0,
                            mutableListOf(),
                            null,
                            "",
                            "",
                            0,
                            "",
                            "",
                            null,
                            null
                    )
            )

            return listOf(Ressort(pagerId, "", "", "", articleCardList, false))
        }

        /**
         * Turns a map of pager id to articles into a map of pager id to Ressort, with one card per
         * article in list order. Any exception thrown while building is logged and the method
         * returns null, not a partial map.
         */
        fun getRessortFromPagerData(pagerData: NavigationHandlerModels.TArticlesPager): HashMap<String, Ressort>? {
            try {
                val ressorts = hashMapOf<String, Ressort>()

                pagerData.pagers.forEach { ressortId, articles ->
                    val articleCardList = mutableListOf<ArticleCard>()

                    articles.forEach { article ->
                        articleCardList.add(
                                ArticleCard(
                                        article.id,
                                        article.pictureUrl,
                                        article.title,
                                        article.topic,
                                        article.teaserText,
                                        "",
                                        Date(article.publishDate).toString(),
                                        "",
                                        article.id,
                                        article.shareUrl,
                                        article.url,
                                        false,
                                        "",
                                        "",
                                        0,
                                        mutableListOf(),
                                        null,
                                        "",
                                        "",
                                        0,
                                        "",
                                        "",
                                        null,
                                        null
                                )
                        )
                    }
                    // Each pager key becomes both the map key and the Ressort id. A pager with no
                    // articles gives a Ressort whose card list is empty.
                    ressorts[ressortId] = Ressort(ressortId, "", "", "", articleCardList, false)
                }

                return ressorts
            } catch (e: Exception) {
                Timber.e(e)
                return null
            }
        }



        /**
         * The simple pager variant is first expanded into a full TArticlesPager, so both overloads
         * share the same card construction and the same null-on-exception behaviour.
         */
        fun getRessortFromPagerData(pagerData: NavigationHandlerModels.TArticlePagerSimple): HashMap<String, Ressort>? {
            return getRessortFromPagerData(transformSimpleArticlePagerDataData(pagerData))
        }

        /**
         * Adds the special "specialCase" row only when ressortId is exactly "home" and the
         * config's footballTeaser is active. A null footballTeaser or a null active flag both
         * count as inactive.
         */
        private fun addWebTeaserFromConfig(
                ressortId: String,
                config: FirebaseConfig,
                paywallGloballyDisabled: Boolean,
                resorts: MutableList<Ressort>,
        ) {
            if (ressortId == "home" && config.footballTeaser?.active == true) {
                resorts.add(
                        Ressort(
                                "specialCase", "", "", "", mutableListOf(
                                ArticleCard(
                                        24,
                                        config.footballTeaser.shareUrl,
                                        config.footballTeaser.imageURL
                                )
                        ),
                                paywallGloballyDisabled
                        )
                )
            }
        }

        /**
         * A component counts as valid when at least one of teasers, bigTeaser, opulenceTeaser or
         * center is non-null, or when its type is BOX_HEADLINE. A headline box needs no content. A
         * combo box that has only left or right columns, with no center or teasers, fails this
         * check and is skipped.
         */
        private fun isComponentValid(component: RessortComponent): Boolean {
            return component.teasers != null ||
                    component.bigTeaser != null ||
                    component.opulenceTeaser != null ||
                    component.center != null ||
                    component.type == TEASER_TYPE_BOX_HEADLINE
        }

        /**
         * Maps one component to its card sequence by type. Header cards use view type 17 and carry
         * a label, a kind string and the topic fullPath. Teaser cards are built by getSingleTeaser
         * with the view type that fits the position.
         */
        private fun getArticleCardsFromSingleComponent(component: RessortComponent): MutableList<ArticleCard> {
            val cards = mutableListOf<ArticleCard>()

            when (component.type) {
                TEASER_TYPE_NEWSTICKER_BOX -> {
                    cards.add(
                        ArticleCard(
                            component.title,
                            17,
                            "list",
                            component.topicHeader?.fullPath
                        ))

                    // Each newsticker teaser keeps the component id, uses the "timed" variant and
                    // carries its position as articleIndex.
                    component.teasers?.forEachIndexed { counter, it ->
                        cards.add(getSingleTeaser(it, component.id, false, 21, "timed", articleIndex = counter))
                    }
                }
                TEASER_TYPE_TOPIC_BOX -> {

                    cards.add(
                        (ArticleCard(
                            component.topicHeader?.label,
                            17,
                            "topic",
                            component.topicHeader?.fullPath
                        ))
                    )

                    // The first teaser gets view type 18 and no ressort id. Later teasers get 19
                    // and the component id. Cards for index 6 and above are built but never added.
                    // For example, 9 teasers give a header, 6 teaser cards and the button, 8 cards
                    // in all.
                    component.teasers?.forEachIndexed { index, it ->
                        val card = if(index==0) {
                            getSingleTeaser(it, null, false, 18)
                        } else {
                            getSingleTeaser(it, component.id, false, 19)
                        }
                        if(index<6)
                            cards.add(
                                card
                            )
                    }
                    // The closing button card links to the same topic fullPath as the header.
                    cards.add(

                        (ArticleCard(
                            "Component Button",
                            20,
                            null,
                            component.topicHeader?.fullPath
                        ))
                    )
                }
                TEASER_TYPE_BOX_HEADLINE -> cards.add(
                    ArticleCard(
                        component.title,
                        17,
                        component.variant,
                        component.topicHeader?.fullPath
                    )
                )

                // Cards are added only when opulenceTeaser is non-null. Plain teasers alone don't
                // produce any cards for this type.
                TEASER_TYPE_OPULENZ_BOX -> {
                    component.opulenceTeaser?.let {
                        cards += getOpulenceBox(component)
                    }
                }

                TEASER_TYPE_TOWER_BOX -> {
                    component.teasers?.forEach {
                        cards.add(getSingleTeaser(it, preferredViewType = 16))
                    }
                }

                // The header falls back to the component id when fullPath is null. All carousel
                // teasers go into a single view type 22 card, not one card each.
                CAROUSEL_TEASER -> {
                    cards.add(ArticleCard(component.label, 17, "carousel", component.fullPath ?: component.id))
                    cards += ArticleCard(22, component.teaserType, component.teasers)
                }

                TEASER_TYPE_OPENER_BOX -> {
                    // Only the first bigTeaser entry becomes a card. Any further entries are
                    // ignored.
                    component.bigTeaser?.takeIf { it.isNotEmpty() }?.let { bigTeaser ->
                        cards.add(getSingleTeaser(bigTeaser[0], preferredViewType = 18))
                    }

                    component.label.takeUnless { it.isNullOrEmpty() }?.let {
                        cards.add(
                            ArticleCard(
                                component.label,
                                17,
                                "list",
                                component.topicHeader?.fullPath
                            )
                        )
                    }

                    // The view type depends on the variant: "teaser" gives 16 and any other value,
                    // including null, gives 21. The index counts from 0 within this list only.
                    component.teasers?.takeIf { it.isNotEmpty() }?.let {
                        it.forEachIndexed { index, teasers ->
                            cards.add(
                                getSingleTeaser(
                                    teasers,
                                    variant = component.variant,
                                    articleIndex = index,
                                    preferredViewType = if (component.variant == "teaser") 16 else 21
                                )
                            )
                        }
                    }
                }

                // The columns are always emitted in the order left, center, right. Each column
                // gets an optional header, added only for a non-empty title and with an empty
                // path, followed by its teasers. articleIndex restarts at 0 in each column.
                VARIABLE_LIST_BOX_COMBO -> {

                    component.left?.let { left ->
                        if (left.title.isNotEmpty()) {
                            cards.add(
                                ArticleCard(
                                    left.title,
                                    17,
                                    "list",
                                    ""
                                )
                            )
                        }

                        left.teasers
                            .forEachIndexed { index, it ->
                                cards.add(
                                    getSingleTeaser(
                                        it,
                                        variant = left.variant,
                                        articleIndex = index,
                                        preferredViewType = 21
                                    )
                                )
                            }
                    }

                    component.center?.let { center ->
                        if (center.title.isNotEmpty()) {
                            cards.add(
                                ArticleCard(
                                    center.title,
                                    17,
                                    "list",
                                    ""
                                )
                            )
                        }
                        center.teasers
                            .forEachIndexed { index, it ->
                                cards.add(
                                    getSingleTeaser(
                                        it,
                                        variant = center.variant,
                                        articleIndex = index,
                                        preferredViewType = 21
                                    )
                                )
                            }
                    }

                    component.right?.let { right ->
                        if (right.title.isNotEmpty()) {
                            cards.add(
                                ArticleCard(
                                    right.title,
                                    17,
                                    "list",
                                    ""
                                )
                            )
                        }
                        right.teasers
                            .forEachIndexed { index, it ->
                                cards.add(
                                    getSingleTeaser(
                                        it,
                                        variant = right.variant,
                                        articleIndex = index,
                                        preferredViewType = 21
                                    )
                                )
                            }
                    }
                }
            }

            return cards
        }

        /**
         * Builds one card from an API teaser. A null image base gives an empty picture URL, a null
         * paid flag counts as false, and missing authors or flags give "". The view type is
         * preferredViewType when it is given, otherwise 0 for a big teaser and 2 for any other.
         * For example, (null, false) gives 2.
         */
        fun getSingleTeaser(
            resortComponentTeaser: RessortComponentTeaser,
            resortId: String? = null,
            isBigTeaser: Boolean = false,
            preferredViewType: Int? = null,
            variant: String? = null,
            articleIndex: Int? = null

        ): ArticleCard {
            // Both roots are read on every call, so the cards follow whichever local edition is
            // current at build time.
            val articleRootUrl =
                    ConfigurationManager.getInstance().currentLocalEdition?.articleRootUrl
            val imageRootUrl =
                    ConfigurationManager.getInstance().currentLocalEdition?.imageRootUrl

            return ArticleCard(
                    resortId,
                    getPictureUrl(imageRootUrl, resortComponentTeaser.teaserImage),
                    resortComponentTeaser.teaserTitle,
                    resortComponentTeaser.teaserSubtitle,
                    resortComponentTeaser.teaserIntro,
                    resortComponentTeaser.teaserLocation,
                    resortComponentTeaser.publishDate.toString(),
                    "",
                    resortComponentTeaser.fullPath,
                    resortComponentTeaser.shareUrl,
                    "$articleRootUrl${resortComponentTeaser.fullPath}",
                    resortComponentTeaser.paid == true,
                    "",
                    "",
                    preferredViewType ?: if (isBigTeaser) 0 else 2,
                    emptyList(),
                    null,
                    "",
                    resortComponentTeaser.authors.firstOrNull()?.name ?: "",
                    articleIndex ?: 0,
                    resortComponentTeaser.flags.firstOrNull() ?: "",
                    variant ?: "",
                    null,
                    null
            )
        }

        /**
         * Opulence teasers come first. The first one gets view type 15 and the rest get 19. Plain
         * teasers follow with view type 19 and the OPULENZ_BOX variant. For example, 3 opulence
         * teasers and 2 plain ones give 15, 19, 19, 19, 19.
         */
        private fun getOpulenceBox(component: RessortComponent): MutableList<ArticleCard> {
            val components = mutableListOf<ArticleCard>()

            component.opulenceTeaser?.forEachIndexed { index, it ->
                components.add(getSingleTeaser(it, component.id, false, if(index==0) 15 else 19))
            }

            component.teasers?.forEach {
                components.add(getSingleTeaser(it, component.id, false, 19, TEASER_TYPE_OPULENZ_BOX))
            }

            return components
        }

        /**
         * The size suffix is appended straight to imgBase with no separator. For example, root "R"
         * and imgBase "img/a/" give "R/img/a/v16_9_1600.jpeg".
         */
        private fun getPictureUrl(imageRootUrl: String?, teaserImage: TeaserImage?): String {
            return if (teaserImage?.imgBase.isNullOrEmpty() ) {
                ""
            } else {
                "$imageRootUrl/${teaserImage?.imgBase}v16_9_1600.jpeg"
            }
        }

        /**
         * Expands each simple article into a full TArticle. The text fields are blank, the date is
         * 0L and the boolean is false. The simple url is passed in two slots, and a missing
         * pagerId becomes "unknown". The pager keys and the article order are kept.
         */
        private fun transformSimpleArticlePagerDataData(data: NavigationHandlerModels.TArticlePagerSimple): NavigationHandlerModels.TArticlesPager {
            val pagers = mutableMapOf<String, MutableList<NavigationHandlerModels.TArticle>>()

            data.pagers.forEach { key, value ->
                val articleList = mutableListOf<NavigationHandlerModels.TArticle>()

                value.forEach {  simpleArticle->
                    articleList.add(
                            NavigationHandlerModels.TArticle(
                                    simpleArticle.id,
                                    "",
                                    "",
                                    "",
                                    "",
                                    0L,
                                    simpleArticle.url,
                                    simpleArticle.url,
                                    simpleArticle.pagerId ?: "unknown",
                                    false
                            )
                    )
                }

                pagers[key] = articleList
            }
            return NavigationHandlerModels.TArticlesPager(pagers)
        }

        /**
         * Builds the same card shape as the pager helpers, with two differences: the URL slot
         * takes the caller's articleUrl rather than data.url, and the paywall flag is carried over
         * instead of being fixed to false.
         */
        fun transformJSBridgeArticleData(
                data: NavigationHandlerModels.TArticle,
                articleUrl: String
        ): ArticleCard {
            return ArticleCard(
                    data.id,
                    data.pictureUrl,
                    data.title,
                    data.topic,
                    data.teaserText,
                    "",
                    Date(data.publishDate).toString(),
                    "",
                    data.id,
                    data.shareUrl,
                    articleUrl,
                    data.paywall,
                    "",
                    "",
                    0,
                    mutableListOf(),
                    null,
                    "",
                    "",
                    0,
                    "",
                    "",
                    null,
                    null
            )
        }

        /**
         * Builds a ressort URL with a format query parameter. It returns "" when no local edition
         * is set.
         */
        fun getFinalUrl(ressortId: String, type: String = "html"): String {
            val localEditionConfig =
                ConfigurationManager.getInstance().currentLocalEdition

            val ressortPath = SelectionHelper.getRessortPath(ressortId)
            val ressortUrl = localEditionConfig?.ressortUrl
            // only insert a slash when neither side already provides one
            val path = if (ressortPath.startsWith("/") || ressortUrl == null || ressortUrl.endsWith("/")) "" else "/"
            if (localEditionConfig != null) {
                val url = "$ressortUrl$path$ressortPath"
                // The parameter is joined with "&" when the URL already contains "?", and with "?"
                // otherwise. For example, "a/b" + "c" gives "a/b/c?format=html", while "a/b" +
                // "c?p=1" gives "a/b/c?p=1&format=html".
                return String.format("%s%sformat=%s", url, if (url.contains("?")) "&" else "?", type)
            }
            return ""
        }

        /**
         * Returns the id of the first topmenu entry of the first tab. It returns null if any level
         * is empty or null, or if reading the structure throws, in which case the exception is
         * printed and swallowed.
         */
        fun getHomeRessortId(): String? {
            var homeRessortId: String? = null

            try {
                homeRessortId = App.structure.tabs.firstOrNull()?.topmenu?.firstOrNull()?.id
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return homeRessortId
        }
    }
}
