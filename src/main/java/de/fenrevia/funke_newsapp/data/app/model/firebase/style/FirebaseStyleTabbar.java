/*
 * Immutable Gson model for the tab bar style. It holds a background colour and separate tint
 * colours for selected and unselected tabs, all as strings, plus one shared title text style used
 * for both states.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleTabbar {
	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	@SerializedName("selectedTintColor")
	@Expose
	public final String selectedTintColor;

	@SerializedName("unselectedTintColor")
	@Expose
	public final String unselectedTintColor;

	@SerializedName("title")
	@Expose
	public final FirebaseStyleItem title;


	public FirebaseStyleTabbar(String backgroundColor, String selectedTintColor, String unselectedTintColor,
							   FirebaseStyleItem title) {
		this.backgroundColor = backgroundColor;
		this.selectedTintColor = selectedTintColor;
		this.unselectedTintColor = unselectedTintColor;
		this.title = title;
	}
}
