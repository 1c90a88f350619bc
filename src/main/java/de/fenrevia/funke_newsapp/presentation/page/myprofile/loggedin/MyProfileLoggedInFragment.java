/*
 * Hosts the logged-in profile screen as the passive view of MyProfileLoggedInPresenter. The user
 * name and abo flag travel through the fragment arguments into the presenter, which also gets the
 * activity-scoped MainViewModel. The presenter is attached in onStart, where it loads and calls
 * draw, and detached in onStop, so every start reloads the screen. Row clicks come back here
 * because the fragment is the adapter's click listener. They are forwarded as Clickable objects,
 * and the presenter answers through navigateToWebsite, sendEmail or dialPhoneNumber.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class MyProfileLoggedInFragment extends BaseFragment
        implements MyProfileLoggedInView, View.OnClickListener {

    public static final String TAG = "MyProfileLoggedInFragment";

    private RecyclerView recyclerView;
    private TextView myProfileHeadline;
    private TextView myProfileBadge;
    private LinearLayout myProfileHeaderContainer;

    private MyProfileLoggedInPresenter presenter;
    private MyProfileLoggedInRecyclerAdapter adapter;

    private static final String USER_NAME = "userName";
    private static final String USER_HAS_ABO = "userHasAbo";

    /**
     * The values go into the argument Bundle so they survive fragment recreation; onCreate reads
     * them back under the same keys.
     */
    public static MyProfileLoggedInFragment newInstance(String userName, boolean userHasWebAbo) {
        MyProfileLoggedInFragment myProfileLoggedInFragment = new MyProfileLoggedInFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        args.putBoolean(USER_HAS_ABO, userHasWebAbo);
        myProfileLoggedInFragment.setArguments(args);
        return myProfileLoggedInFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // Scoping to the activity gives this fragment the same MainViewModel instance the activity
        // holds, so changes the presenter makes on logout are visible outside this screen.
        MainViewModel mainViewModel =
                new ViewModelProvider(getActivity()).get(MainViewModel.class);
        // The stored user name is passed as the presenter's initial welcome text; load replaces it
        // from the configuration whenever a current user exists.
        presenter =
                new MyProfileLoggedInPresenter(
                        mainViewModel,
                        getArguments().getString(USER_NAME),
                        getArguments().getBoolean(USER_HAS_ABO),
                        configurationManager.getUserInAppPurchaseTitles());
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myprofile_logged_in, container, false);
        recyclerView = view.findViewById(R.id.my_profile_recyclerview);
        myProfileHeadline = view.findViewById(R.id.my_profile_headline);
        myProfileBadge = view.findViewById(R.id.my_profile_badge);
        myProfileHeaderContainer = view.findViewById(R.id.my_profile_logged_in_container);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching runs the presenter's load, which calls draw right away when a user is logged
        // in, so the views found in onCreateView must already exist.
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("MyProfileLoggedInScreen");
    }

    @Override
    public void onStop() {
        // Detaching disposes pending work such as the logout data clearing, so its callbacks do
        // not run after the screen has stopped.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(MyProfileLoggedInViewModel myProfileLoggedInViewModel) {
        // The adapter is created lazily on the first draw; later draws reuse it and only replace
        // its data.
        if (recyclerView.getAdapter() == null) {
            initList();
        }

        setStyles(myProfileLoggedInViewModel);
        // This call must follow initList on the first draw, because the adapter holds no list
        // until setData and getItemCount reads it.
        adapter.setData(
                myProfileLoggedInViewModel.myProfileListItems,
                myProfileLoggedInViewModel.firebaseStyleUserAccount);
    }

    @Override
    public void navigateToWebsite(String url, String title) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // The title parameter is not passed on; the web fragment always gets an empty title
            // plus the url.
            bundle.putString("title", "");
            bundle.putString("url", url);
            WebRessortFragment webRessortFragment = new WebRessortFragment();
            webRessortFragment.setArguments(bundle);
            naActivity().openFragmentBottomInBottomOut(webRessortFragment);
        }
    }

    @Override
    public void sendEmail(String email, String subject, String message) {
        // The cast requires the host activity to be a BaseActivity, which provides the email
        // client helper.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).openEmailClient(email, subject, message);
        }
    }

    @Override
    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in. The string is parsed
        // unchanged, so it must already carry a scheme such as tel: for the dialer to read it.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber)));
    }

    private void setStyles(MyProfileLoggedInViewModel data) {
        myProfileHeaderContainer.setBackgroundColor(
                LayoutUtils.parseColor(data.firebaseStyleUserAccount.headlineBackgroundColor));

        myProfileHeadline.setText(data.welcomeText);
        ConfigUtils.setFirebaseItemStyle(
                myProfileHeadline, data.firebaseStyleUserAccount.headline);

        myProfileBadge.setText(data.badgeText);
        ConfigUtils.setFirebaseItemStyle(
                myProfileBadge, data.firebaseStyleUserAccount.firebaseStyleBadge.title);
    }

    private void initList() {
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        adapter = new MyProfileLoggedInRecyclerAdapter(this, getResources());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // The tag is the target, url and title string built by the adapter. Wrapping it with the
        // view id lets the presenter tell option rows from other clicks.
        Clickable clickable = new Clickable(view.getId(), view.getTag());
        presenter.onClick(clickable);
    }
}
