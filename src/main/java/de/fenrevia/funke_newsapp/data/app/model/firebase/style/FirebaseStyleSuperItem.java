/*
 * Immutable Gson style for an element that has a text style plus its own backgroundColor and
 * indicatorColor strings. The normal and selected entry states and three user account elements all
 * reuse it.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleSuperItem {
	@SerializedName("title")
	@Expose
	public final FirebaseStyleItem title;

	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	@SerializedName("indicatorColor")
	@Expose
	public final String indicatorColor;

	public FirebaseStyleSuperItem(FirebaseStyleItem title, String backgroundColor, String indicatorColor) {
		this.title = title;
		this.backgroundColor = backgroundColor;
		this.indicatorColor = indicatorColor;
	}
}
