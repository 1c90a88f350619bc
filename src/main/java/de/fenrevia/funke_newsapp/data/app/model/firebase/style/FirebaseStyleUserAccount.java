/*
 * Immutable Gson model for the user account screen. It holds a headline background colour string
 * and a headline text style, plus three FirebaseStyleSuperItem elements, each with its own title
 * style, background colour and indicator colour: the logout button, the status badge and the
 * account link.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleUserAccount {
	@SerializedName("headlineBackgroundColor")
	@Expose
	public final String headlineBackgroundColor;

	@SerializedName("logoutButton")
	@Expose
	public final FirebaseStyleSuperItem logoutButton;

	@SerializedName("headline")
	@Expose
	public final FirebaseStyleItem headline;

	/**
	 * Filled from the JSON key statusBadge, so renaming this field changes nothing for parsing,
	 * but changing the annotation does.
	 */
	@SerializedName("statusBadge")
	@Expose
	public final FirebaseStyleSuperItem firebaseStyleBadge;

	@SerializedName("accountLink")
	@Expose
	public final FirebaseStyleSuperItem accountLink;

	public FirebaseStyleUserAccount(String headlineBackgroundColor, FirebaseStyleSuperItem logoutButton,
									FirebaseStyleItem headline, FirebaseStyleSuperItem firebaseStyleBadge,
									FirebaseStyleSuperItem accountLink) {
		this.headlineBackgroundColor = headlineBackgroundColor;
		this.logoutButton = logoutButton;
		this.headline = headline;
		this.firebaseStyleBadge = firebaseStyleBadge;
		this.accountLink = accountLink;
	}
}
