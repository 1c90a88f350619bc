/*
 * Settings widget with a follow-system switch and a light/dark radio pair that reads its starting
 * state from DarkModeController and writes user choices back through it. After saving a choice it
 * recreates the hosting activity so the new night mode is applied. The followSystemSettings setter
 * keeps the radio buttons disabled whenever the switch is on. Callbacks fire after the choice is
 * saved and before the recreate.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.darkmode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.materialswitch.MaterialSwitch

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.getActivity

class DarkModeToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val root: ConstraintLayout
    private val titleTextView: TextView
    private val systemSwitch: MaterialSwitch
    private val lightRadioButton: RadioButton
    private val darkRadioButton: RadioButton
    private val descriptionTextView: TextView
    private val moonIconContainer: ConstraintLayout
    private val sunIconContainer: ConstraintLayout
    private val themeSelector: ConstraintLayout

    // Changing this also enables or disables the manual light/dark choice
    private var followSystemSettings = false
        set(value) {
            field = value
            updateRadioButtonsState()
        }

    /**
     * Each is invoked only after DarkModeController has saved the matching mode; they are
     * null-safe and may stay unset.
     */
    var onDarkModeSelected: (() -> Unit)? = null
    var onLightModeSelected: (() -> Unit)? = null
    var onSystemToggleChanged: ((Boolean) -> Unit)? = null

    /**
     * initializeState runs before setupListeners, so setting the switch's checked state during
     * setup does not fire its listener and does not recreate the activity.
     */
    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_dark_mode_toggle, this, true)

        root = view.findViewById(R.id.root_container)
        titleTextView = view.findViewById(R.id.title_text)
        systemSwitch = view.findViewById(R.id.system_switch)
        lightRadioButton = view.findViewById(R.id.light_radio)
        darkRadioButton = view.findViewById(R.id.dark_radio)
        descriptionTextView = view.findViewById(R.id.description_text)
        moonIconContainer = view.findViewById(R.id.moon_container)
        sunIconContainer = view.findViewById(R.id.sun_container)
        themeSelector = view.findViewById(R.id.theme_selector)

        initializeState()
        setupListeners()
    }

    /**
     * While following the system, the radios mirror the system's current night setting and are
     * dimmed to 0.33 alpha; otherwise they show the saved mode at full alpha.
     */
    private fun initializeState() {
        try {
            val isFollowingSystem = DarkModeController.isFollowingSystemTheme()

            followSystemSettings = isFollowingSystem
            systemSwitch.isChecked = isFollowingSystem


            val alpha = if (isFollowingSystem) 0.33f else 1.0f
            themeSelector.alpha = alpha

            if (isFollowingSystem) {
                val isSystemDarkMode = DarkModeController.getSystemThemeMode() == DarkModeController.MODE_DARK
                lightRadioButton.isChecked = !isSystemDarkMode
                darkRadioButton.isChecked = isSystemDarkMode
            } else {
                val currentMode = DarkModeController.getCurrentThemeMode()

                darkRadioButton.isChecked = currentMode == DarkModeController.MODE_DARK
                lightRadioButton.isChecked = currentMode == DarkModeController.MODE_LIGHT
            }

            updateRadioButtonsState()
        } catch (e: Exception) {
            // Any failure leaves the widget in the follow-system state, which matches the
            // MODE_AUTO fallback used by DarkModeController.
            followSystemSettings = true
            systemSwitch.isChecked = true
            themeSelector.alpha = 0.33f
            updateRadioButtonsState()
        }
    }

    private fun setupListeners() {
        // Turning the switch off only enables the radios and restores full alpha; nothing is saved
        // until a radio is clicked. Turning it on saves MODE_AUTO and recreates the activity.
        systemSwitch.setOnCheckedChangeListener { _, isChecked ->
            try {
                followSystemSettings = isChecked
                onSystemToggleChanged?.invoke(isChecked)

                val alpha = if (isChecked) 0.33f else 1.0f
                themeSelector.alpha = alpha

                if (isChecked) {
                    val isSystemDarkMode = DarkModeController.getSystemThemeMode() == DarkModeController.MODE_DARK
                    lightRadioButton.isChecked = !isSystemDarkMode
                    darkRadioButton.isChecked = isSystemDarkMode

                    DarkModeController.getCurrentThemeMode()
                    DarkModeController.getSystemThemeMode()

                    DarkModeController.switchToSystemDefault()

                    context.getActivity()?.recreate()
                }
            } catch (e: Exception) {

                // Setting the switch inside its own listener fires this listener again with the
                // reverted value.
                followSystemSettings = !isChecked
                systemSwitch.isChecked = !isChecked

            }
        }

        lightRadioButton.setOnClickListener {
            // Clicks are ignored while following the system; both conditions normally agree
            // because updateRadioButtonsState disables the radios then.
            if (!followSystemSettings && lightRadioButton.isEnabled) {

                try {

                    // Both buttons are set explicitly so exactly one stays checked.
                    lightRadioButton.isChecked = true
                    darkRadioButton.isChecked = false

                    DarkModeController.switchToLight()

                    onLightModeSelected?.invoke()

                    // getActivity may yield null, in which case the mode is saved and applied but
                    // the activity is not recreated.
                    context.getActivity()?.recreate()
                } catch (e: Exception) {
                    // Re-reading the stored state puts the radios back in line with what was
                    // actually saved.
                    initializeState()
                }
            }
        }

        darkRadioButton.setOnClickListener {
            if (!followSystemSettings && darkRadioButton.isEnabled) {

                try {

                    lightRadioButton.isChecked = false
                    darkRadioButton.isChecked = true

                    DarkModeController.switchToDark()

                    onDarkModeSelected?.invoke()

                    context.getActivity()?.recreate()
                } catch (e: Exception) {
                    initializeState()
                }
            }
        }
    }

    /**
     * Only changes what is shown; nothing is saved, and the call is ignored while following the
     * system.
     */
    fun setLightModeSelected(selected: Boolean) {

        if (!followSystemSettings) {
            lightRadioButton.isChecked = selected
            darkRadioButton.isChecked = !selected
        }
    }

    /**
     * Called from the followSystemSettings setter, so each assignment to that property updates the
     * radios' enabled state.
     */
    private fun updateRadioButtonsState() {
        val shouldBeEnabled = !followSystemSettings
        lightRadioButton.isEnabled = shouldBeEnabled
        darkRadioButton.isEnabled = shouldBeEnabled

    }
}
