package de.fenrevia.funke_newsapp.presentation.page.teasers;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

/**
 * Base for teaser list holders, adding static helpers that size teaser images from the display
 * width, map teaser type strings to drawable ids, and a helper that rewrites topic strings
 * according to the flavor configuration. Subclasses report their image id through getImageId.
 */
public abstract class TeaserViewHolder extends RecyclerView.ViewHolder {
    public static final String TEASER_ICON_TYPE_1 = "anzeige";
    public static final String TEASER_ICON_TYPE_2 = "der_sonntag";
    public static final String TEASER_ICON_TYPE_4 = "bz_abo";
    public static final String TEASER_ICON_TYPE_5 = "bz_abo_small";

    public abstract int getImageId();

    protected float factor = 1f;

    public TeaserViewHolder(View view) {
        super(view);
    }

    /**
     * Width is the display width minus padding and margin on both sides, height is 9/16 of it: a
     * 1080 px display with 16 px padding and 8 px margin gives 1080 - 32 - 16 = 1032 wide and 580
     * high. Only the left margin is set.
     */
    public static RelativeLayout.LayoutParams getParams(Context context) {
        int margin = (int)context.getResources().getDimension(R.dimen.article_card_margin);
        int padding = (int)context.getResources().getDimension(R.dimen.article_list_padding);
        int width = getDisplayWidth(context) - padding * 2 - 2 * margin;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (9 * width / 16d));
        params.leftMargin = margin;

        return params;
    }

    /**
     * Width in pixels as reported by Display.getSize for the default display.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Takes 35% of the same available width and a height of 5/6 of that, aligned to the parent's
     * right: 1032 available gives 361 wide and 300 high.
     */
    public static RelativeLayout.LayoutParams getMiniParams(Context context) {
        int margin = (int)context.getResources().getDimension(R.dimen.article_card_margin);
        int padding = (int)context.getResources().getDimension(R.dimen.article_list_padding);
        int width = (int) ((0.35 * (getDisplayWidth(context) - padding * 2 - 2 * margin)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (5 * width / 6d));
        params.leftMargin = margin;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        return params;
    }

    /**
     * Unknown types return 0, and a null type throws a NullPointerException from the string
     * switch. The subscription icons are looked up by name at runtime, and getIdentifier returns 0
     * for a missing drawable, which then falls back to ic_fudder.
     */
    public static int getTeaserIcon(String teaserType) {
        int img = 0;

        switch (teaserType) {
            case TEASER_ICON_TYPE_1:
                img = R.drawable.ic_anzeige;
                break;

            case TEASER_ICON_TYPE_2:
                img = R.drawable.ic_der_sonntag;
                break;

            case TEASER_ICON_TYPE_4:
                try {
                    img = App.getApplication().getResources()
                            .getIdentifier("bz_abo", "drawable", App.getApplication().getPackageName());
                } catch (Exception e) {
                    // On failure the large subscription icon falls back to the small variant
                    // through a recursive call, skipping the ic_fudder check below.
                    e.printStackTrace();
                    // fall back to the small variant
                    img = getTeaserIcon(TEASER_ICON_TYPE_5);
                    break;
                }

                if (img == 0) {
                    img = R.drawable.ic_fudder;
                }

                break;
            case TEASER_ICON_TYPE_5:
                try {
                    img = App.getApplication().getResources()
                            .getIdentifier("bz_abo_small", "drawable", App.getApplication().getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure here leaves img at 0.
                    break;
                }

                if (img == 0) {
                    img = R.drawable.ic_fudder;
                }
                break;
            default:
        }

        return img;
    }

    /**
     * When the flavor configuration asks for it, each sharp s becomes "SS", so "Straße" becomes
     * "StraSSe"; otherwise the topic is returned unchanged.
     */
    protected String normalizeTopic(String teaserTopic) {
        return FlavorConfigurator.Companion.configuration().escapeGermanUnsupportedLettersInTopicString() ? teaserTopic.replace("\u00df", "SS") : teaserTopic;
    }
}
