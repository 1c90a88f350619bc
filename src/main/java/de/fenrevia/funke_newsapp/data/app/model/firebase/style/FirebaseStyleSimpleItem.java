/*
 * Minimal immutable Gson style made of an int height and a color string. FirebaseStyleTabLayout
 * uses it for the tab selection indicator.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleSimpleItem {
	@SerializedName("height")
	@Expose
	public final int height;

	@SerializedName("color")
	@Expose
	public final String color;


	public FirebaseStyleSimpleItem(int height, String color) {
		this.height = height;
		this.color = color;
	}
}
