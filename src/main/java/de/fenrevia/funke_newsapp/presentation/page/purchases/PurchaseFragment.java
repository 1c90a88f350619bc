/*
 * Shows the paywall: a title, a list of products and up to three footer lines that carry one link
 * each. onViewCreated reads the paywall styles, styles the title and attaches the presenter, which
 * drives the screen through draw. The first draw creates the list adapter, and later draws only
 * refresh it. Product buttons, the close area and footer links all end in onClick, which wraps the
 * view id and tag into a Clickable for the presenter. Footer links put their target URL into the
 * tag first. The presenter is detached in onStop.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.purchase.PurchaseItem;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.ui.CustomTypefaceSpan;
import de.fenrevia.funke_newsapp.presentation.model.purchase.PurchaseViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo.DetailedInfoFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.TextViewUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;

import timber.log.Timber;

public class PurchaseFragment extends BaseFragment implements PurchaseView, View.OnClickListener {
	private PurchasePresenter presenter;
	private PurchaseAdapter adapter;
	
	private RecyclerView purchaseItems;
	private TextView purchasesTitle;
	private TextView purchasesFooter1;
	private TextView purchasesFooter3;
	private TextView purchasesFooter4;
	private LinearLayout purchasesFooter4Container;
    private RelativeLayout closeArea;
	/**
	 * Kept so that drawItems can hand the same styles to the adapter on each draw; it is stored
	 * before the presenter is attached.
	 */
	private ConfigurationManager.PaywallStylesConfig stylesConfig;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new PurchasePresenter(App.getComponent().getThreadingModule());
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_purchases, container, false);
		purchaseItems = view.findViewById(R.id.purchases_recycler_view);
		purchasesTitle = view.findViewById(R.id.purchases_title);
		purchasesFooter1 = view.findViewById(R.id.purchases_footer1);
		purchasesFooter3 = view.findViewById(R.id.purchases_footer3);
		purchasesFooter4 = view.findViewById(R.id.purchases_footer4);
		purchasesFooter4Container = view.findViewById(R.id.purchases_footer4_container);
        closeArea = view.findViewById(R.id.purchase_item_close_area);
		return view;
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ConfigurationManager.PaywallStylesConfig paywallStylesConfig = ConfigurationManager.createPaywallStylesConfig();
		// The styles are stored before the presenter is attached, so any draw the presenter
		// triggers already finds them.
		setStylesAndAttachPresenter(paywallStylesConfig);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TrackingUtils.trackScreenView("PurchaseScreen");
        // The close-area listener exists only while the fragment is resumed, matching its removal
        // in onPause.
        closeArea.setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
        closeArea.setOnClickListener(null);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		presenter.detach();
		super.onStop();
	}
	
	@Override
	public void displayDetailedInfoText(String title, String content, String info) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The detail page is added on top in the child manager and put on the back stack, so a
		// back press removes only the detail page.
		ft.add(R.id.purchase_fragment_main_container, DetailedInfoFragment.newInstance(title, content, info), DetailedInfoFragment.TAG);
		ft.addToBackStack(DetailedInfoFragment.TAG);
		ft.commit();
	}
	
	@Override
	public void close() {
		getActivity().onBackPressed();
	}
	
	@Override
	public void draw(@NonNull PurchaseViewModel model) {
		// The adapter is created lazily on the first draw, and later draws reuse it.
		if (purchaseItems.getAdapter() == null) {
			initList();
		}
		drawItems(model);
	}
	
	@Override
	public void launchPurchaseProcess(@NonNull PurchaseItem item) {
		presenter.purchaseProduct(getActivity(), item);
	}
	
	@Override
	public void openLink(@Nullable String link) {
		// A null link is ignored; otherwise the system picks an app for ACTION_VIEW on the parsed
		// URI.
		if (link != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
			startActivity(i);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Footer links arrive here with the footer TextView and the URL as its tag; product
		// buttons arrive with a PurchaseItem tag.
		presenter.onClick(new Clickable(view.getId(), view.getTag()));
	}
	
	private void drawItems(@NonNull PurchaseViewModel model) {
		purchasesTitle.setText(model.title);
		// Both adapter calls refresh the whole list.
		adapter.setStyles(stylesConfig);
		adapter.setData((ArrayList<PurchaseItem>) model.purchaseItems);

        String footer = model.footer;
        setUpFooterElement(footer);
	}

    private void setUpFooterElement(String footer) {
        // Each match takes the plain text before '[' as group 1 and the bracketed link text as
        // group 2, then skips to '(' and takes the text up to ')' as group 3; "Read [terms](x)"
        // gives "Read ", "terms" and "x".
        String regex = "([^\\[]*)\\[([^]]*)][^(]*\\(([^)]*)\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(footer);

        // Each find continues after the previous match, so the first, second and third links fill
        // footer 1, 3 and 4 in that order; a footer with fewer links leaves the later views
        // unchanged.
        if (matcher.find()) {
            String linkText = matcher.group(2);
            String plainText = matcher.group(1);
            String link = matcher.group(3);

            if (plainText != null && linkText != null && link != null) {
                Pair<String, View.OnClickListener> linkPair = TextViewUtils.Companion.getLinkPair(linkText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is stored as the tag just before the click is forwarded, so the
                        // presenter receives it through the Clickable.
                        purchasesFooter1.setTag(link);
                        PurchaseFragment.this.onClick(purchasesFooter1);
                        Timber.d("Link clicked %s", linkText);
                    }
                });
                CharSequence cs = getLinkStyle(purchasesFooter1, plainText, linkText);
                purchasesFooter1.setText(cs);
                TextViewUtils.Companion.makeLinks(purchasesFooter1, linkPair);
            }
        }

        if (matcher.find()) {
            String linkText = matcher.group(2);
            String plainText = matcher.group(1);
            String link = matcher.group(3);

            if (plainText != null && linkText != null && link != null) {
                Pair<String, View.OnClickListener> linkPair = TextViewUtils.Companion.getLinkPair(linkText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchasesFooter3.setTag(link);
                        PurchaseFragment.this.onClick(purchasesFooter3);
                        Timber.d("Link clicked %s", linkText);
                    }
                });
                CharSequence cs = getLinkStyle(purchasesFooter3, plainText, linkText);
                purchasesFooter3.setText(cs);
                TextViewUtils.Companion.makeLinks(purchasesFooter3, linkPair);
            }
        }

        if (matcher.find()) {
            // Only the fourth footer's container is made visible here, and only when a third link
            // exists.
            purchasesFooter4Container.setVisibility(View.VISIBLE);

            String linkText = matcher.group(2);
            String plainText = matcher.group(1);
            String link = matcher.group(3);

            if (plainText != null && linkText != null && link != null) {
                Pair<String, View.OnClickListener> linkPair = TextViewUtils.Companion.getLinkPair(linkText, view -> {
                    purchasesFooter4.setTag(link);
                    onClick(purchasesFooter4);
                    Timber.d("Link clicked %s", linkText);
                });
                CharSequence cs = getLinkStyle(purchasesFooter4, plainText, linkText);
                purchasesFooter4.setText(cs);

                TextViewUtils.Companion.makeLinks(purchasesFooter4, linkPair);
                // text following the last link is appended without link styling
                String last = link + ")";
                // The tail is searched after the first occurrence of the URL plus ')'; for "A
                // [b](c) end" that marker is "c)" and the tail is " end".
                if (footer.contains(last) && !footer.endsWith(last)) {
                    int i = footer.indexOf(last);
                    String result = footer.substring(i + last.length());
                    if (!result.isEmpty()) {
                        SpannableString clickSpannableString = new SpannableString(purchasesFooter4.getText());
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        // Appending the styled text keeps its spans, so the styling set by
                        // getLinkStyle and makeLinks stays on the linked part before the plain
                        // tail.
                        sb.append(clickSpannableString);
                        sb.setSpan(clickSpannableString, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.append(result);

                        purchasesFooter4.setText(sb, TextView.BufferType.SPANNABLE);
                    }
                }
            }
        }
    }

    private CharSequence getLinkStyle(TextView textView, String plainText, String linkText) {
        // Both fonts are loaded from assets on every call, which happens once per filled footer
        // line.
        Typeface open_sans_regular = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_regular.ttf");
        Typeface open_sans_bold = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_bold.ttf");

        int plainTextLength = plainText.length();
        int linkTextLength = linkText.length();

        SpannableStringBuilder builderPlainText = new SpannableStringBuilder(plainText);
        SpannableStringBuilder builderLinkText = new SpannableStringBuilder(linkText);

        CustomTypefaceSpan open_sans_regularSpanPlainText =
                new CustomTypefaceSpan("", open_sans_regular, 1f / 12f);

        builderPlainText.setSpan(open_sans_regularSpanPlainText, 0, plainTextLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CustomTypefaceSpan open_sans_boldSpanLinkText =
                new CustomTypefaceSpan("", open_sans_bold, 1f / 12f);

        builderLinkText.setSpan(open_sans_boldSpanLinkText, 0, linkTextLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setTextSize with a bare float uses scaled pixels, so the footer text is 12 sp.
        textView.setTextSize(12f);
        // The result is the plain text in the regular font followed directly by the link text in
        // bold, with no separator added.
        return TextUtils.concat(builderPlainText, builderLinkText);
    }

	private void initList() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		purchaseItems.setLayoutManager(linearLayoutManager);
     	// The fragment itself is the click listener for both buttons of each row.
     	adapter = new PurchaseAdapter(this);
		purchaseItems.setAdapter(adapter);
	}

    private void setStylesAndAttachPresenter(ConfigurationManager.PaywallStylesConfig config) {
        this.stylesConfig = config;
        // Only the title is styled here; the rows are styled by the adapter during draw.
        ConfigUtils.setFirebaseItemStyle(purchasesTitle, stylesConfig.getStyle().headline);
        presenter.attach(this);
    }

	@Override
	public void refreshContent() {
		super.refreshContent();

		// A content refresh leaves the paywall by going back, but only while the fragment is
		// attached to an activity.
		if (getActivity() != null) {
			naActivity().goBack();
		}
	}
}
