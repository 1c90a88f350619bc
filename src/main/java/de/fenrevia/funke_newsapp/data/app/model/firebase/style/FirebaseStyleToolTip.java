/*
 * Immutable Gson model for the tooltip style. It holds three FirebaseStyleItem styles, for the
 * description, the title and the dimming view, each read from the JSON key of the same name.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleToolTip {
	@SerializedName("description")
	@Expose
	public final FirebaseStyleItem description;

	@SerializedName("title")
	@Expose
	public final FirebaseStyleItem title;

	@SerializedName("dimmingView")
	@Expose
	public final FirebaseStyleItem dimmingView;

	public FirebaseStyleToolTip(FirebaseStyleItem description, FirebaseStyleItem title, FirebaseStyleItem dimmingView) {
		this.description = description;
		this.title = title;
		this.dimmingView = dimmingView;
	}
}
