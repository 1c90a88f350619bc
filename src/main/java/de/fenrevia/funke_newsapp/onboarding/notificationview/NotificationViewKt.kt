/*
 * A custom FrameLayout that shows the push-notification configuration screen, either as an
 * onboarding page or as a standalone settings view. After construction, the caller must call
 * initialize. It builds a NotificationPresenterKt around a PushInboxViewModel scoped to the
 * hosting FragmentActivity, then attaches an anonymous NotificationViewPresenterKt through which
 * the presenter draws the list, closes, confirms and refreshes single rows. Button clicks go back
 * to the presenter as NotificationAction values, and the presenter is detached when the view
 * leaves the window. Outside onboarding, the view asks MainActivity for permission; on refusal it
 * shows remotely configured warning text that opens the system settings.
 */
package de.fenrevia.funke_newsapp.onboarding.notificationview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.getActivity
import de.fenrevia.funke_newsapp.onboarding.OnboardingPageListener
import de.fenrevia.funke_newsapp.onboarding.OnboardingPageView
import de.fenrevia.funke_newsapp.onboarding.OnboardingViewPagerAdapter
import de.fenrevia.funke_newsapp.onboarding.permissionmanager.PermissionManager
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel
import de.fenrevia.funke_newsapp.push.PushController
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.PushUtils

