/*
 * Immutable Gson model for the larger teaser shape: a backgroundColor string and text styles for
 * label, topic, title, text and author. It has the same keys as FirebaseStyleTeaserSmall plus
 * text.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleTeaserBig {
	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	@SerializedName("label")
	@Expose
	public final FirebaseStyleItem label;

	@SerializedName("topic")
	@Expose
	public final FirebaseStyleItem topic;

	@SerializedName("title")
	@Expose
	public final FirebaseStyleItem title;

	@SerializedName("text")
	@Expose
	public final FirebaseStyleItem text;

	@SerializedName("author")
	@Expose
	public final FirebaseStyleItem author;

	public FirebaseStyleTeaserBig(String backgroundColor, FirebaseStyleItem label, FirebaseStyleItem topic, FirebaseStyleItem title, FirebaseStyleItem text, FirebaseStyleItem author) {
		this.backgroundColor = backgroundColor;
		this.label = label;
		this.topic = topic;
		this.title = title;
		this.text = text;
		this.author = author;
	}
}
