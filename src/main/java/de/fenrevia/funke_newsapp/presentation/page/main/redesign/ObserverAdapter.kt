/*
 * Wraps a Kotlin function as a LiveData Observer that forwards each onChanged value to it.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.lifecycle.Observer

class ObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }

    /**
     * Equality and hashCode follow the wrapped function, so two adapters around the same function
     * instance compare equal wherever observers are compared with equals.
     */
    override fun equals(other: Any?): Boolean {
        return other is ObserverAdapter<*> && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
