/*
 * Holds a maintenance window's start in epoch milliseconds and its length in minutes.
 */
package de.fenrevia.funke_newsapp.presentation.page.maintenance

import com.google.gson.annotations.SerializedName

data class PlannedMaintenanceConfig(
	@SerializedName("startDate") val startDate: Long,
	@SerializedName("duration") val duration: Int
): IRemoteCommand
