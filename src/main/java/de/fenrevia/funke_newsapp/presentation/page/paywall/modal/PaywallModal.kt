/*
 * Inflates a frame with a close icon and hosts a PaywallFragment as a child. Closing goes through
 * the activity's back navigation, and tracking runs each time the screen resumes.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment
import de.fenrevia.funke_newsapp.util.TrackingUtils

/**
 * Full-screen paywall that a web page opens with the custom modal of type "payment"; it shows the
 * paywall without a teaser article and closes with its close icon.
 */
class PaywallModal : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_payment_modal, container, false)
        view.findViewById<View>(R.id.paywall_modal_icon_close).setOnClickListener {
            naActivity().goBack()
        }
        // Runs only on first creation; after recreation the child fragment manager restores the
        // existing paywall. The paywall gets no article id, topic, title or share url, and
        // position 0.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.paywall_modal_container, PaywallFragment.newInstance(null, null, null, null, 0))
                .commit()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("PaywallModal")
    }
}
