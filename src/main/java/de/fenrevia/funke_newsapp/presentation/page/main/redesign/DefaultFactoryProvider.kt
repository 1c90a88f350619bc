package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * provides the default ViewModel factory of the activity
 * for the activity viewModels binding
 */
class DefaultFactoryProvider(
    val viewModelsActivity:ComponentActivity
) : () -> ViewModelProvider.Factory {
    /**
     * Read at each invocation, so the activity's current default factory is returned.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return viewModelsActivity.defaultViewModelProviderFactory
    }
}
