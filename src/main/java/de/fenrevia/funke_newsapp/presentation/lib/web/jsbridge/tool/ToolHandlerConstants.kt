package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.tool

// Constants
const val LOG = "log"
