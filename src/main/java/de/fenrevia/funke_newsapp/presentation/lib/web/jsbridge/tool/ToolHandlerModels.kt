package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.tool

// Models of the tool bridge, with the log message data class
sealed class ToolHandlerModels {
    /**
     * Field names match the JSON keys of the log payload and the stored array, so renaming them
     * breaks parsing of both.
     */
    data class TLogMessage(
        val level: String,
        val msg: String
    )
}
