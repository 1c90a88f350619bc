/*
 * Immutable Gson model for a selection view divider: an int height and a color string.
 * FirebaseStyleSelectionViewEntry reads its selectionGroupDivider key into this type.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleSelectionViewDivider {
	@SerializedName("height")
	@Expose
	public final int height;

	@SerializedName("color")
	@Expose
	public final String color;

	public FirebaseStyleSelectionViewDivider(int height, String color) {
		this.height = height;
		this.color = color;
	}
}
