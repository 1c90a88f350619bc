/*
 * Keeps the app's night-mode choice in shared preferences and applies it through
 * AppCompatDelegate. Two keys work together: an int holding the mode and a boolean flag saying a
 * choice was made, and the saved int is read only while that flag is true, otherwise the result is
 * MODE_AUTO. Choosing light or dark sets the flag; choosing system default stores MODE_AUTO
 * without setting it. Failures are caught everywhere and fall back to MODE_AUTO, MODE_LIGHT or
 * false instead of throwing.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.darkmode

import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

import de.fenrevia.funke_newsapp.App

object DarkModeController {

    fun applyTheme() {
        // Without the explicit-set flag this always applies MODE_AUTO, whatever int is stored.
        AppCompatDelegate.setDefaultNightMode(getSavedThemeMode())
    }

    const val MODE_LIGHT = AppCompatDelegate.MODE_NIGHT_NO

    const val MODE_DARK = AppCompatDelegate.MODE_NIGHT_YES

    const val MODE_AUTO = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM

    private const val KEY_THEME_MODE = "theme_mode"

    private const val KEY_THEME_MODE_SET = "theme_mode_set"


    fun switchToLight() {
        setThemeMode(MODE_LIGHT)
        // The mode is saved and applied first, and the flag is set afterwards, so a failing flag
        // write leaves the mode in place while later reads still return MODE_AUTO.
        markThemeModeAsSet()
    }

    fun switchToDark() {
        setThemeMode(MODE_DARK)
        markThemeModeAsSet()
    }

    fun switchToSystemDefault() {
        setThemeMode(MODE_AUTO)
    }

    /**
     * Decides from the configuration in effect, not from the saved preference, and returns true
     * when the new state is dark.
     */
    fun toggle(): Boolean {
        return if (isCurrentlyDarkMode()) {
            switchToLight()
            false
        } else {
            switchToDark()
            true
        }
    }

    fun isCurrentlyDarkMode(): Boolean {
        return try {
            // Masking keeps only the night bits of uiMode, so other bits such as the UI mode type
            // don't affect the comparison.
            val uiMode = App.getApplication().getApplicationContext()
                .getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK
            uiMode == Configuration.UI_MODE_NIGHT_YES
        } catch (e: Exception) {
            false
        }
    }

    fun getCurrentThemeMode(): Int {
        return getSavedThemeMode()
    }

    fun isFollowingSystemTheme(): Boolean {
        return getCurrentThemeMode() == MODE_AUTO
    }

    fun isThemeModeExplicitlySet(): Boolean {
        return try {
            App.getComponent().getDataModule().getSharedPreferencesModule().getBooleanSynchronously(KEY_THEME_MODE_SET, false)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * saveThemeMode swallows its own errors, so this catch only covers failures in the
     * AppCompatDelegate call.
     */
    fun setThemeMode(mode: Int) {
        try {
            saveThemeMode(mode)
            AppCompatDelegate.setDefaultNightMode(mode)
        } catch (e: Exception) {
            AppCompatDelegate.setDefaultNightMode(MODE_AUTO)
        }
    }

    /**
     * Collapses the configuration into MODE_DARK or MODE_LIGHT only; it never returns MODE_AUTO.
     */
    fun getSystemThemeMode(): Int {
        return try {
            val systemDarkMode = App.getApplication().getApplicationContext()
                .getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (systemDarkMode == Configuration.UI_MODE_NIGHT_YES) MODE_DARK else MODE_LIGHT
        } catch (e: Exception) {
            MODE_LIGHT
        }
    }

    /**
     * Example: flag false with stored 2 gives MODE_AUTO; flag true with stored 2 gives 2; flag
     * true with no stored int gives MODE_AUTO.
     */
    private fun getSavedThemeMode(): Int {
        return try {
            if (!isThemeModeExplicitlySet()) {
                MODE_AUTO
            } else {
                App.getComponent().getDataModule().getSharedPreferencesModule().getIntSynchronously(KEY_THEME_MODE, MODE_AUTO)
            }
        } catch (e: Exception) {
            MODE_AUTO
        }
    }

    private fun saveThemeMode(mode: Int) {
        try {
            App.getComponent().getDataModule().getSharedPreferencesModule().putIntSynchronously(KEY_THEME_MODE, mode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun markThemeModeAsSet() {
        try {
            App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously(KEY_THEME_MODE_SET, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is cleared before MODE_AUTO is saved, so later reads return MODE_AUTO even if the
     * int write fails.
     */
    fun resetToDefault() {
        try {
            App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously(KEY_THEME_MODE_SET, false)
            setThemeMode(MODE_AUTO)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
