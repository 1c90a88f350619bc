/*
 * Returns the activity's own ViewModelStore when invoked, so ViewModels created through it belong
 * to that activity.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
