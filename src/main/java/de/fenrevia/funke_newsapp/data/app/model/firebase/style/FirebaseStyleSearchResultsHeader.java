/*
 * Immutable Gson model for the search results header: a background colour and an icon tint as
 * strings, plus a title whose text style uses the nested Title class rather than
 * FirebaseStyleItem.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleSearchResultsHeader {
	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	@SerializedName("iconTintColor")
	@Expose
	public final String iconTintColor;

	@SerializedName("title")
	public final Title title;

	public FirebaseStyleSearchResultsHeader(String backgroundColor, String iconTintColor, Title title) {
		this.backgroundColor = backgroundColor;
		this.iconTintColor = iconTintColor;
		this.title = title;
	}


	/**
	 * Nested static model for the header title: color and font as strings and an int fontSize,
	 * which stays 0 when the JSON omits it.
	 */
	public static class Title {
		@SerializedName("color")
		@Expose
		public final String color;

		@SerializedName("font")
		@Expose
		public final String font;

		@SerializedName("fontSize")
		@Expose
		public final int fontSize;


		public Title(String color, String font, int fontSize) {
			this.color = color;
			this.font = font;
			this.fontSize = fontSize;
		}
	}
}
