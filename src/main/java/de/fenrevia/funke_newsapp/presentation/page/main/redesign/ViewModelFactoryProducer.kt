/*
 * Returns the activity's default view-model factory on each call, for use wherever a factory
 * producer function is expected.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
