/*
 * A single-line white text view that scrolls its content as a marquee and shows a title and a
 * subtitle joined by a separator. Each setter stores its part, with null turned into an empty
 * string, and then rebuilds the whole styled text through updateStyledText. When both parts are
 * present, the title and separator get AlphaSpan(0.66f) and the subtitle is bold with
 * AlphaSpan(1.0f). When only one part is present, it alone is styled, with no separator. The
 * separator comes from the separator XML attribute or setSeparator, and defaults to one space.
 */
package de.fenrevia.audioplayer.ui.lib

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import de.fenrevia.audioplayer.R

class BannerMarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var titleText: String = ""
    private var subtitleText: String = ""
    private var separatorText: String = " "

    init {

        // A marquee only scrolls in a single-line view that is selected; -1 lets it repeat without
        // limit.
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
        isSelected = true
        isFocusable = true
        isFocusableInTouchMode = true

        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.BannerMarqueeTextView, 0, 0)
            try {
                // A missing attribute falls back to the same single-space default as the field.
                separatorText = a.getString(R.styleable.BannerMarqueeTextView_separator) ?: " "
            } finally {
                a.recycle()
            }
        }
    }

    // Marquee Trigger
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Selection is set again on attach because detaching clears it, and without it the marquee
        // would not restart.
        isSelected = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isSelected = false // stop scrolling
    }

    fun setTitleAndSubtitle(title: String?, subtitle: String?) {
        this.titleText = title ?: ""
        this.subtitleText = subtitle ?: ""
        updateStyledText()
    }

    fun setTitle(title: String?) {
        this.titleText = title ?: ""
        updateStyledText()
    }

    fun setSubtitle(subtitle: String?) {
        this.subtitleText = subtitle ?: ""
        updateStyledText()
    }

    fun setSeparator(separator: String) {
        this.separatorText = separator
        updateStyledText()
    }

    private fun updateStyledText() {
        // Clears the view instead of building an empty spannable when both parts are empty.
        if (titleText.isEmpty() && subtitleText.isEmpty()) {
            text = ""
            return
        }

        // Build text without extra whitespace if one part is empty
        val fullText = when {
            titleText.isEmpty() -> subtitleText
            subtitleText.isEmpty() -> titleText
            else -> "$titleText$separatorText$subtitleText"
        }
        val spannable = SpannableString(fullText)

        if (titleText.isNotEmpty() && subtitleText.isNotEmpty()) {
            // Title style: non-bold + 66% alpha
            spannable.setSpan(AlphaSpan(0.66f),
                0, titleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(AlphaSpan(0.66f),
                titleText.length, titleText.length + separatorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Subtitle style: bold + 100% alpha
            spannable.setSpan(StyleSpan(Typeface.BOLD),
                titleText.length + separatorText.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(AlphaSpan(1.0f),
                titleText.length + separatorText.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else if (titleText.isNotEmpty()) {
            // Only title: dimmed
            spannable.setSpan(AlphaSpan(0.66f), 0, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // Only subtitle: bold + full alpha
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(AlphaSpan(1.0f), 0, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text = spannable
    }

    /**
     * These getters return the stored parts, not the displayed text, and return "" where null was
     * passed.
     */
    fun getTitle(): String = titleText
    fun getSubtitle(): String = subtitleText
}
