/*
 * A toolbar logo view that holds a logo image and a loading spinner in a horizontal LinearLayout,
 * and switches between them based on the page refresh state in the activity-scoped MainViewModel.
 * The attribute constructor builds both children, hides the spinner and sets the logo drawable.
 * The host must call setFragmentActivity before setOnClickListener. That method sends clicks to
 * both children and subscribes to the refresh LiveData, with the activity as lifecycle owner. Any
 * value other than "DONE" posted to that LiveData shows the spinner until "DONE" arrives;
 * ToolbarLogoPresenter posts such a value on click.
 */
package de.fenrevia.funke_newsapp.presentation.page.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

public class ToolbarLogo extends LinearLayout
{
    private ProgressBar progressBar;
    private ImageView imageView;
    private FragmentActivity fragmentActivity;

    public ToolbarLogo(Context context)
    {
        super(context);
    }

    /**
     * Only this constructor creates the child views; the other two constructors leave imageView
     * and progressBar null.
     */
    public ToolbarLogo(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        imageParams.gravity = Gravity.CENTER;
        imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        // Passing these match-parent params replaces the wrap-content params set on imageView
        // above, so the image fills the layout.
        addView(imageView, layoutParams);

        progressBar = new ProgressBar(context);

        addView(progressBar);
        // The spinner stays hidden until the refresh LiveData reports something other than "DONE".
        progressBar.setVisibility(View.GONE);

        setImage(null);
    }

    public ToolbarLogo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clicks go to both the spinner and the logo image. setFragmentActivity must be called first,
     * or the ViewModel lookup gets a null activity.
     */
    @Override
    public void setOnClickListener(OnClickListener l)
    {
        progressBar.setOnClickListener(l);
        imageView.setOnClickListener(l);

        // This is the MainViewModel scoped to the activity, the same instance ToolbarLogoPresenter
        // gets, so the values it posts reach this observer. Each call of setOnClickListener
        // registers one more observer.
        final ViewModelProvider factory =
                ViewModelProviders.of(fragmentActivity);
        final MainViewModel mainViewModel = factory.get(MainViewModel.class);
        // Show the progress indicator while a refresh is running, the logo once it reports "DONE"
        mainViewModel.getRefreshPageActionLiveData().observe(fragmentActivity, value ->
        {
            // The match is exact and case-sensitive. A click through ToolbarLogoPresenter posts
            // "Toolbar", which falls into the else branch and shows the spinner.
            if (value.equals("DONE"))
            {
                imageView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
            }
            else
            {
                imageView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
            }
        });
    }

    public void setImage(String imageURL)
    {
        // The bundled local-edition vector logo is loaded through LayoutUtils and set as the
        // image.
        Drawable localEditionLogo = LayoutUtils.getVectorGraphic(R.drawable.logo_local_edition_main, this.getContext());
        imageView.setImageDrawable(localEditionLogo);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setFragmentActivity(FragmentActivity parentActivity)
    {
        fragmentActivity = parentActivity;
    }
}
