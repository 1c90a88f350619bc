/*
 * Immutable Gson model for the toolbar: background, text and icon tint colours as unparsed
 * strings. FirebaseStyleRessortView fills it from the JSON key actionbarToolbar.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleToolbarNavBar {
	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	@SerializedName("textColor")
	@Expose
	public final String textColor;

	@SerializedName("iconTintColor")
	@Expose
	public final String iconTintColor;

	public FirebaseStyleToolbarNavBar(String backgroundColor, String textColor, String iconTintColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.iconTintColor = iconTintColor;
	}
}
