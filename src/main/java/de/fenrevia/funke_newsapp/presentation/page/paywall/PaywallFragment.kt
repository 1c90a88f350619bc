/*
 * Shows a paywall over an article teaser and fills in subscription prices from Google Play
 * Billing. onCreate builds a PaywallPresenter from the teaser arguments. onStart attaches the
 * presenter and shows a progress overlay, and draw swaps that overlay for the paywall section.
 * While the fragment is resumed, button taps go to the presenter, which calls back into this view
 * to start login, open the purchase screen or open the test-period login. Once the view exists,
 * prices come from the first configured subscription id, and a shared MainViewModel signal either
 * leaves the screen or refreshes the login controls and the parent UrlFragment.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.PushNotificationData
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.billing.BillingController
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.article.article.UrlFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.login.testperiodlogin.TestPeriodLoginFragment
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarksFragment
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils

import timber.log.Timber

class PaywallFragment : BaseFragment(), PaywallView, View.OnClickListener {
    /**
     * Created in onCreate, so it exists before onStart attaches it; it is attached only between
     * onStart and onStop.
     */
    private lateinit var presenter: PaywallPresenter
    /**
     * All view references stay null until onCreateView runs, so every later use goes through safe
     * calls.
     */
    private var rootView: View? = null
    private var paywallGradientCurtain: View? = null
    private var paywallSection: LinearLayout? = null
    private var paywallMPlusIcon: ImageView? = null
    private var paywallTitle: TextView? = null
    private var paywallSubtitle: TextView? = null
    private var paywallPriceMain: TextView? = null
    private var paywallPriceDisclaimer: TextView? = null
    private var paywallButtonTestPlus: Button? = null
    private var paywallDivider: View? = null
    private var paywallExistingAccountText: TextView? = null
    private var paywallButtonLogin: Button? = null
    private var progressLayout: View? = null
    /**
     * Read from arguments in onCreateView and again in refreshContent; false when the key or the
     * arguments bundle is missing.
     */
    private var isFromBookmarks = false

    /**
     * Returns null when there are no arguments or the bundle has no entry under
     * PUSH_NOTIFICATION_DATA.
     */
    fun getNotificationDataFromArgument(): PushNotificationData? =
        arguments?.getParcelable(PUSH_NOTIFICATION_DATA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dataModule = App.getComponent().getDataModule()
        val threadingModule = App.getComponent().getThreadingModule()
        val firebaseRepository = dataModule.getFirebaseRepository()
        val trackingRepository = dataModule.getTrackingRepository()
        val teaserId = arguments?.getString(TEASER_ARTICLE_ID)
        val teaserImage = arguments?.getString(TEASER_ARTICLE_IMAGE)
        val teaserTopic = arguments?.getString(TEASER_ARTICLE_TOPIC)
        val teaserTitle = arguments?.getString(TEASER_ARTICLE_TITLE)
        // Bundle.getInt gives 0 for a missing key, and the elvis operator gives 0 when arguments
        // is null, so the position is never null.
        val teaserArticlePosition = arguments?.getInt(TEASER_ARTICLE_POSITION) ?: 0
        presenter = PaywallPresenter(
            threadingModule,
            firebaseRepository,
            trackingRepository,
            teaserId,
            teaserImage,
            teaserTopic,
            teaserTitle,
            teaserArticlePosition
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read here rather than in onCreate so that each newly created view sees the current
        // argument value.
        isFromBookmarks = arguments?.getBoolean(IS_FROM_BOOKMARKS, false) ?: false

        rootView = inflater.inflate(R.layout.fragment_paywall, container, false)
        paywallGradientCurtain = rootView?.findViewById(R.id.paywallGradientCurtain)
        paywallSection = rootView?.findViewById(R.id.paywallSection)
        // These children are looked up inside paywallSection rather than rootView, so they stay
        // null if that section is missing from the layout.
        paywallMPlusIcon = paywallSection?.findViewById(R.id.paywallMPlusIcon)
        paywallTitle = paywallSection?.findViewById(R.id.paywallTitle)
        paywallSubtitle = paywallSection?.findViewById(R.id.paywallSubtitle)
        paywallPriceMain = paywallSection?.findViewById(R.id.paywallPriceMain)
        paywallPriceDisclaimer = paywallSection?.findViewById(R.id.paywallPriceDisclaimer)
        paywallButtonTestPlus = paywallSection?.findViewById(R.id.paywallButtonTestPlus)
        paywallDivider = paywallSection?.findViewById(R.id.paywallDivider)
        paywallExistingAccountText = paywallSection?.findViewById(R.id.paywallExistingAccountText)
        paywallButtonLogin = paywallSection?.findViewById(R.id.paywallButtonLogin)

        progressLayout = rootView?.findViewById(R.id.progressLayout)
        // Tints the progress bar only if the progress layout and its bar both exist.
        progressLayout?.findViewById<ProgressBar>(R.id.progressbar)?.let {
            LayoutUtils.setProgressColor(it, R.color.colorPrimary)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this fragment shares the same MainViewModel instance with
        // MainActivity and the other fragments.
        val viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed. A
        // false value does nothing.
        viewModel.refreshUserSettings.observe(viewLifecycleOwner, Observer { refreshContent ->
            try {
                if (refreshContent && isFromBookmarks) {
                    // When opened from bookmarks, a refresh closes the paywall instead of updating
                    // it.
                    activity?.onBackPressed()
                } else if (refreshContent) {
                    // The login controls are updated first. The parent, if it is a UrlFragment,
                    // then gets handlePaywall. Any other parent is skipped.
                    maybeHideLoginButton()
                    (parentFragment as? UrlFragment)?.handlePaywall()
                }
            } catch (ex: java.lang.Exception) {
                // Any exception here is printed and swallowed, so a failed back press or parent
                // call does not crash the observer.
                ex.printStackTrace()
            }
        })

        // Starts the SkuDetails price lookup as soon as the view exists, independent of the
        // presenter.
        setOldApiImplementation()
    }

    /**
     * Pricing lookup via the SkuDetails API
     */
    private fun setOldApiImplementation() {
        updatePricingInformation()
    }

    private fun updatePricingInformation() {
        val configuration = ConfigurationManager.createPurchaseConfig()
        // Only the first configured id is used. With an empty list nothing is queried, and the
        // price texts keep their layout values.
        val subscriptionId =
            configuration.getSubscriptionIDsAndroid().firstOrNull()

        subscriptionId?.let {
            querySkuDetailsForPricing(it)
        }
    }

    private fun querySkuDetailsForPricing(subscriptionId: String) {
        val skuList = listOf(subscriptionId)

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()

        // The callback fills the UI only on an OK response with at least one result. Otherwise it
        // does nothing, and no error is shown.
        BillingController.billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null
                && skuDetailsList.isNotEmpty()) {

                // One id was requested, so the first entry is the matching product.
                val skuDetails = skuDetailsList[0]
                updateUIWithSkuDetails(skuDetails)
            }
        }
    }

    private fun updateUIWithSkuDetails(skuDetails: SkuDetails) {
        // With an introductory price of "0,99 €", the main line reads "0,99 € im 1. Monat". With
        // an empty one, the trial_monthly_subscription string is used instead.
        val pricingPrefMonth = if (skuDetails.introductoryPrice.isNotEmpty()) {
            "${skuDetails.introductoryPrice} im 1. Monat"
        } else {
            getString(R.string.trial_monthly_subscription)
        }

        // A price of "9,99 €" gives "Danach 9,99 € / Monat". An empty price falls back to
        // normal_monthly_subscription.
        val priceNormalMonth = if (skuDetails.price.isNotEmpty()) {
            "Danach ${skuDetails.price} / Monat"
        } else {
            getString(R.string.normal_monthly_subscription)
        }

        // Safe calls leave the texts alone if the view references are not set.
        paywallPriceMain?.text = pricingPrefMonth
        paywallPriceDisclaimer?.text = priceNormalMonth
    }

    /**
     * Pricing lookup via the ProductDetails API (currently not called)
     */
    private fun setNewApiImplementation() {
        updatePricingInformationNew()
    }

    private fun updatePricingInformationNew() {
        val configuration = ConfigurationManager.createPurchaseConfig()
        val subscriptionId = configuration.getSubscriptionIDsAndroid().firstOrNull()
        subscriptionId?.let {
            queryProductDetailsForPricing(it)
        }
    }

    private fun queryProductDetailsForPricing(subscriptionId: String) {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(subscriptionId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        BillingController.billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                val prodInfo = productDetailsList[0]
                updateUIWithProductDetails(prodInfo)
            }
        }
    }

    private fun updateUIWithProductDetails(productDetails: ProductDetails) {
        var priceMain = getString(R.string.trial_monthly_subscription)
        var priceNormal = getString(R.string.normal_monthly_subscription)

        productDetails.subscriptionOfferDetails?.firstOrNull()?.let { subOffers ->
            val pricingPhases = subOffers.pricingPhases.pricingPhaseList
            val lastPricingPhase = pricingPhases.lastOrNull()
            priceNormal = "Danach " + lastPricingPhase?.formattedPrice + " / Monat"
            // The first limited phase before the final one is shown as the introductory price
            for (prodOffer in pricingPhases) {
                if (prodOffer == lastPricingPhase) break
                if (prodOffer.billingCycleCount > 0 || prodOffer.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                    if (prodOffer.formattedPrice != priceNormal || priceNormal.isEmpty()) {
                        priceMain = prodOffer.formattedPrice + " im 1. Monat"
                        break
                    }
                }
            }
        }

        paywallPriceMain?.text = priceMain
        paywallPriceDisclaimer?.text = priceNormal
    }

    override fun onStart() {
        super.onStart()
        // The presenter is attached before the progress overlay appears, and draw later hides it
        // again.
        presenter.attach(this)
        showProgress()
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("PaywallScreen")
        // Click listeners are active only while the fragment is resumed. onPause removes them, so
        // taps outside that window do not reach the presenter.
        paywallButtonTestPlus?.setOnClickListener(this)
        paywallButtonLogin?.setOnClickListener(this)
        // Tracking runs on every resume, after the screen view has been tracked.
        presenter.trackRessort()
    }

    override fun onPause() {
        paywallButtonTestPlus?.setOnClickListener(null)
        paywallButtonLogin?.setOnClickListener(null)
        super.onPause()
    }

    override fun onStop() {
        // Detaching before super.onStop mirrors the attach in onStart, so the presenter never
        // holds a stopped view.
        presenter.detach()
        super.onStop()
    }

    /**
     * The view model argument is not read. This call only hides the progress overlay and shows the
     * paywall section.
     */
    override fun draw(paywallViewModel: PaywallViewModel) {
        hideProgress()
        showPaywallContent()
    }

    override fun loginAndRead() {
        // Has the same body as loginAndStartTestPhase, so both presenter paths start the same auth
        // process.
        App.getApplication().appAuthController.maybeStartAuthProcess()
    }

    override fun loginAndStartTestPhase() {
        App.getApplication().appAuthController.maybeStartAuthProcess()
    }

    override fun purchaseAccess() {
        // The activity comes from naActivity(), and the purchase screen opens over this fragment
        // with the bottom-in, bottom-out transition.
        naActivity().openFragmentBottomInBottomOut(PurchaseFragment())
    }

    override fun startPlusProductPurchaseFlow() {
        (activity as? MainActivity)?.let {
            it.startPlusProductPurchaseFlow()
        }
    }

    override fun openTestPeriodLoginScreen() {
        naActivity().openFragmentBottomTopInBottomOut(TestPeriodLoginFragment())
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Both buttons forward only their view id, with a null payload, so the presenter
            // decides what each id does.
            R.id.paywallButtonTestPlus,
            R.id.paywallButtonLogin -> presenter.onClick(Clickable(view.id, null))
        }
    }

    private fun showPaywallContent() {
        paywallSection?.visibility = View.VISIBLE
    }

    private fun showProgress() {
        progressLayout?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressLayout?.visibility = View.GONE
    }

    override fun refreshContent() {
        super.refreshContent()

        // The flag is read again from arguments here, since refreshContent can run without a new
        // onCreateView.
        isFromBookmarks = arguments?.getBoolean(IS_FROM_BOOKMARKS, false) ?: false

        if(isFromBookmarks) {
            (activity as? NABaseActivity)?.apply {
                // goBack runs first. BookmarksFragment is then posted 100 ms later on the main
                // looper, so it opens after goBack has returned. Nothing happens if the activity
                // is not an NABaseActivity.
                goBack()

                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    openFragmentBottomInBottomOut(BookmarksFragment())
                }, 100)
            }
        }
    }

    private fun maybeHideLoginButton() {
        try {
            val userRepository = App.getComponent().getDataModule().getUserRepository()
            val currentUser = userRepository.currentUser

            // The controls are hidden only for a signed-in user without a subscription. If there
            // is no user, or the user is subscribed, the controls stay as they are.
            if (currentUser != null) {
                if (!currentUser.isSubscribed) {
                    paywallButtonLogin?.visibility = View.GONE
                    paywallExistingAccountText?.visibility = View.GONE
                    paywallDivider?.visibility = View.GONE
                }
            }
        } catch (ex: java.lang.Exception) {
            // Failures from the user repository are logged and leave the controls unchanged.
            Timber.e(ex)
        }
    }

    companion object {
        const val BOOKMARKS_MENU_TITLE = "bookmarksMenuTitle"
        const val PUSH_NOTIFICATION_DATA = "pushNotificationData"
        const val TEASER_ARTICLE_ID = "teaserId"
        const val TEASER_ARTICLE_IMAGE = "teaserImage"
        const val TEASER_ARTICLE_TOPIC = "teaserTopic"
        const val TEASER_ARTICLE_TITLE = "teaserTitle"
        const val TEASER_ARTICLE_POSITION = "teaserArticlePosition"
        const val IS_FROM_BOOKMARKS = "isFromBookmarks"
        /**
         * This value lives in the companion object, so every instance shares it. getShareUrl on
         * any instance returns what the most recent newInstance call stored, and a null URL is
         * stored as "".
         */
        private var shareUrl = ""

        @JvmStatic
        fun newInstance(
            articleId: String?, articleTopic: String?, articleTitle: String?, shareArticleUrl: String?, position: Int
        ): PaywallFragment {
            val paywallFragment = PaywallFragment()
            val bundle = Bundle()
            // newInstance fills only the id, title, topic and position keys. The image and
            // bookmarks keys stay absent, so the reads of them in onCreate and onCreateView get
            // null or false.
            bundle.putString(TEASER_ARTICLE_ID, articleId)
            bundle.putString(TEASER_ARTICLE_TITLE, articleTitle)
            shareUrl = shareArticleUrl ?: ""
            bundle.putString(TEASER_ARTICLE_TOPIC, articleTopic)
            bundle.putInt(TEASER_ARTICLE_POSITION, position)
            paywallFragment.arguments = bundle
            return paywallFragment
        }
    }

    /**
     * Never returns null in practice, because shareUrl starts as "" and is only ever given
     * non-null strings.
     */
    fun getShareUrl(): String? {
        return shareUrl
    }
}
