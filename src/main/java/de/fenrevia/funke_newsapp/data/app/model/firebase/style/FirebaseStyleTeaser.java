/*
 * Gathers the style of every teaser kind into one immutable Gson model. Most kinds appear as a
 * mobile/tablet pair, and each entry reuses one of two shapes: FirebaseStyleTeaserSmall, without a
 * text style, or FirebaseStyleTeaserBig, with one. Also included are a background colour, the box
 * headline variants and a component button style. An absent key leaves its field null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleTeaser {
	@SerializedName("backgroundColor")
	@Expose
	public final String backgroundColor;

	/**
	 * The plain text teaser uses the small shape, so there is no separate body text style for it.
	 */
	@SerializedName("textTeaser")
	@Expose
	public final FirebaseStyleTeaserSmall textTeaser;

	@SerializedName("smallTeaserMobile")
	@Expose
	public final FirebaseStyleTeaserSmall smallTeaserMobile;

	@SerializedName("smallTeaserTablet")
	@Expose
	public final FirebaseStyleTeaserSmall smallTeaserTablet;

	@SerializedName("bigTeaserMobile")
	@Expose
	public final FirebaseStyleTeaserBig bigTeaserMobile;

	@SerializedName("bigTeaserTablet")
	@Expose
	public final FirebaseStyleTeaserBig bigTeaserTablet;

	/**
	 * The two portrait entries use different shapes: mobile is small, tablet is big. So only
	 * portraitTeaserTablet carries a text style.
	 */
	@SerializedName("portraitTeaserMobile")
	@Expose
	public final FirebaseStyleTeaserSmall portraitTeaserMobile;

	@SerializedName("portraitTeaserTablet")
	@Expose
	public final FirebaseStyleTeaserBig portraitTeaserTablet;

	/**
	 * Both carousel opinion entries use the small shape, so neither device variant has a text
	 * style.
	 */
	@SerializedName("carouselOpinionTeaserMobile")
	@Expose
	public final FirebaseStyleTeaserSmall carouselOpinionTeaserMobile;

	@SerializedName("carouselOpinionTeaserTablet")
	@Expose
	public final FirebaseStyleTeaserSmall carouselOpinionTeaserTablet;

	/**
	 * Both opulence box entries use the big shape, so each carries a text style.
	 */
	@SerializedName("opulenceBoxTeaserMobile")
	@Expose
	public final FirebaseStyleTeaserBig opulenceBoxTeaserMobile;

	@SerializedName("opulenceBoxTeaserTablet")
	@Expose
	public final FirebaseStyleTeaserBig opulenceBoxTeaserTablet;

	@SerializedName("boxHeadline")
	@Expose
	public final FirebaseStyleTeaserBoxHeadline boxHeadline;

	@SerializedName("componentButton")
	@Expose
	public final FirebaseStyleItem componentButton;

	/**
	 * The fourteen parameters follow the field order exactly. Several neighbours share a type (for
	 * example the four FirebaseStyleTeaserSmall in a row), so swapped arguments still compile.
	 */
	public FirebaseStyleTeaser(String backgroundColor, FirebaseStyleTeaserSmall textTeaser,
							   FirebaseStyleTeaserSmall smallTeaserMobile, FirebaseStyleTeaserSmall smallTeaserTablet,
							   FirebaseStyleTeaserBig bigTeaserMobile, FirebaseStyleTeaserBig bigTeaserTablet,
							   FirebaseStyleTeaserSmall portraitTeaserMobile,
							   FirebaseStyleTeaserBig portraitTeaserTablet,
							   FirebaseStyleTeaserSmall carouselOpinionTeaserMobile,
							   FirebaseStyleTeaserSmall carouselOpinionTeaserTablet,
							   FirebaseStyleTeaserBig opulenceBoxTeaserMobile,
							   FirebaseStyleTeaserBig opulenceBoxTeaserTablet,
							   FirebaseStyleTeaserBoxHeadline boxHeadline,
							   FirebaseStyleItem componentButton) {
		this.backgroundColor = backgroundColor;
		this.textTeaser = textTeaser;
		this.smallTeaserMobile = smallTeaserMobile;
		this.smallTeaserTablet = smallTeaserTablet;
		this.bigTeaserMobile = bigTeaserMobile;
		this.bigTeaserTablet = bigTeaserTablet;
		this.portraitTeaserMobile = portraitTeaserMobile;
		this.portraitTeaserTablet = portraitTeaserTablet;
		this.carouselOpinionTeaserMobile = carouselOpinionTeaserMobile;
		this.carouselOpinionTeaserTablet = carouselOpinionTeaserTablet;
		this.opulenceBoxTeaserMobile = opulenceBoxTeaserMobile;
		this.opulenceBoxTeaserTablet = opulenceBoxTeaserTablet;
		this.boxHeadline = boxHeadline;
		this.componentButton = componentButton;
	}
}
