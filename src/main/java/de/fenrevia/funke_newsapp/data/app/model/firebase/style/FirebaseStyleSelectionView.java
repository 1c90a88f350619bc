/*
 * Immutable Gson model for the selection view style: a description text style and the styling of
 * each selection entry, taken from FirebaseStyleSelectionViewEntry.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleSelectionView {
	@SerializedName("description")
	@Expose
	public final FirebaseStyleItem description;

	@SerializedName("entry")
	@Expose
	public final FirebaseStyleSelectionViewEntry entry;

	public FirebaseStyleSelectionView(FirebaseStyleItem description, FirebaseStyleSelectionViewEntry entry) {
		this.description = description;
		this.entry = entry;
	}

}
