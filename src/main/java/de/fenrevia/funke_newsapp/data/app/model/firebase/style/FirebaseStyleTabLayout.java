/*
 * Immutable Gson model for the tab layout style. It holds a top separator colour and a background
 * colour as strings, text styles for normal and selected tabs, and a FirebaseStyleSimpleItem
 * giving the height and colour of the selection indicator.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleTabLayout {
	/**
	 * The key string topSeperatorColor must stay spelled exactly as the JSON writes it, or the
	 * field stays null.
	 */
	@SerializedName("topSeperatorColor")
	@Expose
	public final String topSeperatorColor;

	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	@SerializedName("normal")
	@Expose
	public final FirebaseStyleItem normal;

	@SerializedName("selected")
	@Expose
	public final FirebaseStyleItem selected;

	@SerializedName("selectionIndicator")
	@Expose
	public final FirebaseStyleSimpleItem selectionIndicator;


	public FirebaseStyleTabLayout(String topSeperatorColor, String backgroundColor, FirebaseStyleItem normal,
								  FirebaseStyleItem selected, FirebaseStyleSimpleItem selectionIndicator) {
		this.topSeperatorColor = topSeperatorColor;
		this.backgroundColor = backgroundColor;
		this.normal = normal;
		this.selected = selected;
		this.selectionIndicator = selectionIndicator;
	}
}
