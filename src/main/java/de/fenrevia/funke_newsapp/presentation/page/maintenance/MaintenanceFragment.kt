/*
 * Shows a full-screen maintenance notice and leaves its closing to MaintenancePresenter. The
 * presenter is attached once the view is built and calls onMaintenanceViewGone when no maintenance
 * window applies or the window ends. The fragment then pops the back stack.
 */
package de.fenrevia.funke_newsapp.presentation.page.maintenance

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.util.Util

class MaintenanceFragment : BaseFragment(), MaintenanceView {

    private val presenter: MaintenancePresenter = MaintenancePresenter()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_maintenance, container, false)

        // Consuming every click stops taps from reaching views beneath this screen.
        view.isClickable = true
        view.setOnClickListener {
            println("maintenance view click intercept")
        }

        val textView = view.findViewById<TextView>(R.id.tvText)
        val appName = Util.getApplicationName(context)
        // Uses the remotely configured body unless it is null or blank. Otherwise it shows a
        // built-in German message that includes the app's name.
        val maintenanceText = App.firebaseDataHolder.config.maintenanceConfig?.body?.takeIf { !it.isBlank() }
                ?: "Derzeit werden Wartungsarbeiten durchgeführt. $appName wird in Kürze wieder für Sie verfügbar sein."
        textView.text = maintenanceText


        view.setBackgroundColor(Color.WHITE)

        presenter.attach(this)

        return view

    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onMaintenanceViewGone() {
        try {
            // This can be reached from attach or from the presenter's timer thread, and any
            // exception is only printed.
            fragmentManager?.popBackStack()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
