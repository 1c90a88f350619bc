/*
 * Turns given substrings of a TextView's current text into click targets. Each text is paired with
 * its listener and located in a SpannableString copy of the text. It is then wrapped in a
 * ClickableSpan that forwards the click, and the copy is set back with LinkMovementMethod.
 */
package de.fenrevia.funke_newsapp.util

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

class TextViewUtils {
    companion object {

        fun getLinkPair(linkText: String, onClickListener: View.OnClickListener): Pair<String, View.OnClickListener> =
            Pair(linkText, onClickListener)

        /**
         * Makes the first occurrence of each link text clickable; spans already on the text (its
         * link style) are kept and the text is not underlined again.
         */
        fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
            val spannableString = SpannableString(textView.text)
            for (link in links) {
                val start = spannableString.indexOf(link.first)
                // A link text that does not occur in the text is skipped without notice.
                if (start < 0) continue
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        link.second.onClick(view)
                    }

                    override fun updateDrawState(textPaint: TextPaint) {
                    }
                }
                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge out of the link.
                spannableString.setSpan(clickableSpan, start, start + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Without LinkMovementMethod the spans would never receive the tap.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setText(spannableString, TextView.BufferType.SPANNABLE)
        }
    }
}
