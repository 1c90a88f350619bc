/*
 * Hosts a swipeable pager of article and paywall pages under a header bar with back, share,
 * font-size and bookmark actions, and hands most decisions to an ArticlePagerPresenter built in
 * onCreate from the fragment arguments. The presenter is attached in onStart and detached in
 * onStop. Also in onStart, addObservers applies remote style, font and sharing configuration and
 * reports the current user to the presenter. The overriding view methods, chiefly draw and
 * updateArticleCounter, fill the adapter and refresh the counter and bookmark icon. Header click
 * listeners exist only between onResume and onPause, and losing connectivity blocks swiping.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.PushNotificationData;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.animations.AnimationController;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.funke_newsapp.data.app.model.resortpager.ResortPager;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerPushData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.articlepager.ArticlePagerViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticlePresenter;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConnectionLiveData;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.funke_newsapp.util.AppRate;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.SnackbarHelper;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import timber.log.Timber;

/**
 * Fragment to show an Article View group.
 */

public class ArticlePagerFragment extends BaseFragment implements ArticlePagerView, View.OnClickListener {

    /**
     * Keys of the arguments bundle read in onCreate and getRessorts; ARTICLE_POSITION is the start
     * page index handed to the presenter.
     */
    public final static String ARTICLE_POSITION = "articlePosition";
    public final static String RESORT_ID = "ressortId";
    public final static String RESORTS_LIST = "resort_list";
    public final static String PAYWALL_DISABLED = "paywallDisabled";
    /**
     * Only the key's presence is checked, through containsKey, so the stored value plays no part.
     */
    public final static String SEARCH_ID = "searchId"; // if the key is present, the pager was opened from search
    /**
     * Literal placeholders that shareUrl looks for in the configured sharing texts before it runs
     * the regex replacement.
     */
    private static final String SHARING_TEXT_PLACEHOLDER_TITLE = "[title]";
    private static final String SHARING_TEXT_PLACEHOLDER_URL = "[url]";
    /**
     * Id of the article whose bookmark icon was last set. It starts empty, so the first real id
     * always differs from it, and it lets updateArticleBookMarkSymbol skip repeat lookups for the
     * same article.
     */
    private String currentlyDisplayedArticleId = "";
    private ArticlePagerPresenter presenter;
    private ArticlePagerViewGroup articleViewGroup;
    private ArticlePagerAdapter viewPagerAdapter;
    private RelativeLayout articleHeaderContainer;
    private RelativeLayout backClickArea;
    private RelativeLayout shareClickArea;
    private RelativeLayout fontChangeClickArea;
    private RelativeLayout bookmarkChangeClickArea;
    private ImageView backButton;
    private TextView articleCounter;
    /**
     * Swipe state restored when the connection returns; nothing in this class changes it, so
     * reconnecting always re-enables swiping.
     */
    private boolean swipeEnabled = true;
    /**
     * Sharing texts copied from remote configuration in addObservers; they stay null when no
     * sharing texts are configured, and shareUrl then shares nothing.
     */
    private String subjectLine;
    private String shortText;
    private String shareLongText;
    private boolean useLongTextToShare;
    /**
     * Title of the article to share, set by shareArticleUrl right before it calls shareUrl, which
     * rejects a null title.
     */
    private String title;
    private ImageView ivBookmarkArticle;
    private ConfigurationManager configurationManager;

    /**
     * Runs from onStart after the presenter is attached, so every start re-reads purchase state,
     * styles, spinner and font configuration and sharing texts before resolving the current user.
     * It also assigns configurationManager, which refreshContent and setupForCurrentUser rely on
     * later.
     */
    private void addObservers() {
        configurationManager = ConfigurationManager.getInstance();
        //Set userAppAboStatus: this is only the appinternal "purchased" or "not purchased" named flag, used for paywall and remove non premium articles
        presenter.setUserAppAboStatus(configurationManager.getUserHasInAppPurchase());
        // firebase configs
        setStyles(ConfigurationManager.getArticleStylesConfig());
        presenter.setSpinnerActive(App.getFirebaseDataHolder().config.articleLoadingSpinnerConfig);
        setupFontSizeManagement(App.getFirebaseDataHolder().config.articleFontManage);

        ConfigurationManager.SharingTextConfiguration sharingConfigData = configurationManager.createTextConfiguration();
        // sharing
        if (sharingConfigData.getConfigSharingTexts() != null) {
            subjectLine = sharingConfigData.getConfigSharingTexts().getSubjectLine();
            shortText = sharingConfigData.getConfigSharingTexts().getShortText();
            shareLongText = sharingConfigData.getConfigSharingTexts().getLongText();
            useLongTextToShare = sharingConfigData.getConfigSharingTexts().getShareWithLongText();
        }
        // Called last because it reads configurationManager, which is assigned at the top of this
        // method.
        setupForCurrentUser();
    }

