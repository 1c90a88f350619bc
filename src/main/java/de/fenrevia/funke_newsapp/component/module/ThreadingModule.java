/*
 * Each call returns RxJava's shared io scheduler for blocking work or the Android main-thread
 * scheduler for delivering results.
 */
package de.fenrevia.funke_newsapp.component.module;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers that Rx chains subscribe on (io) and observe on (main thread).
 */
public class ThreadingModule {

    public Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    public Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
