/*
 * Wraps a plain function as a LiveData Observer and passes each changed value straight to it.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * ViewModel Observer FunctionAdapter
 */
internal class ObserverFunctionAdapter(private val function: (param: Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    /**
     * Equality and hashCode both depend only on the wrapped function, so two adapters around the
     * same function count as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && (functionDelegate == other.functionDelegate)
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
