package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.FlavorConfiguration

/**
 * Provides the [FlavorConfiguration] according to the used flavor.
 */


class FlavorConfigurator {
    companion object {
        /**
         * Creates a new instance on every call, so overrides must not rely on shared state.
         */
        fun configuration() = FlavorConfiguration()
    }
}
