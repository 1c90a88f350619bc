/*
 * Immutable Gson model for one entry in the selection view. It pairs a headline style and a group
 * divider with two FirebaseStyleSuperItem states, normal and selected, plus an indicator colour
 * string. All five are read from the JSON keys named in their annotations, and an absent key
 * leaves its field null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleSelectionViewEntry {
	@SerializedName("selectionHeadline")
	@Expose
	public final FirebaseStyleItem selectionHeadline;

	@SerializedName("selectionGroupDivider")
	@Expose
	public final FirebaseStyleSelectionViewDivider selectionGroupDivider;

	@SerializedName("selected")
	@Expose
	public final FirebaseStyleSuperItem selected;

	@SerializedName("normal")
	@Expose
	public final FirebaseStyleSuperItem normal;

	@SerializedName("selectionIndicatorColor")
	@Expose
	public final String selectionIndicatorColor;

	/**
	 * The parameter order (indicator colour, normal, headline, divider, selected) differs from the
	 * field order, so positional callers must follow this list, not the field list.
	 */
	public FirebaseStyleSelectionViewEntry(String selectionIndicatorColor,
										   FirebaseStyleSuperItem normal,
										   FirebaseStyleItem selectionHeadline,
										   FirebaseStyleSelectionViewDivider selectionGroupDivider,
										   FirebaseStyleSuperItem selected) {
		this.selectionIndicatorColor = selectionIndicatorColor;
		this.normal = normal;
		this.selectionHeadline = selectionHeadline;
		this.selectionGroupDivider = selectionGroupDivider;
		this.selected = selected;
	}
}
