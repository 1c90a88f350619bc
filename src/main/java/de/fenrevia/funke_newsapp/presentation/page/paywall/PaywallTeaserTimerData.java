/*
 * Shows a paywall teaser for one article in a fragment, driven by PaywallTestphasePresenter.
 * newInstance packs the teaser's id, image, topic and title plus the list position into the
 * arguments Bundle, and onCreate reads them back to build the presenter. onCreateView caches the
 * views. onStart then attaches the presenter and shows the progress overlay, and the presenter's
 * later call to draw hides the overlay, reveals the teaser and content areas and fills in the
 * article data. Button clicks are forwarded to the presenter only between onResume and onPause.
 * onCreateView must run before onStart, because showProgress uses the cached progressLayout.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphase.PaywallTeaserTimerView;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphase.PaywallTestphasePresenter;
import de.fenrevia.funke_newsapp.util.ImageHelper;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

public class PaywallTeaserTimerData extends BaseFragment implements PaywallTeaserTimerView, View.OnClickListener {

	/**
	 * Argument keys shared by newInstance, which writes them, and onCreate, which reads them. A
	 * renamed key must change in both places or the presenter receives null strings and position
	 * 0.
	 */
	private final static String TEASER_ARTICLE_ID = "teaser_id";
	private final static String TEASER_ARTICLE_IMAGE = "teaser_image";
	private final static String TEASER_ARTICLE_TITLE = "teaser_title";
	private final static String TEASER_ARTICLE_TOPIC = "teaser_topic";
	private final static String TEASER_ARTICLE_POSITION = "teaser_article_position";


	private ImageView articleTeaserImage;
	private TextView articleTeaserTitle;
	private TextView articleTeaserTopic;
	private TextView plusPaywallOptionATitle;
	private TextView plusPaywallOptionADescription;
	private TextView plusPaywallOptionBTitle;
	private TextView plusPaywallOptionBDescription;
	private Button plusPaywallButtonOptionA;
	private Button plusPaywallButtonOptionB;
	private Button plusPaywallButtonPurchase;
	private RelativeLayout progressLayout;
	private RelativeLayout paywallContentArea;
	private RelativeLayout paywallTeaserArea;
	private TextView plusPaywallOptions;

	private PaywallTestphasePresenter presenter;

	/**
	 * paywallTeaserData must be non-null because its fields are read directly. Null fields are
	 * stored as null and reach the presenter as null.
	 */
	public static PaywallTeaserTimerData newInstance(PaywallTeaserData paywallTeaserData,
												 int articlePosition) {
		PaywallTeaserTimerData fragment = new PaywallTeaserTimerData();
		Bundle args = new Bundle();
		args.putString(TEASER_ARTICLE_ID, paywallTeaserData.articleId);
		args.putString(TEASER_ARTICLE_IMAGE, paywallTeaserData.articleImage);
		args.putString(TEASER_ARTICLE_TOPIC, paywallTeaserData.articleTopic);
		args.putString(TEASER_ARTICLE_TITLE, paywallTeaserData.articleTitle);
		args.putInt(TEASER_ARTICLE_POSITION, articlePosition);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is non-null only when the fragment was built through newInstance. The
		// presenter is created here once per fragment instance, so it outlives view recreation.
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
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_paywall, container, false);

		paywallTeaserArea = rootView.findViewById(R.id.paywall_teaser_area);
		paywallContentArea = rootView.findViewById(R.id.paywall_content_area);
		articleTeaserImage = rootView.findViewById(R.id.paywall_article_image);
		articleTeaserTopic = rootView.findViewById(R.id.paywall_article_topic);
		articleTeaserTitle = rootView.findViewById(R.id.paywall_article_title);
		plusPaywallOptionATitle = rootView.findViewById(R.id.paywall_option_a_title);
		plusPaywallOptionADescription = rootView.findViewById(R.id.paywall_option_a_description);
		plusPaywallOptionBTitle = rootView.findViewById(R.id.paywall_option_b_title);
		plusPaywallOptionBDescription = rootView.findViewById(R.id.paywall_option_b_description);
		plusPaywallButtonOptionA = rootView.findViewById(R.id.paywall_option_a_button);
		plusPaywallButtonOptionB = rootView.findViewById(R.id.paywall_option_b_button);
		plusPaywallButtonPurchase = rootView.findViewById(R.id.paywall_button_purchase);

		progressLayout = rootView.findViewById(R.id.progress_layout);

		// The progress bar is looked up inside progressLayout, so it must be a child of that
		// layout in fragment_paywall.
		ProgressBar progressBar = progressLayout.findViewById(R.id.progressbar);
		LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// attach starts the presenter's asynchronous fetch, and the result is posted to the main
		// scheduler. Because of that, showProgress in this same main-thread turn always runs
		// before draw can hide the overlay.
		presenter.attach(this);
		showProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listeners are set here and cleared in onPause, so clicks reach the presenter only
		// while the fragment is resumed. That window always lies inside the onStart to onStop span
		// in which the presenter is attached.
		plusPaywallButtonOptionA.setOnClickListener(this);
		plusPaywallButtonOptionB.setOnClickListener(this);
		plusPaywallButtonPurchase.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		plusPaywallButtonOptionA.setOnClickListener(null);
		plusPaywallButtonOptionB.setOnClickListener(null);
		plusPaywallButtonPurchase.setOnClickListener(null);
		super.onPause();
	}

	@Override
	public void onStop() {
		// Disposing the pending fetch before stopping keeps draw from touching views after the
		// fragment stops. The next onStart re-attaches and fetches again.
		presenter.detach();
		super.onStop();
	}

	@Override
	public void draw(PaywallViewModel viewModel) {
		// The overlay is hidden and both areas are shown together, so the teaser and content
		// appear at once instead of one after the other.
		hideProgress();
		showAllElementsAtOnce();

		// Draw article data
		ImageHelper.setImage(articleTeaserImage, viewModel.getTeaserArticleImage());
		articleTeaserTitle.setText(viewModel.getTeaserArticleTitle());
		articleTeaserTopic.setText(viewModel.getTeaserArticleTopic());
	}

	@Override
	public void onClick(View view) {
		// The view's id and tag are wrapped in a Clickable, and the presenter decides what the
		// click does.
		presenter.onClick(new Clickable(view.getId(), view.getTag()));
	}

	@Override
	public void openPurchaseFragment() {

	}

	/**
	 * Called only from draw, after the view model has arrived.
	 */
	private void showAllElementsAtOnce() {
		paywallTeaserArea.setVisibility(View.VISIBLE);
		paywallContentArea.setVisibility(View.VISIBLE);
	}

	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}
}