class NotificationViewKt @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // ============================================================================================
    // UI Elements
    // ============================================================================================
    private val onboardingPageView: OnboardingPageView
    private val notificationContent: FrameLayout
    private val skipButton: Button
    private val confirmButton: Button
    private val descriptionText: TextView
    /**
     * Not private, so code outside this class can reach the subscription list; its visibility is
     * switched opposite to the disabled-push warning labels.
     */
    val recyclerView: RecyclerView
    private val closeButton: View
    private val pushDisabledTitle: TextView
    private val pushDisabledSubtitle: TextView
    private val progressBar: ProgressBar

    // ============================================================================================
    // Containers
    // ============================================================================================
    private var headerContainer: ViewGroup
    /**
     * Both containers are shown only in onboarding mode; setupUI hides them outside onboarding.
     */
    private var buttonLayout: ViewGroup

    // ============================================================================================
    // Presenter & Adapter
    // ============================================================================================
    internal lateinit var adapter: NotificationAdapterKt
    /**
     * Assigned only inside initialize when the context is a FragmentActivity; reading an unset
     * lateinit throws, so button clicks, handlePresenterAction and onDetachedFromWindow all depend
     * on initialize having succeeded.
     */
    lateinit var presenter: NotificationPresenterKt
    private lateinit var pushInboxViewModel: PushInboxViewModel

    // ============================================================================================
    // Initialization
    // ============================================================================================
    init {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and the
        // findViewById calls below can resolve its views; they must run after this line.
        LayoutInflater.from(context).inflate(R.layout.view_notification, this, true)
        onboardingPageView = findViewById(R.id.onboardingPageView)
        notificationContent = findViewById(R.id.notificationContent)
        skipButton = findViewById(R.id.configNotificationCancel)
        confirmButton = findViewById(R.id.configNotificationConfirm)
        descriptionText = findViewById(R.id.description)
        recyclerView = findViewById(R.id.configuration_list)
        closeButton = findViewById(R.id.closeButton)
        pushDisabledTitle = findViewById(R.id.tvPushNotificationsDisabledTitle)
        pushDisabledSubtitle = findViewById(R.id.tvPushNotificationsDisabledSubtitle)
        progressBar = findViewById(R.id.progressbar)

        headerContainer = findViewById(R.id.notification_header_container)
        buttonLayout = findViewById(R.id.notification_button_layout)

        // Nothing in this class makes the progress bar visible again.
        hideProgressBar()
    }

    // ============================================================================================
    // Notification State Management
    // ============================================================================================

    /**
     * Opens the Android system notification settings for this app.
     */
    private fun openNotificationSettings() {
        // Uses the activity held by PermissionManager rather than this view's context; if it is
        // null the click does nothing.
        val act = PermissionManager.activity
        if (act == null) return
        try {
            // EXTRA_APP_PACKAGE targets the settings intent at this app's own notification page.
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, act.packageName)
            }
            act.startActivity(intent)
        } catch (e: Exception) {
            // Failures such as no activity being able to handle the intent are only logged, so the
            // click has no visible effect.
            e.printStackTrace()
        }
    }

    /**
     * Sets up UI messaging for when OS notifications are disabled.
     * If notifications are enabled, hides warning messages and shows the subscription list.
     * If not enabled, shows configurable warning title/subtitle from firebase and
     * makes the subtitle clickable to open OS settings.
     */
    private fun setupNotificationsAvailabilityMessaging() {
        val firebaseCleverPushSettings = App.firebaseDataHolder.config.firebaseCleverPushSettings
        // If the settings object is null or either text is null or empty, both labels are hidden
        // and the method returns before the OS check, leaving the list's visibility untouched and
        // skipping the styling below.
        if (firebaseCleverPushSettings?.pushDisabledTitle.isNullOrEmpty() || firebaseCleverPushSettings?.pushDisabledSubtitle.isNullOrEmpty()) {
            pushDisabledTitle.visibility = GONE
            pushDisabledSubtitle.visibility = GONE
            return
        }

        pushDisabledTitle.text = firebaseCleverPushSettings?.pushDisabledTitle
        pushDisabledSubtitle.text = firebaseCleverPushSettings?.pushDisabledSubtitle
        // Requires the context to be an Activity; the cast is unconditional.
        val notificationsEnabled =
            PushUtils.areNotificationsEnabledInOS(context as Activity)
        // Toggle visibility of elements
        pushDisabledTitle.visibility = if (notificationsEnabled) GONE else VISIBLE
        pushDisabledSubtitle.visibility = if (notificationsEnabled) GONE else VISIBLE
        // The list and the warning labels are mutually exclusive: enabled shows only the list,
        // disabled shows only the two labels.
        recyclerView.visibility = if (notificationsEnabled) VISIBLE else GONE

        if (notificationsEnabled) {
            // Clearing the texts and the listener ensures that an earlier disabled state does not
            // leave a hidden but clickable subtitle.
            pushDisabledTitle.text = ""
            pushDisabledSubtitle.text = ""
            pushDisabledSubtitle.setOnClickListener(null)
        } else {
            pushDisabledSubtitle.setOnClickListener { openNotificationSettings() }
        }

        // Force re-layout of the parent
        pushDisabledTitle.parent?.requestLayout()

        // ============================================================================================
        // Firebase Styling
        // ============================================================================================
        val firebaseStyle = App.firebaseDataHolder.style
        // The title takes the selected-entry title style and the subtitle the description style
        // from the remote style config.
        ConfigUtils.setFirebaseItemStyle(
            pushDisabledTitle,
            firebaseStyle.selectionView.entry.selected.title
        )
        ConfigUtils.setFirebaseItemStyle(
            pushDisabledSubtitle,
            firebaseStyle.selectionView.description
        )
    }

    // ============================================================================================
    // Onboarding Setup
    // ============================================================================================

    fun initialize(
        isOnboarding: Boolean = false,
        listener: OnboardingPageListener? = null,
        onClose: (() -> Unit)? = null
    ) {
        // Initialize ViewModel
        val activity = context as? FragmentActivity
        // If the context is not a FragmentActivity, this whole block is skipped: no presenter, no
        // view model and no button listeners are set.
        activity?.let {
            // Scoping the provider to the activity means every caller in the same activity gets
            // the same PushInboxViewModel instance.
            pushInboxViewModel = ViewModelProvider(it)[PushInboxViewModel::class.java]

            presenter = NotificationPresenterKt(
                isOnboarding = isOnboarding,
                pushInboxViewModel = pushInboxViewModel
            )

            // ========================================================================================
            // MVP VIEW IMPLEMENTATION
            // ========================================================================================
            presenter.attach(object : NotificationViewPresenterKt {
                // Each draw replaces the description and rebuilds the list through
                // setupRecyclerView.
                override fun draw(notificationViewModel: NotificationViewModel) {
                    descriptionText.text = notificationViewModel.title
                    setupRecyclerView(notificationViewModel)
                }

                // Hides this view first, then calls the optional onClose, then the optional
                // listener's moveToNextPage, in that order.
                override fun close() {
                    this@NotificationViewKt.visibility = View.GONE
                    onClose?.invoke()
                    listener?.moveToNextPage()
                }

                override fun confirm() {
                    // Update SharedPreferences to ensure the user is not redirected again
                    App.getComponent().dataModule.sharedPreferencesModule.putBooleanSynchronously(
                        "ONBOARDING_SEEN", true
                    )
                    // Both flags are written before MainActivity is notified, so they are stored
                    // even when no MainActivity is found.
                    App.getComponent().dataModule.sharedPreferencesModule.putBooleanSynchronously(
                        "UPDATE_ONBOARDING_SEEN", true
                    )

                    // Trigger callback
                    val mainActivity = this@NotificationViewKt.context.getActivity() as? MainActivity
                    // getActivity resolves the activity behind the context; if it is not a
                    // MainActivity no callback runs.
                    mainActivity?.onOnboardingDone()
                }

                override fun initUI(isOnboarding: Boolean) {
                    setupUI(isOnboarding)
                }

                override fun itemAtPositionChanged(position: Int, isSubscribed: Boolean) {
                    // Depends on adapter having been created by setupRecyclerView; calling this
                    // before the topic subscription callback runs would hit an unset lateinit.
                    adapter.refreshItemAt(position, isSubscribed)
                }

                override fun closeParentFragment() {
                    // Not implemented in this view
                }

                override fun onDataModuleInitialized(isInitialized: Boolean) {
                    // Not implemented in this view
                }
            })

            // Show view based on flow type
            if (isOnboarding) {
                // The mode-specific view is chosen only after attach, so the presenter is already
                // connected when the content appears.
                showOnboardingView(listener)
            } else {
                showNotificationView()
            }

            // Listeners are set last, so a click can only reach a presenter that is already
            // attached.
            setupButtons()
        }
    }

    /**
     * Entry point for code outside this class to drive the presenter; initialize must have set the
     * presenter first.
     */
    fun handlePresenterAction(action: NotificationPresenterKt.NotificationAction) {
        presenter.handleAction(action)
    }

    private fun showOnboardingView(doneListener: OnboardingPageListener?) {
        onboardingPageView.visibility = VISIBLE
        notificationContent.visibility = GONE

        // Fills the onboarding page from string resources and passes the page listener through,
        // tagging the page as CONFIG_NOTIFICATIONS.
        val utitle = context.getString(R.string.onboarding_intro_push_notification_title)
        val utext = context.getString(R.string.onboarding_intro_push_notification_text)
        val utext2 = context.getString(R.string.onboarding_intro_push_notification_subtext)
        val ucancel = context.getString(R.string.onboarding_intro_push_notification_skip)
        val uconfirm = context.getString(R.string.onboarding_intro_push_notification_confirm)

        onboardingPageView.setOnboardingData(
            utitle, utext, utext2, ucancel, uconfirm,
            R.drawable.onboarding_notification_illustration,
            OnboardingViewPagerAdapter.OnboardingPageType.CONFIG_NOTIFICATIONS,
            doneListener
        )
    }

    private fun showNotificationView() {
        val ctx = context
        // Checks the context itself rather than unwrapping it as confirm does; for any other
        // context no visibility is changed here.
        if (ctx is MainActivity) {
            ctx.requestPermission { granted ->
                if (granted) {
                    // When permission is granted, the list is shown directly without consulting
                    // the remote warning texts; when refused,
                    // setupNotificationsAvailabilityMessaging decides what appears.
                    onboardingPageView.visibility = GONE
                    pushDisabledTitle.visibility = GONE
                    pushDisabledSubtitle.visibility = GONE
                    notificationContent.visibility = VISIBLE
                    recyclerView.visibility = VISIBLE
                } else {
                    setupNotificationsAvailabilityMessaging()
                }
            }
        }
    }

    // ============================================================================================
    // UI Setup
    // ============================================================================================

    private fun setupButtons() {
        // Each button maps to exactly one presenter action: confirm to Confirm, skip to Cancel,
        // close to Close.
        confirmButton.setOnClickListener {
            presenter.handleAction(NotificationPresenterKt.NotificationAction.Confirm)
        }

        skipButton.setOnClickListener {
            presenter.handleAction(NotificationPresenterKt.NotificationAction.Cancel)
        }

        closeButton.setOnClickListener {
            presenter.handleAction(NotificationPresenterKt.NotificationAction.Close)
        }
    }

    /**
     * Called by the presenter through initUI and sets container and button visibility for the
     * chosen mode.
     */
    private fun setupUI(isOnboarding: Boolean) {
        if (isOnboarding) {
            // Onboarding: show headers, hide close button
            headerContainer.visibility = VISIBLE
            buttonLayout.visibility = VISIBLE
            closeButton.visibility = GONE
        } else {
            // Outside onboarding: hide info content, adjust buttons
            onboardingPageView.visibility = GONE
            notificationContent.visibility = VISIBLE

            // Outside onboarding, the confirm button is relabelled with the allow-push text and
            // the skip button is hidden.
            confirmButton.text = context.getString(R.string.allow_push_text)
            skipButton.visibility = GONE

            headerContainer.visibility = GONE
            buttonLayout.visibility = GONE
            closeButton.visibility = VISIBLE
        }
    }

    private fun hideProgressBar() {
        progressBar.visibility = GONE
    }

    // ============================================================================================
    // RecyclerView Setup
    // ============================================================================================

    private fun setupRecyclerView(notificationViewModel: NotificationViewModel) {
        // Posted to the UI handler; the adapter and layout manager are created only inside the
        // subscribeToAllTopics callback, so until it runs the adapter stays unset.
        App.getApplication().uiHandler.post {
            PushController.subscribeToAllTopics {
                recyclerView.layoutManager = LinearLayoutManager(context)
                // A fresh adapter is built on every draw and given the presenter both at
                // construction and in setData.
                adapter = NotificationAdapterKt(presenter)
                recyclerView.adapter = adapter
                adapter.setData(notificationViewModel, presenter)
            }
        }
    }

    // ============================================================================================
    // Lifecycle
    // ============================================================================================

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching when the view leaves the window stops the presenter from calling back into a
        // removed view.
        presenter.detach()
    }

    /**
     * The presenter calls these to drive the view; this class leaves closeParentFragment and
     * onDataModuleInitialized empty.
     */
    interface NotificationViewPresenterKt : PresenterView {
        fun close()

        fun closeParentFragment()

        fun confirm()

        fun draw(notificationViewModel: NotificationViewModel)

        fun initUI(isOnboarding: Boolean)

        fun itemAtPositionChanged(position: Int, isSubscribed: Boolean)

        fun onDataModuleInitialized(isInitialized: Boolean)
    }
}
