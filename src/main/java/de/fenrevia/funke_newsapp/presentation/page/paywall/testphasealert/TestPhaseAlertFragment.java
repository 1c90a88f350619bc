/*
 * Shows a modal alert about the remaining trial days and routes its button clicks to a presenter.
 * onCreate builds the presenter from the day count in the arguments, and onStart attaches it.
 * Attaching draws at once, filling the views that onCreateView looked up. Click listeners exist
 * only between onResume and onPause. Each click is wrapped into a Clickable, and the presenter
 * uses its view id to either close the alert or open the purchase screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.testphasealert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.testphase.alert.TestPhaseAlertViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class TestPhaseAlertFragment extends BaseFragment implements TestPhaseAlertView, View.OnClickListener {
	/**
	 * Arguments key for the day count; newInstance stores nothing under it, and Bundle.getInt
	 * returns 0 for an absent key.
	 */
	public static final String DAYS_LEFT = "daysLeft";
	
	private TestPhaseAlertPresenter presenter;
	
	private View rootView;
	private TextView title;
	private TextView description;
	private TextView descriptionDate;
	private Button confirmButton;
	private Button openShopButton;
	private TextView daysLeftCounter;
	private View closeButton;
	private View gradientCurtain;
	
	public static TestPhaseAlertFragment newInstance() {
		Bundle args = new Bundle();
		
		TestPhaseAlertFragment fragment = new TestPhaseAlertFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new TestPhaseAlertPresenter(getResources(), getArguments().getInt(DAYS_LEFT));
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_test_phase_alert, container, false);
		title = rootView.findViewById(R.id.test_phase_alert_title);
		description = rootView.findViewById(R.id.test_phase_alert_description);
		descriptionDate = rootView.findViewById(R.id.test_phase_alert_description_date);
		daysLeftCounter = rootView.findViewById(R.id.days_left_counter);
		confirmButton = rootView.findViewById(R.id.test_phase_confirm_button);
		openShopButton = rootView.findViewById(R.id.test_phase_open_shop_button);
		closeButton = rootView.findViewById(R.id.test_phase_alert_close_button);
		gradientCurtain = rootView.findViewById(R.id.test_phase_alert_gradient_curtain);
		return rootView;
	}
	
	@Override
	public void onStart() {
		// Attach comes before super because it draws at once; the views are already set because
		// onCreateView runs before onStart.
		presenter.attach(this);
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TrackingUtils.trackScreenView("TestPhaseAlertScreen");
		// Listeners are added here and removed in onPause, so clicks only reach the presenter
		// while the fragment is resumed.
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		openShopButton.setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		closeButton.setOnClickListener(null);
		confirmButton.setOnClickListener(null);
		openShopButton.setOnClickListener(null);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		presenter.detach();
		super.onStop();
	}
	
	@Override
	public void draw(TestPhaseAlertViewModel viewModel) {
		title.setText(viewModel.title);
		description.setText(viewModel.description);
		descriptionDate.setText(viewModel.descriptionDate);
		daysLeftCounter.setText(viewModel.daysLeft);
		// The background colour comes from a colour string in the style model, parsed by
		// LayoutUtils.
		rootView.setBackgroundColor(LayoutUtils.parseColor(viewModel.firebaseStyleModelView.backgroundColor));
	}
	
	/**
	 * closes this fragment
	 */
	@Override
	public void close() {
		getActivity().onBackPressed();
	}
	
	@Override
	public void openShop() {
		naActivity().openFragmentBottomInBottomOut(new PurchaseFragment());
	}
	
	@Override
	public void onClick(View view) {
		// Passes the view id and tag; the presenter picks the action from the id.
		presenter.onClick(new Clickable(view.getId(), view.getTag()));
	}
}
