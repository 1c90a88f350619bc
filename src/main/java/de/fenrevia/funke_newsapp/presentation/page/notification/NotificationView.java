/*
 * Declares the callbacks of the notification settings screen: drawing a NotificationViewModel,
 * per-position item changes with an important news flag, confirm, close, and a data-ready callback
 * that carries an FCM topic refresh flag.
 */
package de.fenrevia.funke_newsapp.presentation.page.notification;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel;

interface NotificationView extends PresenterView {

    void onDataModuleInitialized(boolean refreshFcmTopics);

    void draw(NotificationViewModel notificationViewModel);

    void initUI(boolean importantNews);

    void itemAtPositionChanged(int position, boolean importantNews);

    void confirm();

    void close();
}
