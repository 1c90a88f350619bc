/*
 * Click handler that signals a page refresh: it posts the string "Toolbar" to the refresh LiveData
 * of the activity-scoped MainViewModel, and ToolbarLogo observes that LiveData to show its
 * spinner.
 */
package de.fenrevia.funke_newsapp.presentation.page.views;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;

public class ToolbarLogoPresenter implements View.OnClickListener
{
    private final FragmentActivity context;

    public ToolbarLogoPresenter(FragmentActivity context) {this.context = context;}

    @Override
    public void onClick(View v)
    {
        final ViewModelProvider factory =
                new ViewModelProvider(context);
        final MainViewModel mainViewModel = factory.get(MainViewModel.class);
        // postValue passes the value to the main thread instead of setting it directly, so
        // observers see it on a later main-thread pass.
        mainViewModel.getRefreshPageActionLiveData().postValue("Toolbar");
    }
}
