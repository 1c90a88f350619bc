/*
 * Passes the CleverPush topics set, which may be null, straight on to onTopicsReady.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import com.cleverpush.listener.ChannelTopicsListener

internal class MainActivityNewChannelTopicsListener : ChannelTopicsListener {

    override fun ready(set: Set<*>?) {
        onTopicsReady(set)
    }
}
