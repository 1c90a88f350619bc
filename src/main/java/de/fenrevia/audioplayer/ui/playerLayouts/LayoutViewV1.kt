package de.fenrevia.audioplayer.ui.playerLayouts

import android.content.Context
import android.util.AttributeSet

/**
 * The V1 player layout; the bottom menu gives it its own row layout.
 */
class LayoutViewV1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LayoutViewBase(context, attrs, defStyleAttr)