    /**
     * Tints the given image with the tooltip close-icon colour from the remote style. A missing
     * data holder or an empty colour leaves the tint unchanged, and any exception, such as
     * Color.parseColor rejecting the string, is caught and only printed.
     */
    private void applyToolTipTint(ImageView imageView) {
        try {
            String closeIconColor = null;
            FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();
            if (dataHolder != null) {
                closeIconColor = dataHolder.style.tooltip.closeIconColor;
            }

            if (closeIconColor != null && !closeIconColor.isEmpty()) {
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(Color.parseColor(closeIconColor)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /***
     * This method fetches the information for this page from the bundle and returns it as a list of Ressort.
     *
     */
    private List<Ressort> getRessorts() {

        // Returns null both when arguments are absent and when the list string is empty, so the
        // presenter gets null rather than an empty list. Otherwise the JSON array is read with
        // Gson, which throws on malformed JSON, and copied into a mutable LinkedList.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        String resort_string = bundle.getString(RESORTS_LIST, "");
        if (resort_string.isEmpty()) {
            return null;
        }

        Gson gson = new Gson();
        Ressort[] array = gson.fromJson(resort_string, Ressort[].class);
        List<Ressort> list = new LinkedList<>();
        Collections.addAll(list, array);
        return list;
    }

    /**
     * Builds a new adapter on the child fragment manager each time draw runs, so the pages belong
     * to this fragment, and registers the presenter as page-change listener. reloadBookmarkStatus
     * runs last because it needs the new adapter and the pager's current item.
     */
    private void initViewPager(ArticlePagerViewModel articlePagerViewModel) {
        viewPagerAdapter = new ArticlePagerAdapter(getChildFragmentManager(), presenter);
        articleViewGroup.setPageMargin(0);
        viewPagerAdapter.setData(articlePagerViewModel.resortPagerList);
        articleViewGroup.setAdapter(viewPagerAdapter);
        articleViewGroup.setOnPageChangeListener(presenter);
        reloadBookmarkStatus();
    }

    /**
     * Without a style config the header keeps its layout defaults.
     */
    private void setStyles(ConfigurationManager.ArticleStylesConfig configData) {
        if (configData == null) {
            return;
        }

        // header bar background
        articleHeaderContainer.setBackgroundColor(LayoutUtils.parseColor(configData.getNavigationBarBackgroundColor()));

        // set navigation bar title, i.e. article counter
        ConfigUtils.setFirebaseItemStyle(articleCounter, configData.getTitleStyle());
    }

    /**
     * The presenter keeps this config, and onArticleUrl later reads its featureEnabled flag to
     * decide whether the font button shows.
     */
    private void setupFontSizeManagement(FirebaseConfigArticleFont firebaseConfigArticleFont) {
        presenter.firebaseConfigArticleFont = firebaseConfigArticleFont;
    }

    /**
     * Reports the logged-in user to the presenter, or that nobody is logged in, and returns
     * silently when the data module or user repository is missing. The subscription checks only
     * log which kind of subscription exists; they do not change what the presenter receives. Runs
     * on every start and whenever MainViewModel signals a user settings refresh.
     */
    private void setupForCurrentUser() {

        DataModule dataModule = App.getComponent().getDataModule();
        if (dataModule == null) {
            return;
        }

        UserRepository userRepository = dataModule.getUserRepository();
        if (userRepository == null) {
            return;
        }
        User user = userRepository.getCurrentUser();
        if (user != null) {
            if (user.isSubscribed || configurationManager.getUserHasInAppPurchase()) {
                if (user.isSubscribed && configurationManager.getUserHasInAppPurchase()) {
                    Timber.d("User has web & inApp subscription");
                } else if (user.isSubscribed) {
                    Timber.d("User has a web subscription");
                } else {
                    Timber.d("User has inApp subscription");

                }
            }
            presenter.handleUserLoggedIn(user, true);
        } else {
            presenter.handleUserNotLoggedIn();
        }
    }

    /**
     * Sends plain text through the system chooser so the user picks the target app; the subject is
     * null when no sharing texts were loaded.
     */
    private void shareContent(String subject, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(intent, getString(R.string.share_article_title)));
    }

    /**
     * Finds the id and url of the article on the visible page and shows the bookmark icon, filled
     * or empty by bookmark state, only when both are known. The page type picks the source: normal
     * pages read the adapter card at currentItemPos, paywall pages their own card or else the push
     * card, and push pages the push card. updateArticleCounter passes its one-based position minus
     * one, so counter 3 reads index 2.
     */
    private void updateArticleBookMarkSymbol(int currentItemPos) {
        // With bookmarks disabled the icon is left as it is.
        if (!BookmarksPresenter.Companion.isBookMarkEnabled()) {
            return;
        }

        if (viewPagerAdapter == null)
            return;

        int actualPosition = articleViewGroup.getCurrentItem();
        ResortPager resortPager = viewPagerAdapter.getRessortPager(actualPosition);
        if (resortPager != null) {
            ResortPagerData resortPagerData = resortPager.getResortPagerData();
            PaywallTeaserData paywallTeaserData = resortPager.getPaywallData();
            ResortPagerPushData pushData = resortPager.getResortPagerPushData();

            String articleId = null;
            String articleUrl = null;
            if (resortPagerData != null) {
                ArticleCard ac = viewPagerAdapter.getArticleCard(currentItemPos);
                if (ac != null) {
                    articleId = ac.articleId;
                    articleUrl = ac.articleUrl;
                }
            } else {
                if (paywallTeaserData != null) {
                    if (paywallTeaserData.articleCard != null && paywallTeaserData.articleCard.articleId != null) {
                        articleId = paywallTeaserData.articleCard.articleId;
                        articleUrl = paywallTeaserData.articleCard.articleUrl;
                    } else if (resortPager.getPushNotificationData() != null) {
                        if (resortPager.getPushNotificationData().getArticleCard() != null) {
                            articleId = resortPager.getPushNotificationData().getArticleCard().articleId;
                            articleUrl = resortPager.getPushNotificationData().getArticleCard().articleUrl;
                        }
                    }
                } else if (pushData != null) {
                    if (pushData.articleCard != null) {
                        articleId = pushData.articleCard.articleId;
                        articleUrl = pushData.articleCard.articleUrl;
                    }
                }
            }

            // Bookmark symbol is shown only when article id and url are known
            if (articleId != null && articleUrl != null) {
                // An empty id leaves the icon as it is rather than hiding it.
                if (!articleId.isEmpty()) {
                    // Skips the bookmark lookup when the same article comes up again, for example
                    // on repeated counter updates.
                    if (!currentlyDisplayedArticleId.equals(articleId)) {
                        ivBookmarkArticle.setVisibility(View.VISIBLE);
                        Timber.d("Article id is %s", articleId);
                        currentlyDisplayedArticleId = articleId;
                        boolean isBookmarked = BookmarksPresenter.Companion.isArticleBookmarked(articleId, articleUrl);
                        ivBookmarkArticle.setImageResource(isBookmarked ? R.drawable.icon_bookmark_filled : R.drawable.icon_bookmark);
                    }
                }
            } else {
                // Hidden whenever either value is missing, for example on a page that carries no
                // card.
                ivBookmarkArticle.setVisibility(View.GONE);
            }
        }
    }

    private String updateShareUrl(String url) {
        if (null != url) {
            url = url.replace("http://", "https://");
            url = ArticlePresenter.replaceArticleShareUrl(url);
        }
        return url;
    }

    /**
     * Resolves the card and ressort id of the current page and passes them to the presenter.
     * Normal pages use their own data. Paywall pages use their card, or fall back to the push card
     * with a random UUID as ressort id so the non-empty check below accepts it. If the result
     * lacks an id or ressort id, the page's push data is used instead; with neither, nothing
     * happens.
     */
    @Override
    public void bookmarkArticle() {
        if (viewPagerAdapter == null)
            return;

        int actualPosition = articleViewGroup.getCurrentItem();
        ResortPager resortPager = viewPagerAdapter.getRessortPager(actualPosition);

        if (resortPager != null) {
            ResortPagerPushData pushData = resortPager.getResortPagerPushData();
            ArticleCard articleCard = null;
            String ressortId = "";
            if (resortPager.getResortPagerData() != null) {
                articleCard = resortPager.getResortPagerData().getArticleCard();
                ressortId = resortPager.getResortPagerData().getResortId();
            } else if (resortPager.getPaywallData() != null) {
                articleCard = resortPager.getPaywallData().articleCard;
                ressortId = resortPager.getPaywallData().ressortId;
                if (articleCard == null) {
                    if (resortPager.getPushNotificationData() != null) {
                        if (resortPager.getPushNotificationData().getArticleCard() != null) {
                            articleCard = resortPager.getPushNotificationData().getArticleCard();
                            ressortId = UUID.randomUUID().toString();
                        }
                    }
                }
            }

            if (articleCard != null && articleCard.articleId != null && !articleCard.articleId.isEmpty() && ressortId != null && !ressortId.isEmpty()) {
                presenter.handleBookmarkAction(articleCard, ressortId);
            } else if (pushData != null && pushData.articleCard != null) {
                presenter.handleBookmarkAction(pushData.articleCard, pushData.ressortId);
            }
        }
    }

    /**
     * Opens the font management fragment through the hosting activity's bottom-in transition, with
     * an empty argument bundle.
     */
    @Override
    public void changeFontForArticle(int viewPagerPos) {
        Bundle bundle = new Bundle();
        ArticleFontManageFragment articleFontManage = new ArticleFontManageFragment();
        articleFontManage.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(articleFontManage);
    }

    /**
     * Closing goes through the activity's back handling, so it behaves like the back key; nothing
     * happens once the fragment is detached.
     */
    @Override
    public void close() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void closeTooltip() {

    }

    /**
     * Called with the pages to show. It rebuilds the adapter through initViewPager, jumps to the
     * stored start position and shows the counter one-based, so articlePosition 0 shows 1 / N.
     * With a null or empty list only the adapter is set, and the counter stays untouched.
     */
    @Override
    public void draw(ArticlePagerViewModel articlePagerViewModel) {
        initViewPager(articlePagerViewModel);
        // The number of neighbouring pages kept alive comes from the build flavor's configuration.
        articleViewGroup.setOffscreenPageLimit(FlavorConfigurator.Companion.configuration().articlePagerOffscreenPageLimit());
        viewPagerAdapter.setData(articlePagerViewModel.resortPagerList);

        if (articlePagerViewModel.resortPagerList != null && !articlePagerViewModel.resortPagerList.isEmpty()){
            int index = articlePagerViewModel.articlePosition;

            articleViewGroup.setCurrentItem(index);
            viewPagerAdapter.notifyDataSetChanged();

            updateArticleCounter(index + 1);
            Timber.d("%s setCurrentItem", index);
        }
    }

    /**
     * Delegates to the adapter, so it needs draw to have run first; viewPagerAdapter is null until
     * then.
     */
    public void enrichBookmarkData(ArticleCard articleCard) {
        viewPagerAdapter.enrichArticleData(articleCard);
    }

    public ArticlePagerAdapter getAdapter() {
        return viewPagerAdapter;
    }

    /**
     * Returns the card at adapter index 0 regardless of the visible page, and like the other
     * adapter accessors it needs draw to have run.
     */
    public ArticleCard getArticleCard(){
        return viewPagerAdapter.getArticleCard(0);
    }

    /**
     * Valid only while the presenter exists, from onCreate with arguments until onDestroyView
     * clears it.
     */
    public int getUserStatusTrackingCookieValue(){
        return presenter.userStatusTrackingCookieValue;
    }

    /**
     * Shows the share button. The font button shows only if the font config is present and
     * enabled, and the bookmark button only if bookmark settings exist and are enabled. With no
     * font config the font button keeps its current visibility, which onCreateView sets to GONE.
     */
    public void onArticleUrl(){
            AnimationController.INSTANCE.fadeInAndShow(shareClickArea);
            if(presenter.firebaseConfigArticleFont != null){
                fontChangeClickArea.setVisibility(presenter.firebaseConfigArticleFont.featureEnabled ? View.VISIBLE : View.GONE);
            }
            FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
            boolean bookmarkChangeClickAreaEnabled = (bookmarkSettings != null) && (bookmarkSettings.getEnabled());
            if(bookmarkChangeClickAreaEnabled){
                AnimationController.INSTANCE.fadeInAndShow(bookmarkChangeClickArea);
            }else{
                AnimationController.INSTANCE.fadeOutAndHide(bookmarkChangeClickArea);
            }

    }

    @Override
    public void onBookmarkMaxSizeReachedError(String bookmarkMaxSizeErrorMsg) {
        // A null or empty message shows no snackbar.
        if ((null != bookmarkMaxSizeErrorMsg) && !bookmarkMaxSizeErrorMsg.isEmpty()) {
            SnackbarHelper.Companion.showMessage(getView().getRootView(), false, bookmarkMaxSizeErrorMsg, false);
        }
    }

    /**
     * With showSymbol false nothing on screen changes, which is how reloadBookmarkStatus treats
     * pages without a real article. Otherwise the icon is swapped and a snackbar confirms the new
     * state; requireView throws when the view is gone, and that exception is caught and printed.
     */
    @Override
    public void onBookmarkStatusChanged(boolean isBookMarked, boolean showSymbol) {
        if (showSymbol) {
            ivBookmarkArticle.setImageResource(isBookMarked ? R.drawable.icon_bookmark_filled : R.drawable.icon_bookmark);
            try {
                SnackbarHelper.Companion.showMessage(requireView().getRootView(), isBookMarked, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the view id and tag in a Clickable and lets the presenter decide the action; after
     * onDestroyView the presenter is null and clicks are ignored.
     */
    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.onClick(new Clickable(view.getId(), view.getTag()));
        }
    }

    /**
     * Arguments are required: without them no presenter is created, yet onStart and onStop use it
     * directly. With arguments, the presenter receives every paging input at once. MainViewModel
     * is scoped to the activity, so a settings refresh raised elsewhere in the activity re-runs
     * setupForCurrentUser here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        // Push payload; null when the bundle has no such entry, that is, when the pager was not
        // opened from a notification.
        PushNotificationData pushData = bundle.getParcelable("pushNotificationData");


        // all being set in here
        presenter = new ArticlePagerPresenter(App.getComponent().getDataModule().getTrackingRepository(), App.getComponent().getDataModule().getSharedPreferencesModule(),
                bundle.getString(RESORT_ID), bundle.getInt(ARTICLE_POSITION), pushData, getRessorts(), bundle.containsKey(SEARCH_ID), bundle.getBoolean(PAYWALL_DISABLED));

        MainViewModel mainViewModel = new ViewModelProvider(this.requireActivity()).get(MainViewModel.class);
        // Observed with the fragment as owner, so the observer follows the fragment's lifecycle
        // rather than its view's; exceptions are printed so a refresh cannot crash the pager.
        mainViewModel.getRefreshUserSettings().observe(this, aVoid -> {
            try {
                setupForCurrentUser();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        });

    }

    /**
     * Only binds views. The font button starts GONE until onArticleUrl decides, and click
     * listeners are added in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_pager, container, false);
        articleViewGroup = view.findViewById(R.id.article_viewpager);
        articleCounter = view.findViewById(R.id.article_counter);
        articleHeaderContainer = view.findViewById(R.id.article_header_container);
        backClickArea = view.findViewById(R.id.back_click_area);
        backButton = view.findViewById(R.id.backButton);
        shareClickArea = view.findViewById(R.id.share_click_area);
        fontChangeClickArea = view.findViewById(R.id.font_change_click_area);
        bookmarkChangeClickArea = view.findViewById(R.id.btn_bookmark_article);
        ivBookmarkArticle = view.findViewById(R.id.iv_bookmark_article);
        fontChangeClickArea.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        // After this, presenter checks such as the one in onClick turn later callbacks into
        // no-ops.
        presenter = null;
        Timber.d("%s onDestroyView", this);
        super.onDestroyView();
    }

    /**
     * Hides the counter and all header actions for pages that are not articles. onArticleUrl does
     * not bring the counter back; updateArticleCounter makes it visible again one second later
     * when it is not visible.
     */
    public void onNonArticleUrl(){
        AnimationController.INSTANCE.fadeOutAndHide(articleCounter);
        AnimationController.INSTANCE.fadeOutAndHide(shareClickArea);
        AnimationController.INSTANCE.fadeOutAndHide(fontChangeClickArea);
        AnimationController.INSTANCE.fadeOutAndHide(bookmarkChangeClickArea);
    }

    /**
     * Removes the header listeners so no action fires while paused, and notifies AppRate that an
     * article was read.
     */
    @Override
    public void onPause() {

        this.backClickArea.setOnClickListener(null);
        this.shareClickArea.setOnClickListener(null);
        this.fontChangeClickArea.setOnClickListener(null);
        this.bookmarkChangeClickArea.setOnClickListener(null);

        AppRate.setArticleRead();
        super.onPause();
        Timber.d("%s onPause", this);
    }

    /**
     * Tracks the screen view on every resume and re-adds the header listeners that onPause
     * removed.
     */
    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.trackScreenView("ArticlePagerScreen");

        this.backClickArea.setOnClickListener(this);
        this.shareClickArea.setOnClickListener(this);
        this.fontChangeClickArea.setOnClickListener(this);
        this.bookmarkChangeClickArea.setOnClickListener(this);

        Timber.d("%s onResume", this);
    }

    /**
     * The presenter is attached before addObservers because that method calls presenter setters
     * immediately.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        addObservers();
        Timber.d("%s onStart", this);
    }

    @Override
    public void onStop() {
        // Detached before super.onStop so the presenter no longer drives a stopped view; onStart
        // re-attaches it.
        presenter.detach();
        super.onStop();
        Timber.d("%s onStop", this);
    }

    /**
     * Observes connectivity with the view lifecycle owner, so the observer ends with the view.
     * Online, it hides the activity's snackbar and restores swiping; offline, it blocks swiping
     * and asks the host to open the no-connection screen. A null model is ignored.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.observeJsBridgeEvents();
        // react to connectivity changes
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(App.getApplication().getApplicationContext());
        connectionLiveData.observe(this.getViewLifecycleOwner(), connectionModel -> {
            if (connectionModel != null) {
                if (connectionModel.getIsConnected()) {
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).hideSnackBar();
                    }
                    this.articleViewGroup.setSwipeEnabled(this.swipeEnabled);
                } else {
                    // This cast assumes the host is MainActivity whenever it is offline. A
                    // different host would throw ClassCastException.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    this.articleViewGroup.setSwipeEnabled(false);
                    if (mainActivity != null) {
                        mainActivity.openNoConnectionFragment("main_fragment");
                    }
                }
            }
        });
    }

    private void observeJsBridgeEvents() {
        // nothing yet
    }

    /**
     * Re-reads the in-app purchase state for the presenter; it relies on configurationManager from
     * addObservers, so it must come after onStart.
     */
    @Override
    public void refreshContent() {
        super.refreshContent();
        presenter.setUserAppAboStatus(configurationManager.getUserHasInAppPurchase());
    }

    /**
     * Asks the presenter for the bookmark state of the current page. Normal pages pass their
     * card's id and url, and their card is read without a null check. Paywall pages pass theirs
     * only if the card has an id. All other pages call onBookmarkStatusChanged(false, false),
     * which changes nothing on screen. It runs from initViewPager, so the adapter exists by then.
     */
    @Override
    public void reloadBookmarkStatus(){
        int actualPosition = articleViewGroup.getCurrentItem();
        ResortPager resortPager = viewPagerAdapter.getRessortPager(actualPosition);
        if (resortPager != null) {
            ResortPagerData resortPagerData = resortPager.getResortPagerData();
            PaywallTeaserData paywallTeaserData = resortPager.getPaywallData();
            if (resortPagerData != null) {
                ArticleCard ac = resortPagerData.getArticleCard();
                String articleId = ac.articleId;
                String articleUrl = ac.articleUrl;
                presenter.reloadBookmarkStatus(articleId, articleUrl);
            } else {
                if (null != paywallTeaserData) {
                    // Bookmark should be reloaded only for real articles
                    if (paywallTeaserData.articleCard != null && paywallTeaserData.articleCard.articleId != null) {
                        presenter.reloadBookmarkStatus(paywallTeaserData.articleCard.articleId, paywallTeaserData.articleCard.articleUrl);
                    } else {
                        onBookmarkStatusChanged(false, false);
                    }
                } else {
                    onBookmarkStatusChanged(false, false);
                }
            }
        }
    }

    /**
     * Builds a share url for the page at adapter index 0 and passes it to shareUrl, then tracks
     * the share. An article page defaults to its fragment's url; outside push handling the card's
     * shareUrl replaces it, and during push handling the pushed title replaces the adapter title.
     * Paywall pages work the same way, except that push data supplies both title and url. No url
     * means nothing is shared or tracked.
     */
    @Override
    public void shareArticleUrl() {

        // check if we have an adapter
        if (viewPagerAdapter != null) {
            // init
            String shareUrl = null;
            // The adapter title is the default, and the push branches below may replace it.
            title = viewPagerAdapter.getArticleTitle(0);

            Fragment fragment = viewPagerAdapter.getItem(0);
            if (fragment instanceof ArticleFragment) {
                ArticleFragment articleFragment = (ArticleFragment) fragment;
                //get url and title
                shareUrl = articleFragment.getShareUrl(); // always fallback to item url
                if (presenter.isPagerOpenedForPushHandling()) {
                    title = articleFragment.getPushedArticleTitle();
                } else {
                    ArticleCard articleCard = viewPagerAdapter.getArticleCard(0);
                    if (null != articleCard) {
                        shareUrl = articleCard.shareUrl;
                    }
                }
            } else if (fragment instanceof PaywallFragment) {
                PaywallFragment paywallFragment = (PaywallFragment) fragment;
                //get url and title
                shareUrl = paywallFragment.getShareUrl(); // always fallback to item url
                if (presenter.isPagerOpenedForPushHandling()) {
                    PushNotificationData notificationData = paywallFragment.getNotificationDataFromArgument();
                    if (null != notificationData) {
                        title = notificationData.getPushArticleTitle();
                        shareUrl = notificationData.getShareUrl();
                    }
                } else {
                    ArticleCard articleCard = viewPagerAdapter.getArticleCard(0);
                    if (null != articleCard) {
                        shareUrl = articleCard.shareUrl;
                    }
                }
            }

            if (null != shareUrl) {
                shareUrl = updateShareUrl(shareUrl);
                //create and show share intent
                shareUrl(shareUrl);

                //track
                presenter.trackShare(shareUrl);
            }
        }
    }

    /**
     * Fills the long or short sharing text, chosen by useLongTextToShare, with the title and url
     * and opens the chooser; a null selected text shares nothing. Matcher.quoteReplacement keeps
     * characters such as $ or a backslash in the title or url literal. The filled text is written
     * back into the field, so later shares reuse it until addObservers reloads the texts on the
     * next start.
     */
    @Override
    public void shareUrl(String shareUrl) {
        //id or title is null, cannot share
        if (null == title || null == shareUrl) {
            Timber.e("Title or share Url is null. cannot share the url.");
            return;
        }

        if (this.useLongTextToShare) {
            if(this.shareLongText != null) {
                if (this.shareLongText.contains(SHARING_TEXT_PLACEHOLDER_TITLE)) {
                    // With the title Foo, the text "Read [title]: [url]" becomes "Read Foo: [url]"
                    // here, and the url step below then completes it.
                    this.shareLongText = this.shareLongText.replaceAll("\\[*title?]", Matcher.quoteReplacement(title));
                }
                if (this.shareLongText.contains(SHARING_TEXT_PLACEHOLDER_URL)) {
                    this.shareLongText = this.shareLongText.replaceAll("\\[*url?]", Matcher.quoteReplacement(shareUrl));
                }
                shareContent(this.subjectLine, this.shareLongText);
            }
        } else {
            if(this.shortText != null) {
                if (this.shortText.contains(SHARING_TEXT_PLACEHOLDER_TITLE)) {
                    this.shortText = this.shortText.replaceAll("\\[*title?]", Matcher.quoteReplacement(title));
                }
                if (this.shortText.contains(SHARING_TEXT_PLACEHOLDER_URL)) {
                    this.shortText = this.shortText.replaceAll("\\[*url?]", Matcher.quoteReplacement(shareUrl));
                }
                shareContent(this.subjectLine, this.shortText);
            }
        }
    }

    @Override
    public void showError() {

    }

    @Override
    public void showToolTip() {

    }

    /**
     * Shows the one-based position over the adapter count, for example 3 / 10. A hidden counter is
     * revealed one second later through a Handler on the calling thread's looper. The bookmark
     * icon is then refreshed with the zero-based index.
     */
    @Override
    public void updateArticleCounter(int position) {
        String articleCountText = position + " / " + viewPagerAdapter.getCount();
        articleCounter.setText(articleCountText);
        if (articleCounter.getVisibility() != View.VISIBLE) {
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                articleCounter.setVisibility(View.VISIBLE);
            }, 1000);
        }

        updateArticleBookMarkSymbol(position - 1);
    }
}
