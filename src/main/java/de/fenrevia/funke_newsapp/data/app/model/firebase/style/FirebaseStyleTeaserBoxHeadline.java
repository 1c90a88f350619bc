/*
 * Immutable Gson model for the box headline. It holds five FirebaseStyleItem text styles, one per
 * headline variant key (title, topic, subtitle, nncVariant, list), and each is read from the key
 * in its annotation. A variant missing from the JSON leaves its field null, so readers must handle
 * each one separately.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleTeaserBoxHeadline {
	@SerializedName("titleVariant")
	@Expose
	public final FirebaseStyleItem titleVariant;

	@SerializedName("topicVariant")
	@Expose
	public final FirebaseStyleItem topicVariant;

	@SerializedName("subtitleVariant")
	@Expose
	public final FirebaseStyleItem subtitleVariant;

	@SerializedName("nncVariant")
	@Expose
	public final FirebaseStyleItem nncVariant;

	@SerializedName("listVariant")
	@Expose
	public final FirebaseStyleItem listVariant;


	public FirebaseStyleTeaserBoxHeadline(FirebaseStyleItem titleVariant, FirebaseStyleItem topicVariant,
										  FirebaseStyleItem subtitleVariant, FirebaseStyleItem nncVariant,
										  FirebaseStyleItem listVariant) {
		this.titleVariant = titleVariant;
		this.topicVariant = topicVariant;
		this.subtitleVariant = subtitleVariant;
		this.nncVariant = nncVariant;
		this.listVariant = listVariant;
	}
}
