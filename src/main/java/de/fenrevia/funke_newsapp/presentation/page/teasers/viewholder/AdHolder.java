/*
 * Holds an ad row's view with no fields or binding of its own, so the row shows whatever the
 * passed view contains.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AdHolder extends RecyclerView.ViewHolder {
    public AdHolder(View view) {
        super(view);
    }
}
