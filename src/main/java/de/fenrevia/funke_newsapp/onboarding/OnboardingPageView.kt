/*
 * Shows one onboarding step with a title, texts, an illustration and two buttons, and turns button
 * clicks into changes on sibling views plus callbacks to an OnboardingPageListener.
 * setOnboardingData must run first, because it stores the page type and listener that both click
 * handlers read. Until it runs, clicks fall into the empty else branch. Handlers reach sibling
 * content through the parent ViewGroup by ID, so each step does nothing when the view is detached
 * or the ID is absent.
 */
package de.fenrevia.funke_newsapp.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.onboarding.configressortview.ConfigurationRessortViewKt
import de.fenrevia.funke_newsapp.onboarding.notificationview.NotificationPresenterKt
import de.fenrevia.funke_newsapp.onboarding.notificationview.NotificationViewKt
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity

class OnboardingPageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * There are two illustration slots: setOnboardingData shows the resort one for CONFIG_RESORT
     * and the notification one for every other page type.
     */
    private val imageNotification
            : ImageView
    private val imageConfigRessort
            : ImageView

    private val titleView: TextView
    private val descView: TextView
    private val subtitleView: TextView
    private val continueButton: Button
    private val skipButton: Button

    private var currentPageType: OnboardingViewPagerAdapter.OnboardingPageType? = null

    private var listener: OnboardingPageListener? = null

    init {
        // Attaching to this makes the layout's children children of this ConstraintLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_onboarding_page, this, true)

        imageNotification = findViewById(R.id.illustrationNotification)
        imageConfigRessort = findViewById(R.id.illustrationRegion)
        titleView = findViewById(R.id.titleText)
        descView = findViewById(R.id.descriptionText)
        subtitleView = findViewById(R.id.subtitle)
        continueButton = findViewById(R.id.continueButton)
        skipButton = findViewById(R.id.skipButton)

        setupListeners()
    }

    private fun setupListeners() {
        continueButton.setOnClickListener {
            when (currentPageType) {
                // Reveals the resort selection content next to this page, hides the page itself
                // and moves the tab indicator to 1.
                OnboardingViewPagerAdapter.OnboardingPageType.CONFIG_RESORT -> {
                    (parent as? ViewGroup)?.findViewById<LinearLayout>(R.id.ressortSelectionContent)
                        ?.visibility = VISIBLE
                    this.visibility = GONE
                    listener?.updateTabIndicator(1)
                }

                OnboardingViewPagerAdapter.OnboardingPageType.CONFIG_NOTIFICATIONS -> {
                    // Granted: show the notification settings; denied: cancel the notification setup
                    (context as? MainActivity)?.requestPermission { allowed ->
                        if (allowed) {
                            (parent as? ViewGroup)?.findViewById<FrameLayout>(R.id.notificationContent)
                                ?.visibility = VISIBLE
                            this.visibility = GONE
                        } else {
                            // The notification FrameLayout's own parent is taken as the
                            // NotificationViewKt that holds it; if the parent is any other type,
                            // the cancel is skipped.
                            val notificationView = (parent as? ViewGroup)?.findViewById<FrameLayout>(R.id.notification)?.parent
                            if (notificationView is NotificationViewKt) {
                                notificationView.handlePresenterAction(NotificationPresenterKt.NotificationAction.Cancel)
                            }
                        }
                    }
                    // This runs as soon as requestPermission returns, outside its callback, so the
                    // indicator moves to 3 whether or not permission is granted.
                    listener?.updateTabIndicator(3)
                }

                else -> {}
            }
        }

        skipButton.setOnClickListener {
            when (currentPageType) {

                // Skipping notifications cancels the setup through the same parent lookup as a
                // denied permission, then sets the indicator to 3.
                OnboardingViewPagerAdapter.OnboardingPageType.CONFIG_NOTIFICATIONS -> {
                    (parent as? ViewGroup)?.findViewById<FrameLayout>(R.id.notification)?.parent?.let {
                        (it as? NotificationViewKt)?.handlePresenterAction(
                            NotificationPresenterKt.NotificationAction.Cancel
                        )
                    }
                    listener?.updateTabIndicator(3)
                }

                // Skipping resort selection applies the default local edition, then sets the
                // indicator to 2 and asks the listener to move on to the notification page.
                OnboardingViewPagerAdapter.OnboardingPageType.CONFIG_RESORT
                -> {
                    (parent as? ViewGroup)?.findViewById<FrameLayout>(R.id.ressortSelection)?.parent?.let {
                        (it as? ConfigurationRessortViewKt)?.setDefaultLocalEdition()
                    }
                    listener?.updateTabIndicator(2)
                    listener?.moveToOnboardingNotificationPage()
                }

                else -> {}
            }
        }
    }

    /**
     * Binds the texts and illustration, then stores the page type and listener that later clicks
     * use. A null listener keeps the buttons' visibility changes but drops every callback.
     */
    fun setOnboardingData(
        title: String,
        description: String,
        subtitle: String,
        skipButtonText: String,
        continueButtonText: String,
        imageRes: Int,
        onBoardingPageType: OnboardingViewPagerAdapter.OnboardingPageType,
        listener: OnboardingPageListener?
    ) {
        titleView.text = title
        descView.text = description
        subtitleView.text = subtitle
        continueButton.text = continueButtonText
        skipButton.text = skipButtonText

        // An imageRes of 0 changes neither illustration, so both keep the image and visibility
        // they had before.
        if (imageRes != 0) {
            if (onBoardingPageType == OnboardingViewPagerAdapter.OnboardingPageType.CONFIG_RESORT) {
                imageConfigRessort.setImageResource(imageRes)
                imageConfigRessort.visibility = VISIBLE
                // INVISIBLE rather than GONE keeps the hidden image's space in the layout.
                imageNotification.visibility = INVISIBLE
            } else {
                imageNotification.setImageResource(imageRes)
                imageNotification.visibility = VISIBLE
                imageConfigRessort.visibility = INVISIBLE
            }
        }

        this.currentPageType = onBoardingPageType
        this.listener = listener
    }
}
