/*
 * Shows the screen presented after an app update, inside MainActivity. It inflates the layout and
 * fills three benefit lines, each a bold lead-in followed by regular text at 16dp. After the first
 * layout it sizes the illustration from the card height that the scroll area and button row leave
 * over. The continue button closes the fragment, hands control back to MainActivity's tooltip and
 * status bar, and stores that the screen was seen.
 */
package de.fenrevia.funke_newsapp.onboarding.update

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.MetricAffectingSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.removeUpdateOnboardingFragment
import de.fenrevia.funke_newsapp.extensions.setStatusBarColor
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity

class UpdateOnboardingFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_update_onboarding, container, false)
        // If the host is not a MainActivity, the removal, tooltip and status bar steps are
        // skipped, but the seen flag is still written.
        view.findViewById<View>(R.id.continueButton)?.setOnClickListener {
            val mainActivity = activity as? MainActivity
            mainActivity?.let {
                it.supportFragmentManager.removeUpdateOnboardingFragment()
            }
            mainActivity?.openBottomSheetTooltip()

            mainActivity?.let { it.setStatusBarColor(R.color.background100) }

            App.getComponent().dataModule.sharedPreferencesModule
                .putBooleanSynchronously("UPDATE_ONBOARDING_SEEN", true)
        }

        // With no attached context the benefit TextViews keep whatever text the layout gives them.
        context?.let { ctx ->
            val benefitText1 = createStyledBenefitText(
                context = ctx,
                part1ResId = R.string.update_onboarding_benefit1_part1,
                part2ResId = R.string.update_onboarding_benefit1_part2
            )

            val benefitText2 = createStyledBenefitText(
                context = ctx,
                part1ResId = R.string.update_onboarding_benefit2_part1,
                part2ResId = R.string.update_onboarding_benefit2_part2
            )

            val benefitText3 = createStyledBenefitText(
                context = ctx,
                part1ResId = R.string.update_onboarding_benefit3_part1,
                part2ResId = R.string.update_onboarding_benefit3_part2
            )

            view.findViewById<TextView>(R.id.benefit1)?.text = benefitText1
            view.findViewById<TextView>(R.id.benefit2)?.text = benefitText2
            view.findViewById<TextView>(R.id.benefit3)?.text = benefitText3
        }

        // Calculate and apply illustration height
        setIllustrationHeight(view)

        return view
    }

    private fun setIllustrationHeight(content: View) {
        val contentCard = content.findViewById<View>(R.id.content_card)
        val illustrationRegion = content.findViewById<View>(R.id.illustrationRegion)
        val contentScroll = content.findViewById<View>(R.id.content_scroll)
        val buttonContainer = content.findViewById<View>(R.id.button_container)

        // Heights read before layout are zero, so the calculation waits for the first global
        // layout. The listener removes itself first, so the relayout caused by changing the
        // illustration height does not run the calculation again.
        contentCard?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                contentCard.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val totalCardHeight = contentCard.height
                val scrollHeight = contentScroll?.height ?: 0
                val buttonContainerHeight = buttonContainer?.height ?: 0
                // A missing scroll area or button container counts as 0. Example: card 1000,
                // scroll 600, buttons 150 gives 250 * 1.23 = 307.5, which toInt truncates to 307
                // px.
                val illustrationHeight = ((totalCardHeight - scrollHeight - buttonContainerHeight) * 1.23).toInt()

                illustrationRegion?.let { region ->
                    val layoutParams = region.layoutParams
                    layoutParams.height = illustrationHeight
                    // Assigning the params back is what makes the view request a new layout with
                    // the new height.
                    region.layoutParams = layoutParams
                }
            }
        })
    }

    /**
     * Returns "part1 part2" as one spannable. Both fonts use !!, so a font that fails to load
     * throws here. Example: part1 "Fast" covers 0..4 in bold, and " news" covers 4..9 in regular.
     */
    private fun createStyledBenefitText(
        context: Context,
        part1ResId: Int,
        part2ResId: Int
    ): SpannableStringBuilder {
        val part1 = context.getString(part1ResId)
        val part2 = context.getString(part2ResId)

        // Load the fonts using ResourcesCompat
        val firasansBold = ResourcesCompat.getFont(context, R.font.firasans_bold)!!

        val firasansRegular = ResourcesCompat.getFont(context, R.font.firasans_regular)!!

        // Create SpannableStringBuilder
        val spannableString = SpannableStringBuilder()

        // Append first part with Fira Sans Bold
        val startIndex = 0
        spannableString.append(part1)
        val endIndex = startIndex + part1.length

        spannableString.setSpan(
            CustomTypefaceSpan(firasansBold),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The true flag makes 16 a dip value rather than raw pixels.
        spannableString.setSpan(
            AbsoluteSizeSpan(16, true),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Append second part with Fira Sans Regular
        val secondStartIndex = endIndex
        // The joining space is appended with part2, so it falls inside the regular-font span
        // rather than the bold one.
        spannableString.append(" $part2")
        val secondEndIndex = spannableString.length

        spannableString.setSpan(
            CustomTypefaceSpan(firasansRegular),
            secondStartIndex,
            secondEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            AbsoluteSizeSpan(16, true),
            secondStartIndex,
            secondEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    /**
     * Extends MetricAffectingSpan rather than a draw-only span, so the typeface is applied both
     * when text is measured and when it is drawn. This keeps line widths in step with the rendered
     * glyphs.
     */
    class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateDrawState(ds: TextPaint) {
            applyCustomTypeFace(ds)
        }

        override fun updateMeasureState(paint: TextPaint) {
            applyCustomTypeFace(paint)
        }

        private fun applyCustomTypeFace(paint: Paint) {
            paint.typeface = typeface
        }
    }
}
