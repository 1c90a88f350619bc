/*
 * Immutable Gson model for the smaller teaser shape: a backgroundColor string and text styles for
 * label, topic, title and author. Unlike FirebaseStyleTeaserBig it has no text key.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleTeaserSmall {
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

	@SerializedName("author")
	@Expose
	public final FirebaseStyleItem author;

	public FirebaseStyleTeaserSmall(String backgroundColor, FirebaseStyleItem label, FirebaseStyleItem topic, FirebaseStyleItem title, FirebaseStyleItem author) {
		this.backgroundColor = backgroundColor;
		this.label = label;
		this.topic = topic;
		this.title = title;
		this.author = author;
	}
}
