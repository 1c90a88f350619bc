package de.fenrevia.funke_newsapp.presentation.page.maintenance

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class MaintenancePresenter : Presenter<MaintenanceView> {

    companion object {
        private const val kConfig = "maintenance_config"

        val action = "turn_off_maintenance_mode"

        fun createConfig(url: String): Pair<IRemoteCommand?, Boolean> {
            try {
                if (!url.startsWith("newsapp://")) {
                    return Pair(null, false)
                }
                val components = url.replace("newsapp://", "").split("&")

                val dict = HashMap<String, String>()
                components.forEach {
                    // Pieces that do not split into exactly two parts are dropped, for example a
                    // value that itself contains '='.
                    val kv = it.split("=")
                    if (kv.size == 2) {
                        val key = kv[0]
                        val value = kv[1]
                        dict[key] = value
                    }
                }
                val command = dict["cmd"] ?: ""
                if (command == "maintenanceOff") {
                    cleanConfig()
                    return Pair(null, true)
                } else if (command == "reloadFirebaseConfig") {
                    cleanConfig()
                    return Pair(ReloadFirebaseConfig(), true)
                } else if (command != "maintenanceOn") {
                    return Pair(null, false)
                }

                val startDate = dict["startDate"] ?: ""
                if (startDate.isEmpty()) {
                    return Pair(null, false)
                }

                // The start is read day-first in Berlin time, whatever the device's own time zone
                // is.
                val dateFormatter = SimpleDateFormat("dd.MM.yyyy_HH:mm", Locale.GERMANY)
                dateFormatter.timeZone = TimeZone.getTimeZone("Europe/Berlin")
                val parsedStartDate = dateFormatter.parse(startDate) ?: return Pair(null, false)


                val duration = (dict["duration"] ?: "")
                if (duration.isEmpty()) {
                    return Pair(null, false)
                }

                // toInt throws on a non-numeric duration, and the catch below turns that into
                // (null, false).
                return Pair(PlannedMaintenanceConfig(parsedStartDate.time, duration.toInt()), true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return Pair(null, false)
        }

        fun saveConfig(config: PlannedMaintenanceConfig) {
            try {
                val json = Gson().toJson(config)
                App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously(kConfig, json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns null when nothing is stored, when the JSON fails to parse, or when the window
         * has not started yet.
         */
        fun cachedConfig(): PlannedMaintenanceConfig? {
            try {
                val json = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously(kConfig, "")
                if (json.isEmpty()) return null

                val config = Gson().fromJson(json, PlannedMaintenanceConfig::class.java)
                val startDate = config.startDate
                val now = Date().time
                if (startDate > now) {
                    return null
                }
                return config
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun cleanConfig() {
            try {
                App.getComponent().getDataModule().getSharedPreferencesModule().removeSynchronously(kConfig)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    var view: MaintenanceView? = null
    var timer = Timer()

    override fun attach(view: MaintenanceView) {
        this.view = view
        var duration = 10 * 60 * 1000.toLong() // default is 10 minutes
        val now = System.currentTimeMillis()
        var startDate = now
        val config = cachedConfig()
        if (config != null) {
            duration = (config.duration * 60 * 1000).toLong()
            startDate = config.startDate
            if (config.startDate > now) {
                this.view?.onMaintenanceViewGone()
                return
            }
            // A window that is already over is cleared. For example, a 10:00 start with 30 minutes
            // ends at 10:30, so at 10:31 the cache is removed and the view is closed.
            if ((config.startDate + duration) < now) {
                cleanConfig()
                this.view?.onMaintenanceViewGone()
                return
            }
        }

        // The store is read again here; with no cached window there is nothing to wait for.
        if (cachedConfig() == null) {
            this.view?.onMaintenanceViewGone()
            return
        }

        // Any earlier timer is cancelled before it is replaced, since a cancelled Timer cannot
        // schedule new tasks.
        timer.cancel()
        timer = Timer()
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    try {
                        val current = System.currentTimeMillis()
                        // Runs on the timer thread at once and then every 30 seconds. It stops
                        // when the window passes or when the stored config disappears, for
                        // instance after createConfig handles maintenanceOff.
                        if (current > (startDate + duration)) {
                            timer.cancel()
                            cleanConfig()
                            this@MaintenancePresenter.view?.onMaintenanceViewGone()
                        } else if (cachedConfig() == null) {
                            timer.cancel()
                            cleanConfig()
                            this@MaintenancePresenter.view?.onMaintenanceViewGone()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
            0.toLong(),
            30 * 1000
        )
    }

    override fun detach() {
        // Stops polling so that no callback reaches a view that has gone.
        timer.cancel()
        view = null
    }

    override fun onClick(clickable: Clickable) {
    }

}
