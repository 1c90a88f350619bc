/*
 * Immutable Gson model for the scanner screen style. It combines two navigation bar colour
 * strings, text styles for the title and the info label, and the scanner line settings from
 * FirebaseStyleScannerLine.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleScannerView {
	@SerializedName("navigationBarBackgroundColor")
	@Expose
	public final String navigationBarBackgroundColor;

	@SerializedName("navigationBarIconColor")
	@Expose
	public final String navigationBarIconColor;

	@SerializedName("title")
	@Expose
	public final FirebaseStyleItem title;

	/**
	 * Read from the JSON key scannerLineAndroid, so the key string, not the field name, decides
	 * which JSON block fills this.
	 */
	@SerializedName("scannerLineAndroid")
	@Expose
	public final FirebaseStyleScannerLine scannerLine;

	@SerializedName("infoLabel")
	@Expose
	public final FirebaseStyleItem infoLabel;


	/**
	 * The icon colour comes before the background colour here, the reverse of the field order, so
	 * positional callers must follow this parameter list.
	 */
	public FirebaseStyleScannerView(String navigationBarIconColor, String navigationBarBackgroundColor,
									FirebaseStyleItem title, FirebaseStyleScannerLine scannerLine,
									FirebaseStyleItem infoLabel) {
		this.navigationBarIconColor = navigationBarIconColor;
		this.navigationBarBackgroundColor = navigationBarBackgroundColor;
		this.title = title;
		this.scannerLine = scannerLine;
		this.infoLabel = infoLabel;
	}
}
