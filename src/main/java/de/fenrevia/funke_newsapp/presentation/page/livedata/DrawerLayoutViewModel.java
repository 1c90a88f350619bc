/*
 * Reports a drawer's open and close transitions to observers as text events. It is registered as a
 * listener on a drawer layout, and each open or close callback posts a string that observers of
 * drawerAction receive on the main thread.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;

public class DrawerLayoutViewModel extends ViewModel implements DrawerLayout.DrawerListener {

    /**
     * Carries only the values "opened" or "closed", as posted by the two callbacks below.
     */
    public MutableLiveData drawerAction = new MutableLiveData<String>();

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            MainViewModel mainViewModel = new ViewModelProvider((FragmentActivity)drawerView.getContext()).get(MainViewModel.class);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // postValue may be called from any thread, but if several posts arrive before the main
        // thread runs, observers see only the last value.
        drawerAction.postValue("opened");
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        drawerAction.postValue("closed");
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
