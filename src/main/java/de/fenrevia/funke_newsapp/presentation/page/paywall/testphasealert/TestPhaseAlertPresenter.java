/*
 * Builds the trial-alert content from remote configuration and the day count, and maps alert
 * button clicks to view actions. attach stores the view and loads at once, so draw runs
 * synchronously inside attach. load composes the description and the end date and hands one view
 * model to the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.testphasealert;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.model.testphase.alert.TestPhaseAlertViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TestPhaseAlertPresenter implements Presenter<TestPhaseAlertView> {
	@NonNull
	private final Resources resources;
	private final int daysLeft;
	private TestPhaseAlertView view;
	
	public TestPhaseAlertPresenter(@NonNull final Resources resources, final int daysLeft) {
		this.resources = resources;
		this.daysLeft = daysLeft;
	}
	
	@Override
	public void attach(@NonNull TestPhaseAlertView view) {
		this.view = view;
		load();
	}
	
	private void load() {
		ConfigurationManager.TrialAlertConfig config = ConfigurationManager.createTrialAlertConfig();
		
		final String descriptionText = resources.getString(R.string.test_phase_alert_description_text);
		final String daysLeftString = Integer.toString(daysLeft);
		final String daysPlaceholderText = resources.getString(R.string.test_phase_alert_description_text_days_placeholder);
		
		// Singular only for exactly one day: 1 gives " Tag", while 0 or 3 give " Tagen".
		final String finalGrammarForm = daysLeft == 1 ? " Tag" : " Tagen";
		
		// Every occurrence of the placeholder string is replaced by the count; with daysLeft 3 the
		// text contains "3" and ends in " Tagen".
		String description = descriptionText.replace(daysPlaceholderText, daysLeftString) + finalGrammarForm;
		
		String descriptionDateString = getDescriptionDate();
		
		final TestPhaseAlertViewModel testPhaseAlertViewModel = new TestPhaseAlertViewModel(
				config.getTrialAlertTitle(),
				description,
				"am " + descriptionDateString,
				daysLeftString,
				config.getModalViewStyles(),
				config.getButtonStyles()
		);
		
		view.draw(testPhaseAlertViewModel);
	}
	
	private String getDescriptionDate() {
		// Month names follow the device default locale because no Locale is passed.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
		Date currentDate = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(currentDate);
		// The end date is today plus daysLeft calendar days.
		c.add(Calendar.DATE, daysLeft);
		currentDate = c.getTime();
		String dateString = sdf.format(currentDate);
		
		String[] parts = dateString.split(" ");
		// Only the first part, the day number, gets a trailing period; the rebuilt string starts
		// and ends with a space, shaped like " 07. <month> <year> ".
		for (int i = 0; i < parts.length; i++) {
			if (i == 0) {
				parts[0] = parts[0] + ".";
			}
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		
		for (String part : parts) {
			sb.append(part);
			sb.append(" ");
		}
		
		return sb.toString();
	}
	
	@Override
	public void detach() {
	}
	
	@Override
	public void onClick(@NonNull Clickable view) {
		switch (view.id) {
			// Close and confirm both dismiss the alert; any id not listed here is ignored.
			case R.id.test_phase_alert_close_button:
			case R.id.test_phase_confirm_button:
				this.view.close();
				break;
			case R.id.test_phase_open_shop_button:
				this.view.openShop();
			default:
				//NO OP
		}
	}
	
}
