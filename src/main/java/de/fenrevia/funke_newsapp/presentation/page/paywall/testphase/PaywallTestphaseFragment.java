/*
 * Shows the paywall that appears once the trial period is over, either as an article teaser or,
 * when opened for a bookmark, as a header with a back button instead of the teaser. newInstance
 * fills the arguments, taking the image and title from the teaser data first and from push
 * notification data second. onCreateView sets the texts from the trial-period configuration and
 * calls setUpView to pick the layout mode, and onViewCreated applies the remote styles. The
 * presenter is attached in onStart and fetches configuration, then calls draw, which fills the
 * teaser unless the paywall is shown for a bookmark. A tap on the option button goes through the
 * presenter, which calls openPurchaseFragment to slide in PurchaseFragment.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.testphase;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.PushNotificationData;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywallTestPhase;
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LogUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class PaywallTestphaseFragment extends BaseFragment implements PaywallTeaserTimerView, View.OnClickListener {

	/**
	 * These keys are written by newInstance and read by onCreate, setUpView and draw.
	 */
	public final static String TEASER_ARTICLE_ID = "teaser_id";
	public final static String PUSH_NOTIFICATION_DATA = "push_notification_data";
	public final static String TEASER_ARTICLE_IMAGE = "teaser_image";
	public final static String TEASER_ARTICLE_TITLE = "teaser_title";
	public final static String TEASER_ARTICLE_TOPIC = "teaser_topic";
	public final static String TEASER_ARTICLE_POSITION = "teaser_article_position";
	public final static String PAYWALL_SHOWN_FOR_BOOKMARK = "paywall_shown_for_bookmark";


	private ImageView articleTeaserImage;
	private TextView articleTeaserTitle;
	private TextView articleTeaserTopic;
	private TextView paywallTitle;
	private TextView paywallOptionDescription;
	private TextView counterTextView;
	private Button buttonPaywallOption;
	RelativeLayout paywallTeaserArea;
	LinearLayout paywallContentArea;
	RelativeLayout bookmarkHeaderContainer;
	TextView bookmarkHeaderText;

	private PaywallTestphasePresenter presenter;

	/**
	 * Image and title come from paywallTeaserData when non-null, otherwise from pushData. For
	 * example, a null articleImage with a push present stores pushData.getIconUrl(). If both
	 * sources are missing, the key is never put, and getString later returns null.
	 */
	public static PaywallTestphaseFragment newInstance(PaywallTeaserData paywallTeaserData,
													   PushNotificationData pushData,
													   int articlePosition, boolean isPaywallShownForBookmark) {
		PaywallTestphaseFragment fragment = new PaywallTestphaseFragment();
		Bundle args = new Bundle();
		args.putString(TEASER_ARTICLE_ID, paywallTeaserData.articleId);
		if (pushData != null) {
			args.putParcelable(PUSH_NOTIFICATION_DATA, pushData);
		}
		if (paywallTeaserData.articleImage != null) {
			args.putString(TEASER_ARTICLE_IMAGE, paywallTeaserData.articleImage);
		} else if (pushData != null) {
			args.putString(TEASER_ARTICLE_IMAGE, pushData.getIconUrl());
		}

		if (paywallTeaserData.articleTitle != null) {
			args.putString(TEASER_ARTICLE_TITLE, paywallTeaserData.articleTitle);
		} else if (pushData != null) {
			args.putString(TEASER_ARTICLE_TITLE, pushData.getPushArticleTitle());
		}
		args.putBoolean(PAYWALL_SHOWN_FOR_BOOKMARK, isPaywallShownForBookmark);
		// The topic has no push fallback and is always taken from the teaser data.
		args.putString(TEASER_ARTICLE_TOPIC, paywallTeaserData.articleTopic);
		args.putInt(TEASER_ARTICLE_POSITION, articlePosition);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Building the presenter needs the arguments set by newInstance. The push data is not
		// passed on, because only the resolved image and title strings reach the presenter.
		presenter = new PaywallTestphasePresenter(
				App.getComponent().getThreadingModule(),
				App.getComponent().getDataModule().getFirebaseRepository(),
				getArguments().getString(TEASER_ARTICLE_ID),
				getArguments().getString(TEASER_ARTICLE_IMAGE),
				getArguments().getString(TEASER_ARTICLE_TOPIC),
				getArguments().getString(TEASER_ARTICLE_TITLE),
				getArguments().getInt(TEASER_ARTICLE_POSITION)
		);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_paywall_testinterval, container, false);

		articleTeaserImage = rootView.findViewById(R.id.paywall_article_image);
		articleTeaserTopic = rootView.findViewById(R.id.paywall_article_topic);
		articleTeaserTitle = rootView.findViewById(R.id.paywall_article_title);
		paywallTeaserArea = rootView.findViewById(R.id.paywall_teaser_area);
		bookmarkHeaderContainer = rootView.findViewById(R.id.bookmark_header_container);
		paywallContentArea = rootView.findViewById(R.id.paywall_content_area);
		bookmarkHeaderText = rootView.findViewById(R.id.bookmark_header_text);
		paywallTitle = rootView.findViewById(R.id.paywall_title);
		counterTextView = rootView.findViewById(R.id.counterTextView);
		paywallOptionDescription = rootView.findViewById(R.id.paywall_description);
		buttonPaywallOption = rootView.findViewById(R.id.paywall_option);

		// The trial-period texts are set before setUpView runs, and the counter starts at "0"
		// until something else updates it.
		ConfigurationManager.TrialPeriod trialPeriod = ConfigurationManager.createTrialPeriod();
		paywallTitle.setText(trialPeriod.getTextTrialPaywallExpired());
		counterTextView.setText("0");
		paywallOptionDescription.setText(trialPeriod.getTextTrialPaywallOptions());
		buttonPaywallOption.setText(trialPeriod.getTextTrialPaywallButtonSelectAccess());

		setUpView(rootView);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ConfigurationManager.PaywallStylesConfig paywallStylesConfig = ConfigurationManager.createPaywallStylesConfig();
		setStyles(paywallStylesConfig);
	}

	//Everything related to paywall view for a bookmark article
	private void setUpView(View view) {
		Bundle arguments = getArguments();
		boolean isInBookmarkView;
		if (arguments != null) {
			if (arguments.getBoolean(PAYWALL_SHOWN_FOR_BOOKMARK)) {
				isInBookmarkView = true;
				bookmarkHeaderContainer.setVisibility(View.VISIBLE);
				// An empty listener still makes the header clickable, so taps on it are consumed
				// there rather than reaching views underneath.
				bookmarkHeaderContainer.setOnClickListener(v -> {
				});

				paywallTeaserArea.setVisibility(View.GONE);
				// The cast requires paywallContentArea's parent in the layout to be a
				// RelativeLayout. setMargins takes raw pixels, so the 150 top margin is not scaled
				// by screen density.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) paywallContentArea.getLayoutParams();
				layoutParams.setMargins(0, 150, 0, 0);
				paywallContentArea.setLayoutParams(layoutParams);
				String bookmarkTitle = App.getFirebaseDataHolder().config.settingsBookmarksTitle;
				// The layout's default header text is kept when the bookmarks title from the
				// remote config is null.
				if (bookmarkTitle != null) {
					bookmarkHeaderText.setText(bookmarkTitle);
				}
				//Set white color of back button
				Boolean flagTestPhaseButtonWhite = FlavorConfigurator.Companion.configuration().testPhaseBackButtonTintWhite();
				if (flagTestPhaseButtonWhite) {
					ImageView iv = view.findViewById(R.id.ivBack);
					Integer color = getResources().getColor(R.color.white);
					iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
				}
				//initialize back button listener
				view.findViewById(R.id.ivBack).setOnClickListener(v -> naActivity().goBack());
			} else {
				isInBookmarkView = false;
			}
			// The push check runs in both modes. With push data the topic is hidden and the title
			// gets a 20 pixel top padding to take its place.
			PushNotificationData pushData = arguments.getParcelable(PUSH_NOTIFICATION_DATA);
			if (pushData != null) {
				articleTeaserTopic.setVisibility(View.GONE);
				articleTeaserTitle.setPadding(0, 20, 0, 0);
			}

			// Returning here keeps the two lines below from hiding the bookmark header and showing
			// the teaser area again.
			if (isInBookmarkView) {
				return;
			}
		}
		bookmarkHeaderContainer.setVisibility(View.GONE);
		paywallTeaserArea.setVisibility(View.VISIBLE);
	}

	/**
	 * The countdown style is applied outside the try block. An exception while applying any of the
	 * test-phase styles is printed, and the styles after it are skipped.
	 */
	private void setStyles(ConfigurationManager.PaywallStylesConfig paywallStylesConfig) {
		//Counter setup
		ConfigUtils.setFirebaseItemStyle(counterTextView, paywallStylesConfig.getStyle().countdown);

		//Set styling programmatically
		try {
			FirebaseStylePaywallTestPhase testPhaseStyle = paywallStylesConfig.getStyle().testPhaseView;
			if (testPhaseStyle != null) {
				ConfigUtils.setFirebaseItemStyle(articleTeaserTopic, testPhaseStyle.category);
				ConfigUtils.setFirebaseItemStyle(articleTeaserTitle, testPhaseStyle.title);
				ConfigUtils.setFirebaseItemStyle(paywallTitle, testPhaseStyle.description);
				ConfigUtils.setFirebaseItemStyle(paywallOptionDescription, testPhaseStyle.details);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		presenter.attach(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen view is tracked on every resume, including a return from the purchase screen.
		TrackingUtils.trackScreenView("PaywallTestphaseScreen");
		buttonPaywallOption.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		buttonPaywallOption.setOnClickListener(null);
		super.onPause();
	}

	@Override
	public void onStop() {
		presenter.detach();
		super.onStop();
	}

	@Override
	public void draw(PaywallViewModel viewModel) {
		// In bookmark mode the teaser area is hidden, so nothing is drawn. With a null Bundle
		// nothing is drawn either.
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.getBoolean(PAYWALL_SHOWN_FOR_BOOKMARK)) {
				return;
			}
			// Draw article data
			setImage(articleTeaserImage, viewModel.getTeaserArticleImage());
			articleTeaserTitle.setText(viewModel.getTeaserArticleTitle());
			articleTeaserTopic.setText(viewModel.getTeaserArticleTopic());
		}
	}

	/**
	 * A null url leaves the ImageView unchanged. RGB_565 decodes to 2 bytes per pixel instead of 4
	 * and has no alpha channel. Load errors thrown here are only logged.
	 */
	private void setImage(ImageView imageView, String url) {
		if (url != null) {
			try {
				Picasso picasso = Picasso.get();
				picasso.setLoggingEnabled(true);
				picasso.load(url).config(Bitmap.Config.RGB_565).into(imageView);
			} catch (Exception e) {
				LogUtils.log(e.getMessage());
			}
		}
	}

	@Override
	public void openPurchaseFragment() {
		// Reached only through the presenter when the paywall_option button is clicked.
		naActivity().openFragmentBottomInBottomOut(new PurchaseFragment());
	}

	@Override
	public void onClick(View view) {
		presenter.onClick(new Clickable(view.getId(), view.getTag()));
	}
}
