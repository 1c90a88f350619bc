/*
 * Screen for choosing small, medium or large article text. It creates an
 * ArticleFontManagePresenter in onCreateView and forwards each click to it as a Clickable holding
 * the view id and tag. onStart attaches the presenter first; the presenter then reports the stored
 * size through onArticleFontTypeSelected. At that point style is still null, so the options are
 * drawn only once setStyle runs in addObservers. onStop detaches the presenter.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlefont;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleArticleFont;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class ArticleFontManageFragment extends BaseFragment implements ArticleFontManagerView {

    /**
     * Index into the small, medium and large option views. -1 means no option is highlighted.
     */
    private int idxSelected = -1;
    private TextView tvOptionSmall;
    private TextView tvOptionMedium;
    private TextView tvOptionLarge;
    private Button btnSave;
    private TextView tvTitle;
    private TextView tvDetails;

    private ArticleFontManagePresenter presenter;
    /**
     * Stays null until setStyle receives a non-null style. While it is null, refreshOptionsStyle
     * does nothing.
     */
    private FirebaseStyleArticleFont style = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_change_font, container, false);

        // A new presenter is created each time the view is inflated, so a pending but unsaved
        // choice does not survive view recreation.
        presenter = new ArticleFontManagePresenter(App.getComponent().getDataModule().getSharedPreferencesModule());

        tvOptionSmall = view.findViewById(R.id.tvOptionSmall);
        tvOptionMedium = view.findViewById(R.id.tvOptionMedium);
        tvOptionLarge = view.findViewById(R.id.tvOptionLarge);
        btnSave = view.findViewById(R.id.btnSave);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDetails = view.findViewById(R.id.tvDetails);

        tvOptionSmall.setOnClickListener(this::onClick);
        tvOptionMedium.setOnClickListener(this::onClick);
        tvOptionLarge.setOnClickListener(this::onClick);
        btnSave.setOnClickListener(this::onClick);

        ImageView defaultCloseButton = view.findViewById(R.id.ivClose);
        ImageView mamoCloseButton = view.findViewById(R.id.ivCloseMamo);
        // The build flavor picks which close button is shown. The default button becomes INVISIBLE
        // and keeps its layout space, while the custom one becomes GONE. Only the visible button
        // gets a listener, and the presenter handles both ids.
        if (FlavorConfigurator.Companion.configuration().articleFontManageUseCustomCloseButton()) {
            defaultCloseButton.setVisibility(View.INVISIBLE);
            mamoCloseButton.setVisibility(View.VISIBLE);
            mamoCloseButton.setOnClickListener(this::onClick);
        } else {
            defaultCloseButton.setVisibility(View.VISIBLE);
            mamoCloseButton.setVisibility(View.GONE);
            defaultCloseButton.setOnClickListener(this::onClick);
        }

        return view;
    }

    public void onClick(View view) {
        if (presenter != null) {
            presenter.onClick(new Clickable(view.getId(), view.getTag()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach must come before addObservers; see the style note above on why the options are
        // first drawn in setStyle.
        presenter.attach(this);
        addObservers();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("ArticleFontManagerScreen");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter drops its view on detach, so clicks arriving after onStop are ignored
        // there.
        presenter.detach();
    }

    @Override
    public void onArticleFontTypeSelected(ArticleFontType fontType) {
        // A type outside the three branches leaves the previous index in place, but the options
        // are still redrawn.
        if (fontType.equals(ArticleFontType.Small)) {
            idxSelected = 0;
        } else if (fontType.equals(ArticleFontType.Medium)) {
            idxSelected = 1;
        } else if (fontType.equals(ArticleFontType.Large)) {
            idxSelected = 2;
        }
        refreshOptionsStyle();
    }

    private void refreshOptionsStyle() {
        if (style == null) {
            return;
        }

        // The array order matches the index values 0, 1 and 2 and the ArticleFontType values.
        TextView[] options = {tvOptionSmall, tvOptionMedium, tvOptionLarge};
        for (int i=0; i<options.length; i++) {
            TextView tv = options[i];
            if (i == idxSelected) {
                tv.setTextColor(LayoutUtils.parseColor(style.optionTextColorSelected));
            } else {
                tv.setTextColor(LayoutUtils.parseColor(style.optionTextColorUnselected));
            }

            // Size and typeface are the same for every option; only the text color marks the
            // selection.
            tv.setTextSize(style.optionTextSize);
            Typeface tf = LayoutUtils.getTypeface(style.optionFont, tv.getContext());
            tv.setTypeface(tf);
        }
    }

    @Override
    public void onClose() {
        // Closes by sending a back press to the host activity. Nothing happens if the fragment is
        // no longer attached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Reads the data holder once per onStart. Later changes to the holder are not applied until
     * the next start.
     */
    private void addObservers() {
        FirebaseDataHolder fdh = App.getFirebaseDataHolder();
        setStyle(fdh.style.articleFontSetting);
        setConfig(fdh.config.articleFontManage);
    }

    private void setConfig(FirebaseConfigArticleFont config) {
        // Without config, the texts from the layout stay in place.
        if (config == null) {
            return;
        }

        tvTitle.setText(config.title);
        tvDetails.setText(config.details);
        btnSave.setText(config.save);
        tvOptionSmall.setText(config.optionSmall);
        tvOptionMedium.setText(config.optionMedium);
        tvOptionLarge.setText(config.optionLarge);
    }

    private void setStyle(FirebaseStyleArticleFont fontStyle) {
        if (fontStyle == null) {
            return;
        }
        this.style = fontStyle;

        tvTitle.setTextColor(LayoutUtils.parseColor(fontStyle.titleTextColor));
        tvTitle.setTextSize(fontStyle.titleTextSize);
        Typeface tf = LayoutUtils.getTypeface(fontStyle.titleFont, tvTitle.getContext());
        tvTitle.setTypeface(tf);

        // The background is skipped for flavors that use a custom save button, but the text color,
        // font and size are applied either way.
        if (!FlavorConfigurator.Companion.configuration().articleFontManageUseCustomSaveButton()) {
            btnSave.setBackgroundColor(LayoutUtils.parseColor(fontStyle.saveButtonBackground));
        }
        btnSave.setTextColor(LayoutUtils.parseColor(fontStyle.saveButtonTextColor));
        tf = LayoutUtils.getTypeface(fontStyle.saveButtonFont, btnSave.getContext());
        btnSave.setTypeface(tf);
        btnSave.setTextSize(fontStyle.saveButtonTextSize);

        tvDetails.setTextSize(fontStyle.detailsTextSize);
        tvDetails.setTextColor(LayoutUtils.parseColor(fontStyle.detailsTextColor));
        tf = LayoutUtils.getTypeface(fontStyle.detailsFont, tvDetails.getContext());
        tvDetails.setTypeface(tf);

        // Redraws the options now that a style exists, covering the selection reported earlier by
        // attach.
        refreshOptionsStyle();
    }

}
