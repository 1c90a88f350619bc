/*
 * Supplies a two-page pager. Each page is a full-size FrameLayout that onBindViewHolder clears and
 * refills with a newly built resort-configuration view or notification view. Both views are wired
 * to the shared OnboardingPageListener.
 */
package de.fenrevia.funke_newsapp.onboarding

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.onboarding.configressortview.ConfigurationRessortViewKt
import de.fenrevia.funke_newsapp.onboarding.notificationview.NotificationViewKt

class OnboardingViewPagerAdapter(
    private val listener: OnboardingPageListener
) : RecyclerView.Adapter<OnboardingViewPagerAdapter.OnboardingViewHolder>() {

    /**
     * OnboardingPageView acts only on CONFIG_RESORT and CONFIG_NOTIFICATIONS; other values fall
     * into its empty branches.
     */
    enum class OnboardingPageType {
        CONFIG_RESORT,
        CONFIG_NOTIFICATIONS,
        CONSENT_MANAGER,
        SPLASH_SCREEN,
        TEST
    }

    class OnboardingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnboardingViewHolder {
        val context = parent.context
        val frame = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return OnboardingViewHolder(frame)
    }

    override fun onBindViewHolder(holder: OnboardingViewHolder, position: Int) {
        val context = holder.itemView.context
        val frame = holder.itemView as FrameLayout
        // Removing the old children first stops a recycled frame from stacking a second page view
        // on top of the previous one.
        frame.removeAllViews()

        val view: View? = when (position) {
            0 -> {
                val configView = ConfigurationRessortViewKt(context)
                (context as? FragmentActivity)?.let {
                    configView.initialize(true, it, listener)
                }
                configView
            }

            1 -> {
                val notificationView = NotificationViewKt(context)
                notificationView.initialize(true, listener) {}
                notificationView
            }
            else -> null
        }

        if (view != null) {
            frame.addView(view)
        }
    }



    /**
     * The count is fixed at two pages, matching positions 0 and 1, which onBindViewHolder handles.
     */
    override fun getItemCount() = 2
}
