package net.norrorel.cm_sdk_android_v3

import android.graphics.Color

/**
 * Configuration class for the consent layer UI
 */
class ConsentLayerUIConfig @JvmOverloads constructor(
    val position: Position = Position.FULL_SCREEN,
    val backgroundStyle: BackgroundStyle = BackgroundStyle.Dimmed(Color.BLACK, 0.5f),
    val cornerRadius: Float = 0f,

    val respectsSafeArea: Boolean = true,
    val isCancelable: Boolean = true,
    val allowsOrientationChanges: Boolean = true,
) {
    /**
     * Defines the position of the consent layer on screen.
     */
    class Position private constructor(val value: Int) {
        /**
         * Stays 0 for FULL_SCREEN, HALF_SCREEN_TOP and HALF_SCREEN_BOTTOM; only custom() sets
         * width and height.
         */
        var width: Int = 0
            private set
        var height: Int = 0
            private set

        /**
         * Used only by custom(), so width and height are fixed after construction; the setters are
         * private.
         */
        private constructor(value: Int, width: Int, height: Int) : this(value) {
            this.width = width
            this.height = height
        }

        /**
         * The preset positions are shared singletons, so comparing against FULL_SCREEN and the
         * others by reference works; custom() returns a new instance on every call.
         */
        companion object {
            /** Full screen display of the consent layer */
            @JvmField
            val FULL_SCREEN = Position(0)

            /** Half screen display of the consent layer - top area */
            @JvmField
            val HALF_SCREEN_TOP = Position(1)

            /** Half screen display of the consent layer - bottom area */
            @JvmField
            val HALF_SCREEN_BOTTOM = Position(2)

            /**
             * Custom position display of the consent layer.
             * Capable of using custom width and height.
             * @param width Custom width (as Int)
             * @param height Custom height (as Int)
             * @return Position object with custom dimensions
             */
            @JvmStatic
            fun custom(width: Int, height: Int): Position = Position(3, width, height)
        }
    }

    /**
     * Defines how the background is displayed
     */
    sealed class BackgroundStyle {
        /**
         * Alpha is stored as given and is not clamped to the 0.0 to 1.0 range here.
         */
        class Dimmed(
            @JvmField val color: Int,
            @JvmField val alpha: Float
        ) : BackgroundStyle()

        class Solid(@JvmField val color: Int) : BackgroundStyle()

        /**
         * Being an object, None has a single instance, and none() always returns that same
         * instance.
         */
        object None : BackgroundStyle()

        companion object {
            /**
             * Show a dimmed background with the specified color and opacity.
             *
             * @param color The color to use for dimming
             * @param alpha The alpha value between 0.0 (transparent) and 1.0 (opaque)
             * @return BackgroundStyle.Dimmed instance
             */
            @JvmStatic
            fun dimmed(color: Int, alpha: Float): BackgroundStyle = Dimmed(color, alpha)

            /**
             * Show a solid background with the specified color
             *
             * @param color The solid color to use for the background
             * @return BackgroundStyle.Solid instance
             */
            @JvmStatic
            fun solid(color: Int): BackgroundStyle = Solid(color)

            /**
             * No background styling (transparent)
             *
             * @return BackgroundStyle.None instance
             */
            @JvmStatic
            fun none(): BackgroundStyle = None
        }
    }
}
