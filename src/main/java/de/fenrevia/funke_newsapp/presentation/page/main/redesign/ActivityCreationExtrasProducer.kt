/*
 * Supplies ViewModel creation extras on demand: a caller-given producer wins when present,
 * otherwise each call returns the activity's default extras.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        extrasProducer?.let { return it() }
        return activity.defaultViewModelCreationExtras
    }
}
