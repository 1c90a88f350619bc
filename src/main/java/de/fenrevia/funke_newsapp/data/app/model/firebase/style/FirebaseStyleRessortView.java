/*
 * Holds the ressort screen's styling as one immutable Gson model. Each final field is bound by
 * @SerializedName to a JSON key and holds either a nested style object (section header, search
 * header, dropdown, teaser, toolbar, ressort blocks) or the plain backgroundColor string. A key
 * missing from the JSON leaves its field null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleRessortView {
	@SerializedName("sectionHeader")
	@Expose
	public final FirebaseStyleItem sectionHeader;

	@SerializedName("searchHeader")
	@Expose
	public final FirebaseStyleRessortViewSearchHeader searchHeader;

	@SerializedName("dropdown")
	@Expose
	public final FirebaseStyleRessortViewDropdown dropdown;

	@SerializedName("teaser")
	@Expose
	public final FirebaseStyleTeaser teaser;

	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	/**
	 * The JSON key is actionbarToolbar, not toolbarNavBar. The Java name can be renamed freely,
	 * but the annotation string must match the JSON.
	 */
	@SerializedName("actionbarToolbar")
	@Expose
	public final FirebaseStyleToolbarNavBar toolbarNavBar;

	@SerializedName("ressortBlocks")
	@Expose
	public final RessortBlocks ressortBlocks;


	public FirebaseStyleRessortView(FirebaseStyleItem sectionHeader, FirebaseStyleRessortViewSearchHeader searchHeader,
									FirebaseStyleRessortViewDropdown dropdown, FirebaseStyleTeaser teaser,
									String backgroundColor, FirebaseStyleToolbarNavBar toolbarNavBar,
									RessortBlocks ressortBlocks) {
		this.sectionHeader = sectionHeader;
		this.searchHeader = searchHeader;
		this.dropdown = dropdown;
		this.teaser = teaser;
		this.backgroundColor = backgroundColor;
		this.toolbarNavBar = toolbarNavBar;
		this.ressortBlocks = ressortBlocks;
	}
}
