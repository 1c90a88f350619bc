/*
 * Static helpers for Android view and window work. They convert between pixels and density units,
 * toggle fullscreen and the soft keyboard, and color the status bar and progress spinners. They
 * also load font assets by name, parse colors whose alpha comes last, and trim duplicate slashes
 * from URLs. The methods share no state; the status bar color and the light-bar choice come from
 * the flavor configuration. An int color argument is a resource ID in some methods and a resolved
 * color value in others, so check each signature. Only the fullscreen toggles and hideSoftKeyboard
 * accept a null Activity.
 */
package de.fenrevia.funke_newsapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import de.fenrevia.funke_newsapp.R;

/**
 * Holds no fields, so every method depends only on its arguments, system services and the flavor
 * configuration.
 */
public class LayoutUtils {

    /**
     * Returns the default display's width in pixels, read through the given context's
     * WindowManager. The size is adjusted for rotation, so it changes when the device turns.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Uses the system-wide display density, not a context's, and truncates toward zero: at density
     * 2.625, 10 dp gives 26.25 and returns 26.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    /**
     * Inverse of dpToPx with the same truncation, so a round trip can lose a unit: 26 px at
     * density 2.625 is 9.9 and returns 9.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / (displayMetrics.density));
        return dp;
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale, matching the sp unit that
     * text sizes use: with scaledDensity 3.0, 48 px gives 16 sp.
     */
    public static float pixelsToSp(Context context, float pixels) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pixels / scaledDensity;
    }

    /**
     * Scales by a fixed factor that ignores device density and font scale: 100 px gives 6.2.
     */
    public static float pixelsToEms(float pixels) {
        return (float) (pixels * 0.062);
    }


    /**
     * The mask argument limits the change to the fullscreen flag alone, which hides the status
     * bar; a null activity is ignored.
     */
    public static void hideStatusBar(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    /**
     * Clears only the fullscreen flag set by hideStatusBar and leaves all other window flags as
     * they are.
     */
    public static void showStatusBar(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Hides the soft keyboard
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Hiding needs a window token, taken from the focused view; with no activity or no focused
        // view the method does nothing.
        if (activity != null) {
            View currentFocusedView = activity.getCurrentFocus();
            // Check if no view has focus:
            if (currentFocusedView != null) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        currentFocusedView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }
    }


    /**
     * Shows the soft keyboard
     */
    public static void showSoftKeyboard(View view) {
        // Focus is requested before showSoftInput so that the view is the one the input method
        // serves.
        InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Resolves the color resource named by the flavor configuration into a color value and hands
     * it to the overload below.
     */
    public static void setStatusBarColor(Activity activity) {
        int statusBarColor = ContextCompat.getColor(activity,
                FlavorConfigurator.Companion.configuration().statusBarColor());
        setStatusBarColor(statusBarColor, activity);
    }

    /**
     * Takes a resolved color value, not a resource ID. When the configuration asks for a light
     * status bar, setSystemUiVisibility replaces the decor view's whole visibility flag set with
     * the light-bar flag. This method only adds that flag and never removes it.
     */
    public static void setStatusBarColor(int color, Activity activity) {
        if (FlavorConfigurator.Companion.configuration().useLightStatusBar())
            activity.getWindow().getDecorView().
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Window window = activity.getWindow();
        // clear the translucent status flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The color shows only because the translucent flag was cleared and the background-drawing
        // flag added first.
        window.setStatusBarColor(color);
    }

    /**
     * SRC_IN keeps the spinner's shape and transparency and replaces its colors with the default
     * spinner color.
     */
    public static void setProgressColor(ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        int progressColor = ContextCompat.getColor(progressBar.getContext(), R.color.splash_spinner_color);
        drawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Here color is a color resource ID, resolved through ContextCompat.getColor, not an already
     * resolved color value.
     */
    public static void setProgressColor(ProgressBar progressBar, int color) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(ContextCompat.getColor(progressBar.getContext(), color),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * Every call loads a new Typeface from the assets folder and nothing is cached. Matching is
     * exact and case-sensitive, and a null identifier throws NullPointerException from the string
     * switch.
     */
    public static Typeface getTypeface(String fontIdentifier, Context context) {
        Typeface newTypeface;
        switch (fontIdentifier) {
            // FiraSans identifiers map one to one onto asset files of the same name.
            case "FiraSans-Black":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-Black.ttf");
                break;
            case "FiraSans-BlackItalic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-BlackItalic.ttf");
                break;
            case "FiraSans-Bold":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-Bold.ttf");
                break;
            case "FiraSans-BoldItalic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-BoldItalic.ttf");
                break;
            case "FiraSans-ExtraBold":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-ExtraBold.ttf");
                break;
            case "FiraSans-ExtraBoldItalic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-ExtraBoldItalic.ttf");
                break;
            case "FiraSans-ExtraLight":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-ExtraLight.ttf");
                break;
            case "FiraSans-ExtraLightItalic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-ExtraLightItalic.ttf");
                break;
            case "FiraSans-Italic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-Italic.ttf");
                break;
            case "FiraSans-Light":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-Light.ttf");
                break;
            case "FiraSans-LightItalic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-LightItalic.ttf");
                break;
            case "FiraSans-Medium":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-Medium.ttf");
                break;
            case "FiraSans-MediumItalic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-MediumItalic.ttf");
                break;
            case "FiraSans-Regular":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-Regular.ttf");
                break;
            case "FiraSans-SemiBold":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-SemiBold.ttf");
                break;
            case "FiraSans-SemiBoldItalic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-SemiBoldItalic.ttf");
                break;
            case "FiraSans-Thin":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-Thin.ttf");
                break;
            case "FiraSans-ThinItalic":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/FiraSans-ThinItalic.ttf");
                break;
            // OpenSans identifiers map onto snake_case file names. Note the lowercase b in
            // Semibold: "OpenSans-SemiBold" falls through to the default.
            case "OpenSans-Regular":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/open_sans_regular.ttf");
                break;
            case "OpenSans-Light":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/open_sans_light.ttf");
                break;
            case "OpenSans-Semibold":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/open_sans_semibold.ttf");
                break;
            case "OpenSans-Bold":
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/open_sans_bold.ttf");
                break;
            // Any identifier not listed above falls back to the regular OpenSans file.
            default:
                newTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/open_sans_regular.ttf");
        }
        return newTypeface;
    }

    /**
     * Passing the context's theme lets theme attribute references inside the drawable resolve
     * against that theme.
     */
    public static Drawable getVectorGraphic(@DrawableRes int resourceId, Context context) {
        return context.getResources().getDrawable(resourceId, context.getTheme());
    }

    /**
     * Parses a color string. This method differs from normal android parseColor(), because the
     * alpha channel position is handled correctly. Normal parseColor() handles the alpha channel
     * in the first parameter of the string, but we use it in the end, as HTML does.
     *
     * @param colorString The color String. E.g. "#ffaabb80"
     * @return parsed color as int
     */
    public static int parseColor(String colorString) {
        // Trace: "#ffaabb80" has eight digits after the hash, so it is rewritten to "#80ffaabb",
        // which Color.parseColor reads as alpha 0x80 over ffaabb. "#ffaabb" passes through
        // unchanged.
        if (hasAlphaChannel(colorString)) {
            return Color.parseColor(changeAlphaChannelPosition(colorString));
        } else {
            return Color.parseColor(colorString);
        }
    }

    /**
     * Moves the last two characters to just after the first one; assumes a leading '#' and at
     * least two digits.
     */
    private static String changeAlphaChannelPosition(String color) {
        return "#" + color.substring(color.length() - 2) + color.substring(1, color.length() - 2);
    }

    /**
     * Skips the first character without checking that it is '#'. Any digit count above six counts
     * as having alpha, and an empty string throws StringIndexOutOfBoundsException.
     */
    private static boolean hasAlphaChannel(String color) {
        String noHash = color.substring(1);
        return noHash.length() > 6;
    }

    /**
     * colorResourceId is a resource ID, resolved against the view's own context.
     */
    public static void setTextColor(TextView textView, int colorResourceId) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorResourceId));
    }

    /**
     * Calls Color.parseColor directly, so an eight-digit string is read with alpha first, unlike
     * parseColor above.
     */
    public static void setTextColor(TextView textView, String colorString) {
        textView.setTextColor(Color.parseColor(colorString));
    }


    /**
     * Puts the drawable in the left slot at its intrinsic size; the null arguments remove any
     * drawables already in the other three slots.
     */
    public static void setVectorDrawableLeft(TextView textView, @DrawableRes int resourceId, Context context) {
        textView.setCompoundDrawablesWithIntrinsicBounds(getVectorGraphic(resourceId, context), null, null, null);
    }

    public static String removeUnwantedDoubleSlashes(String urlString) {
        // the first 8 characters ("https://") are kept untouched
        return urlString.substring(0, 8) + urlString.substring(8).replace("//", "/");
    }
}
