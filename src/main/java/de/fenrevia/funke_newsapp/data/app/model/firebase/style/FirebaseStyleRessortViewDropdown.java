/*
 * Immutable Gson model for the dropdown style: a title text style plus backgroundColor and
 * iconTint strings, each read from the key in its @SerializedName. The colours stay unparsed
 * strings, and their format is left to whatever reads them.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleRessortViewDropdown {
	@SerializedName("title")
	@Expose
	public final FirebaseStyleItem title;

	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	@SerializedName("iconTint")
	@Expose
	public final String iconTint;


	public FirebaseStyleRessortViewDropdown(FirebaseStyleItem title, String backgroundColor, String iconTint) {
		this.title = title;
		this.backgroundColor = backgroundColor;
		this.iconTint = iconTint;
	}
}
