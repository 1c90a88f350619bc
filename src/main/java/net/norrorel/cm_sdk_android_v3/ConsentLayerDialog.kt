package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Manages the CMP consent layer dialog with configurable UI options
 * Supports custom positioning and styling through ConsentLayerUIConfig
 */
class ConsentLayerDialog(
    private val activity: Activity,
    private val config: ConsentLayerUIConfig,
    private val webViewContainer: WebViewContainer,
    private val webViewManager: WebViewManager,
    private val dialogFactory: DialogFactory = DefaultDialogFactory()
) : DefaultLifecycleObserver {
    companion object {
        private const val CONTAINER_ELEVATION = 8f
    }

    private var dialog: Dialog? = null

    /**
     * Shows the consent layer dialog with the configured UI settings
     * Cleans up any existing dialog before showing the new one
     * Sets up lifecycle awareness to handle activity lifecycle changes
     */
    fun show() {
        // Any previous dialog is dismissed first, so at most one dialog is held and the lifecycle
        // observer is never added twice.
        dismiss()

        val dialog = dialogFactory.createDialog(activity)
        val rootLayout = createRootLayout()

        dialog.setContentView(rootLayout)
        dialog.setCancelable(config.isCancelable)

        // MATCH_PARENT on the window lets the root layout cover the whole screen, so the container
        // can be pinned to the top or bottom edge within it.
        dialog.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // This transparent drawable is replaced straight away by applyBackgroundStyle. It only
            // matters if that style leaves the window background unset, which none of the current
            // branches do.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            applyBackgroundStyle(this)
            when (config.position) {
                ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM -> {
                    setGravity(Gravity.BOTTOM)
                    setupContainer(rootLayout, isTop = false)
                }
                ConsentLayerUIConfig.Position.HALF_SCREEN_TOP -> {
                    setGravity(Gravity.TOP)
                    setupContainer(rootLayout, isTop = true)
                }
                else -> {
                    setGravity(Gravity.CENTER)
                    setupContainer(rootLayout, isFullScreen = true)
                }
            }
        }

        dialog.setOnDismissListener { 
            Log.d("CMPConsentLayerDialog", "Dialog dismissed")
        }

        dialog.show()
        // The reference is stored only after show() succeeds; if show() throws, isShowing() stays
        // false and dismiss() has nothing to clear.
        this.dialog = dialog

        // Add lifecycle observer to handle activity lifecycle
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(this)
        }
    }

    /**
     * Creates the root layout for the dialog
     * @return ConstraintLayout that serves as the root container
     */
    private fun createRootLayout(): ConstraintLayout {
        return ConstraintLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
        }
    }

    /**
     * Creates the background drawable for the container
     * @param isTop Whether this is a top-positioned container
     * @param isFullScreen Whether this is a full-screen container
     * @return GradientDrawable configured with the appropriate corner radii
     */
    private fun createContainerBackground(isTop: Boolean = false, isFullScreen: Boolean = false): GradientDrawable {
        return GradientDrawable().apply {
            if (!isFullScreen) {
                // cornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. Only the edge facing the screen centre is rounded.
                cornerRadii = if (isTop) {
                    // Round bottom corners for top positioned container
                    floatArrayOf(
                        0f, 0f,                    // Top-left
                        0f, 0f,                    // Top-right
                        config.cornerRadius, config.cornerRadius,  // Bottom-right
                        config.cornerRadius, config.cornerRadius   // Bottom-left
                    )
                } else {
                    // Round top corners for bottom positioned container
                    floatArrayOf(
                        config.cornerRadius, config.cornerRadius,  // Top-left
                        config.cornerRadius, config.cornerRadius,  // Top-right
                        0f, 0f,                   // Bottom-right
                        0f, 0f                    // Bottom-left
                    )
                }
            } else {
                cornerRadius = config.cornerRadius
            }
            setColor(Color.WHITE)
        }
    }

    /**
     * Sets up the container view with appropriate positioning and styling
     * @param rootLayout The root ConstraintLayout to add the container to
     * @param isTop Whether to position the container at the top
     * @param isFullScreen Whether to make the container full screen
     */
    private fun setupContainer(rootLayout: ConstraintLayout, isTop: Boolean = false, isFullScreen: Boolean = false) {
        val container = webViewContainer.createContainer(activity).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                if (isFullScreen) ConstraintLayout.LayoutParams.MATCH_PARENT
                else (activity.resources.displayMetrics.heightPixels / 2)
            ).apply {
                // A half-screen container is constrained only at its anchored edge, so its fixed
                // height grows away from that edge.
                if (isFullScreen) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                } else if (isTop) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                } else {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }

            this.background = createContainerBackground(isTop, isFullScreen)
            elevation = CONTAINER_ELEVATION
        }

        rootLayout.addView(container)
    }

    /**
     * Applies the configured background style to the dialog window
     * Handles different background styles (Dimmed, Solid, None)
     * @param window The window to apply the background style to
     */
    private fun applyBackgroundStyle(window: android.view.Window) {
        when (val style = config.backgroundStyle) {
            is ConsentLayerUIConfig.BackgroundStyle.Dimmed -> {
                // The alpha fraction is scaled to 0–255 and replaces the colour's own alpha. For
                // example, alpha 0.5 gives 127, since toInt truncates. Values outside 0..1 are not
                // clamped here.
                val color = android.graphics.Color.argb(
                    (style.alpha * 255).toInt(),
                    android.graphics.Color.red(style.color),
                    android.graphics.Color.green(style.color),
                    android.graphics.Color.blue(style.color)
                )
                window.setBackgroundDrawable(ColorDrawable(color))
            }
            is ConsentLayerUIConfig.BackgroundStyle.Solid -> {
                window.setBackgroundDrawable(ColorDrawable(style.color))
            }
            is ConsentLayerUIConfig.BackgroundStyle.None -> {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    /**
     * Dismisses the current dialog if it exists
     * Cleans up the dialog reference and lifecycle observer
     */
    fun dismiss() {
        // Setting dialog to null makes isShowing() false and makes repeated dismiss() calls
        // harmless no-ops.
        dialog?.dismiss()
        dialog = null
        
        // Remove lifecycle observer
        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    /**
     * Checks if the dialog is currently showing
     * @return true if the dialog exists and is showing
     */
    fun isShowing(): Boolean = dialog?.isShowing == true

    /**
     * Dismisses the dialog when the lifecycle owner is destroyed
     * @param owner The lifecycle owner (e.g., activity)
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Dismissing on destroy keeps the dialog from outliving its activity's window. dismiss()
        // also removes this observer.
        dismiss()
    }
}
