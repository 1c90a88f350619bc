/*
 * Shared view helpers for the player: applying styles to text views, building the SeekBar progress
 * drawable, and the imageUrl binding adapter that the playlist row bindings call.
 */
package de.fenrevia.audioplayer.extras

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.squareup.picasso.Picasso

import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.styles.TextViewStyle

object Utils {

    /**
     * Applies only the parts of the style that are set.
     */
    fun applyTextView(style: TextViewStyle, textView: TextView) {
        style.textViewTextColor?.let { textView.setTextColor(it) }
        style.textViewFont?.typeface?.let { textView.typeface = it }
        // Sizes are taken in sp, so they follow the user's font scale.
        style.textViewFontSize?.let { textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
    }

    /**
     * Progress drawable for a SeekBar: the played part runs from the start to the end color, the
     * rest of the track shows the start color faded.
     */
    fun createSeekBarDrawable(context: Context, progressStartColor: Int, progressEndColor: Int): Drawable {
        // 2 dp in pixels; at a display density of 3 that is 6 px.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)
        val track = GradientDrawable().apply {
            cornerRadius = radius
            setColor(progressStartColor)
            // 0x4D of 255 leaves the track about 30% opaque.
            alpha = 0x4D
        }
        val played = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(progressStartColor, progressEndColor)).apply {
            cornerRadius = radius
        }
        // The SeekBar finds the layers by these ids and sets the clip's level, so only the played
        // share of the gradient shows, growing from the start side.
        return LayerDrawable(arrayOf(track, ClipDrawable(played, Gravity.START, ClipDrawable.HORIZONTAL))).apply {
            setId(0, android.R.id.background)
            setId(1, android.R.id.progress)
        }
    }

    /**
     * Binding adapter of the playlist rows' imageUrl variable; an empty url shows the fallback
     * artwork.
     */
    @JvmStatic
    @BindingAdapter("imageUrl")
    fun loadImage(view: ImageView, imageUrl: String?) {
        // A null or empty url skips Picasso; otherwise the fallback stays as a placeholder until
        // the image loads.
        if (imageUrl.isNullOrEmpty()) {
            view.setImageResource(R.drawable.ic_audioplayer_fallback)
        } else {
            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_audioplayer_fallback).into(view)
        }
    }
}
