/*
 * Immutable Gson model for the search header style: a backgroundColor string and two
 * FirebaseStyleItem styles, one for the query and one for the text. Each is bound to the JSON key
 * of the same name.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleRessortViewSearchHeader {
	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	@SerializedName("query")
	@Expose
	public final FirebaseStyleItem query;

	@SerializedName("text")
	@Expose
	public final FirebaseStyleItem text;


	public FirebaseStyleRessortViewSearchHeader(String backgroundColor, FirebaseStyleItem query, FirebaseStyleItem text) {
		this.backgroundColor = backgroundColor;
		this.query = query;
		this.text = text;
	}
}
