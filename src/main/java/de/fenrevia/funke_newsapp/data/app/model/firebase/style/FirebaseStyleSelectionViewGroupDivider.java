/*
 * Immutable Gson model with the same two keys as FirebaseStyleSelectionViewDivider: an int height
 * and a color string.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleSelectionViewGroupDivider {
	@SerializedName("height")
	@Expose
	public final int height;

	@SerializedName("color")
	@Expose
	public final String color;

	public FirebaseStyleSelectionViewGroupDivider(int height, String color) {
		this.height = height;
		this.color = color;
	}
}
