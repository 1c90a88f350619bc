/*
 * Hosts the card web page in a WebView and provides in-app back navigation built on
 * MyCardBrowseHistory instead of the WebView's own history. The presenter configures the WebView
 * so that finished pages come back through onPageLoaded, which appends the URL to the history, and
 * JavaScript calls come back through setPageTitle and openScanner. Going back pops the history and
 * loads the previous URL, setting lockHistoryItems so that this load is not appended again; the
 * next onPageLoaded clears the lock. A refreshUserSettings signal from the shared MainViewModel
 * reloads the start page, and scanned QR codes load only if their host is on the allowed domain
 * list.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigMyCardSettings;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMyCardView;
import de.fenrevia.funke_newsapp.databinding.FragmentMycardBinding;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.CookieHelper;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import timber.log.Timber;

public class MyCardFragment extends BaseFragment
        implements LifecycleOwner, View.OnClickListener, MyCardView, IWebView, MyCardJSView {

    public static final String TAG = "MyCardFragment";
    /**
     * Argument key for the start URL passed through newInstance.
     */
    private static final String INITIAL_URL = "initialUrl";
    /**
     * Start URL from the arguments; an empty value means the configured initial URL is used
     * instead.
     */
    String initialUrl = "";
    private FragmentMycardBinding mBinding;
    private MyCardPresenter mPresenter;
    private ProgressBar mProgressBar;
    private FirebaseConfigMyCardSettings cardConfigSettings;
    private FirebaseStyleMyCardView cardStyle;
    private MyCardBrowseHistory myCardBrowseHistory;
    /**
     * True between a back navigation's loadUrl and the next onPageLoaded, so the page reached by
     * going back is not pushed again; it also ignores further back taps until that page finishes.
     */
    private boolean lockHistoryItems;

    public static MyCardFragment newInstance(String initialUrl) {
        MyCardFragment myCardFragment = new MyCardFragment();
        Bundle bundle = new Bundle();
        // Null is stored as "", so later checks on the argument only need isEmpty.
        bundle.putString(INITIAL_URL, initialUrl != null ? initialUrl : "");
        myCardFragment.setArguments(bundle);
        return myCardFragment;
    }

    private void refreshAndLoadStartPage() {
        CookieHelper.getInstance().adjustCookies();

        // Try to load the initial url coming as parameter
        String initialUrl = (!this.initialUrl.isEmpty()) ? this.initialUrl : "";

        // Try to load my-card settings initial URL from config
        if (initialUrl.isEmpty()) {
            if (cardConfigSettings != null) {
                cardConfigSettings.getInitalUrl();
                initialUrl = cardConfigSettings.getInitalUrl();
            }
        }

        // If URL is still empty then nothing to load
        if (!initialUrl.isEmpty()) {
            Timber.d("refreshing initial page %s", initialUrl);

            // Reset the history and load the initial page
            myCardBrowseHistory.clearHistory();
            // Clearing before the load means the start page, once finished, becomes the only
            // history entry and the back arrow hides.
            loadUrl(initialUrl);
        }
    }

    private void setStyle() {
        if (cardStyle != null) {

            if (cardStyle.navigationBarBackgroundColor != null) {
                mBinding.navigationHeaderContainer.setBackgroundColor(LayoutUtils.parseColor(cardStyle.navigationBarBackgroundColor));
            }

            if (cardStyle.navigationBarIconColor != null) {
                mBinding.navigationBackClickArea.setColorFilter(LayoutUtils.parseColor(cardStyle.navigationBarIconColor), PorterDuff.Mode.SRC_IN);
            }

            if (cardStyle.title != null) {
                ConfigUtils.setFirebaseItemStyle(mBinding.navigationHeaderText, cardStyle.title);
            }
        }
    }

    /**
     * Static so it can be called without a fragment instance; it shows nothing when the config has
     * no card settings, and the single OK button only dismisses the dialog.
     */
    public static void showAlertOnWrongQrCode(Context context) {
        FirebaseConfigMyCardSettings cardConfigSettings =
                App.getFirebaseDataHolder().config.myCardSettings;
        if (cardConfigSettings != null) {
            String desc = cardConfigSettings.getWrongQrErrorAlertDescription();
            String title = cardConfigSettings.getWrongQrErrorAlertTitle();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(desc).setTitle(title).setCancelable(true).setPositiveButton("OK", (dialog, id) -> dialog.cancel());
            AlertDialog alert11 = dialogBuilder.create();
            alert11.show();
        }
    }

    /**
     * Back is offered only with at least two entries, matching removeLastItem, which refuses to
     * pop the last one; INVISIBLE instead of GONE keeps the arrow's space in the header.
     */
    private void updateNavigationBackButtonVisibility() {
        if (myCardBrowseHistory.getItemsCount() > 1) {
            mBinding.navigationBackClickArea.setVisibility(View.VISIBLE);
        } else {
            mBinding.navigationBackClickArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With history [a, b, c], c is popped and b is loaded while the lock stays set; when b
     * finishes, onPageLoaded skips adding it and releases the lock, leaving [a, b]. If nothing can
     * be popped or the target is empty, the lock is released at once, because no page load will
     * clear it.
     */
    @Override
    public void backButtonClicked() {
        if (lockHistoryItems) {
            Timber.d("Can't remove an item as history items are locked");
            return;
        }
        lockHistoryItems = true;
        if (myCardBrowseHistory.removeLastItem()) {
            String url = myCardBrowseHistory.getLastItem();
            if (url != null && !url.isEmpty()) {
                loadUrl(url);
            } else {
                lockHistoryItems = false;
            }
        } else {
            lockHistoryItems = false;
        }
        // Visibility follows the popped history immediately, not the finished load.
        updateNavigationBackButtonVisibility();
    }

    public void backButtonPressed() {
        Timber.d("MyCardFragment back Button Pressed");
        // Same path as a tap on the header arrow, including the lock check.
        backButtonClicked();
    }

    @Override
    public void loadUrl(String url) {
        mBinding.mycardWebview.loadUrl(url);
    }

    @Override
    public void loadUrlInModal(String url, boolean allowsSwipingThrough) {
    }

    public void myCardTabClicked() {
        Timber.d("MyCardFragment is already opened");
    }

    @Override
    public void onClick(View view) {
        // The presenter reacts only to the back-arrow id and calls backButtonClicked on this
        // fragment.
        mPresenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_mycard, container, false);
        // Scoped to the activity, so the presenter shares MainViewModel with other screens;
        // openScanner posts to it.
        mPresenter = new MyCardPresenter(new ViewModelProvider(requireActivity()).get(MainViewModel.class));

        mProgressBar = mBinding.progressLayout.findViewById(R.id.progressbar);
        // Returning true consumes touches that reach the root, so they do not pass through to
        // views beneath it.
        mBinding.getRoot().setOnTouchListener((v, event) -> true);
        cardConfigSettings = App.getFirebaseDataHolder().config.myCardSettings;
        cardStyle = App.getFirebaseDataHolder().style.myCardView;

        // A fresh history for each created view, which reads the allowed domains from config now.
        myCardBrowseHistory = new MyCardBrowseHistory();

        lockHistoryItems = false;
        return mBinding.getRoot();
    }

    @Override
    public void onPageLoaded(String url) {
        // Unlocked, the URL is offered to the history, which skips disallowed hosts and repeats,
        // so back never returns to a page outside the allowed domains. Locked, the page came from
        // a back navigation and is already the last entry. In both cases the lock is released.
        Timber.d("onPageLoaded caleld %s", url);
        if (!lockHistoryItems) {
            myCardBrowseHistory.addItem(url);
            updateNavigationBackButtonVisibility();
        } else {
            Timber.d("Item can't be added in the history as the history Items were locked.");
        }
        lockHistoryItems = false;
    }

    @Override
    public void onPause() {
        // The listener is removed while paused and restored in onResume, so arrow taps are ignored
        // outside the foreground.
        mBinding.navigationBackClickArea.setOnClickListener(null);
        super.onPause();
    }

    public void onQrCodeScanned(String qrCode) {
        Timber.d("onQrCodeScanned %s", qrCode);
        // Empty scans are ignored; other codes pass the same domain check as history entries
        // before they are loaded.
        if (!qrCode.isEmpty()) {
            // Load QR Code link if its valid otherwise show Alert for wrong qr code link.
            if (myCardBrowseHistory.isValidUrl(qrCode)) {
                loadUrl(qrCode);
            } else {
                showAlertOnWrongQrCode(getContext());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("MyCardScreen");
        mBinding.navigationBackClickArea.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mView must be set before onClick reaches the presenter, which uses it without a null
        // check.
        mPresenter.attach(this);
    }

    @Override
    public void onStop() {
        mPresenter.detach();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setStyle();
        updateNavigationBackButtonVisibility();
        // Progress starts hidden until the client reports a page start.
        webViewClientHideProgress();
        // Must run before the first loadUrl below, so the first page's events reach onPageLoaded
        // and the JavaScript bridge exists.
        mPresenter.setUpWebView(mBinding.mycardWebview, this, this);
        MainViewModel viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        viewModel.refreshUserSettings.observe(getViewLifecycleOwner(), value -> {
            try {
                // Open the start page only if webView has loaded some page i.e its for refresh, not in launch
                if (myCardBrowseHistory.getItemsCount() > 0) {
                    refreshAndLoadStartPage();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Kept in the field so refreshAndLoadStartPage can reuse the passed URL later.
            initialUrl = arguments.getString(INITIAL_URL);
        }
        if (initialUrl == null || initialUrl.isEmpty()) {
            // Falls back to the configured start URL when no URL was passed.
            loadUrl(cardConfigSettings.getInitalUrl());
        } else {
            loadUrl(initialUrl);
        }
    }

    @Override
    public void openHome() {

    }

    @Override
    public void openScanner() {
        mPresenter.openScanner();
    }

    @Override
    public void setPageTitle(String title) {
        // Methods called from JavaScript do not run on the main thread, so the view update is
        // posted to the UI handler.
        BaseFragment.Companion.getUiHandler().post(() -> mBinding.navigationHeaderText.setText(title));
    }

    @Override
    public void webViewClientHideProgress() {
        // mProgressBar is assigned in onCreateView; the check covers calls made before that.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewClientShowProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
