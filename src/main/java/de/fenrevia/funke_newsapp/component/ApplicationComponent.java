/*
 * Holds the app-wide modules, built once from a Context: a JSON module, a threading module and a
 * DataModule backed by a private SharedPreferences file. The audio player helper is not built
 * here; it stays null until setAudioPlayerUtil is called.
 */
package de.fenrevia.funke_newsapp.component;

import android.content.Context;

import de.fenrevia.funke_newsapp.audio.AudioPlayerUtil;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesWrapper;

public class ApplicationComponent {

    private final JsonModule jsonModule;
    private final ThreadingModule threadingModule;
    private final DataModule dataModule;

    /**
     * Only mutable member; getAudioPlayerUtil returns null until the setter has run.
     */
    private AudioPlayerUtil audioPlayerUtil;

    public ApplicationComponent(Context context) {
        this.jsonModule = new JsonModule();
        this.threadingModule = new ThreadingModule();
        // The DataModule gets its own JsonModule instance, separate from the one returned by
        // getJsonModule, and MODE_PRIVATE keeps the preferences file readable only by this app.
        this.dataModule = new DataModule(
                new JsonModule(),
                new SharedPreferencesModule(
                        new SharedPreferencesWrapper(
                                context.getSharedPreferences(
                                        "de.fenrevia.pp_newsapp.shared.preferences.name",
                                        Context.MODE_PRIVATE))));
    }

    public AudioPlayerUtil getAudioPlayerUtil() {
        return audioPlayerUtil;
    }

    public DataModule getDataModule() {
        return dataModule;
    }

    public JsonModule getJsonModule() {
        return jsonModule;
    }

    public ThreadingModule getThreadingModule() {
        return threadingModule;
    }

    public void setAudioPlayerUtil(AudioPlayerUtil audioPlayerUtil) {
        this.audioPlayerUtil = audioPlayerUtil;
    }
}
