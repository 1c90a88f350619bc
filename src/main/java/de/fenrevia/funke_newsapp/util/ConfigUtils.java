/*
 * Static helpers that apply remote-config style entries to text views, buttons and edit texts:
 * colour, alpha, font, size and letter spacing, plus text alignment in one overload. Also provides
 * a dp-to-pixel conversion, fixed menu font choices and the default states for two settings
 * switches. Each style overload converts values through LayoutUtils. All of them use the
 * configured letter spacing only when LayoutUtils.getDisplayWidth reports more than 500, and
 * otherwise a fixed 0.3 pixels converted to ems.
 */
package de.fenrevia.funke_newsapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSuperItem;

public class ConfigUtils {

    /**
     * This is the only overload that accepts nulls: a null entry or a null view returns with
     * nothing changed. The other overloads dereference their arguments directly.
     */
    public static void setFirebaseItemStyle(TextView textView, FirebaseStyleItem entry) {
        if (entry == null) return;
        if (textView != null) {
            textView.setTextColor(LayoutUtils.parseColor(entry.color));
            textView.setAlpha(entry.alpha);
            textView.setTypeface(LayoutUtils.getTypeface(entry.font, textView.getContext()));
            // The one-argument setTextSize reads the value as scaled pixels (sp).
            textView.setTextSize(entry.fontSize);
            if(LayoutUtils.getDisplayWidth(textView.getContext()) > 500) {
                textView.setLetterSpacing(LayoutUtils.pixelsToEms(entry.characterSpacing));
            }
            else{
                textView.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
            }
            String textAlignment = entry.textAlignment;
            // Matching ignores case. A null value, or one other than left, center or right, keeps
            // the view's current alignment. "left" maps to view start, so it flips in
            // right-to-left layouts.
            try {
                if (textAlignment != null) {
                    if (textAlignment.equalsIgnoreCase("left")) {
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    }
                    if (textAlignment.equalsIgnoreCase("center")) {
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    if (textAlignment.equalsIgnoreCase("right")) {
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same styling as above but without alignment or null checks, and the font size is multiplied
     * by factor: fontSize 16 with factor 1.25 gives 20 sp.
     */
    public static void setFirebaseItemStyle(TextView textView, FirebaseStyleItem entry, float factor) {
        textView.setTextColor(LayoutUtils.parseColor(entry.color));
        textView.setAlpha(entry.alpha);
        textView.setTypeface(LayoutUtils.getTypeface(entry.font, textView.getContext()));
        textView.setTextSize(entry.fontSize * factor);
        if(LayoutUtils.getDisplayWidth(textView.getContext()) > 500)
            textView.setLetterSpacing(LayoutUtils.pixelsToEms(entry.characterSpacing));
        else
            textView.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so 10 dp on a 480 dpi screen gives 10 × 3 = 30 px. The
        // result is not rounded.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static void setFirebaseItemStyle(Button button, FirebaseStyleSuperItem entry) {
        // The button is styled from the nested title entry of the super item.
        FirebaseStyleItem styleItem = entry.title;
        button.setTextColor(LayoutUtils.parseColor(styleItem.color));
        button.setAlpha(styleItem.alpha);
        button.setTypeface(LayoutUtils.getTypeface(styleItem.font, button.getContext()));
        button.setTextSize(styleItem.fontSize);
        if(LayoutUtils.getDisplayWidth(button.getContext()) > 500)
            button.setLetterSpacing(LayoutUtils.pixelsToEms(styleItem.characterSpacing));
        else
            button.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
    }

    public static void setFirebaseItemStyle(EditText editText, FirebaseStyleItem entry) {
        editText.setTextColor(LayoutUtils.parseColor(entry.color));
        editText.setAlpha(entry.alpha);
        editText.setTypeface(LayoutUtils.getTypeface(entry.font, editText.getContext()));
        editText.setTextSize(entry.fontSize);
        if(LayoutUtils.getDisplayWidth(editText.getContext()) > 500)
            editText.setLetterSpacing(LayoutUtils.pixelsToEms(entry.characterSpacing));
        else
            editText.setLetterSpacing(LayoutUtils.pixelsToEms(0.3f));
    }

    public static Float getMenuItemsFontSizeForMamo() {
        // A fixed value that is not read from the remote config.
        return 18f;
    }

    public static Typeface getMenuItemsTypeFaceForMamo(Context context, String style) {
        // Any style other than "medium" (ignoring case) gets the semibold font. Each call creates
        // a new Typeface from the assets.
        if(style.equalsIgnoreCase("medium"))
            return Typeface.createFromAsset(context.getAssets(), "fonts/moriston_personal_medium.otf");
        else
            return Typeface.createFromAsset(context.getAssets(), "fonts/moriston_personal_semibold.otf");
    }

    public static boolean getSwitchDefaultValue(String key) {
        FirebaseConfigCleverPush cleverPush = App.getFirebaseDataHolder().config.firebaseCleverPushSettings;
        if (cleverPush != null) {
            // Only these two keys have defaults. Any other key, or a missing CleverPush settings
            // block, gives false.
            switch (key) {
                case "cleverpush":
                    return cleverPush.defaultCleverPushSwitchState;
                case "googleAndFirebaseAnalytics":
                    return cleverPush.defaultFirebaseSwitchState;
            }
        }

        return false;
    }
}
