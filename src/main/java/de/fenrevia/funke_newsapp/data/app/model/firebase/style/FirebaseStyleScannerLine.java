/*
 * Immutable Gson model for the scanner line: a color string and two int sizes, strokeSize and
 * strokeWidthHeight, each bound to the JSON key of the same name.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleScannerLine {
	@SerializedName("color")
	@Expose
	public final String color;

	/**
	 * An int key left out of the JSON leaves this at 0, so a missing size cannot be told apart
	 * from a zero one.
	 */
	@SerializedName("strokeSize")
	@Expose
	public final int strokeSize;

	@SerializedName("strokeWidthHeight")
	@Expose
	public final int strokeWidthHeight;


	public FirebaseStyleScannerLine(String color, int strokeSize, int strokeWidthHeight) {
		this.color = color;
		this.strokeSize = strokeSize;
		this.strokeWidthHeight = strokeWidthHeight;
	}
}
