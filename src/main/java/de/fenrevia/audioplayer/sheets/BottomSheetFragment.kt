/*
 * Builds the sheet's rows either from the fixed SPEEDS list or from the config's menu, shows them
 * through BottomSheetListAdapter, and acts on a tapped row in onItemClick. The view is made in
 * code as a RelativeLayout holding one RecyclerView, colored from menuStyle. A speed row's id is
 * its Float as text and is parsed back on tap. A menu row's id is its BottomMenuOption name and is
 * read back with valueOf. The subscribe entry swaps the adapter in place, so the same sheet goes
 * on to list the subscribe options.
 */
package de.fenrevia.audioplayer.sheets

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.fenrevia.audioplayer.AudioPlayerModule
import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.config.AudioPlayerConfig
import de.fenrevia.audioplayer.config.BottomMenuOption
import de.fenrevia.audioplayer.styles.BottomMenuStyle
import de.fenrevia.audioplayer.styles.TextViewStyle
import de.fenrevia.audioplayer.styles.v2styles.FullPlayerStyleV2
import de.fenrevia.audioplayer.ui.BottomSheetListAdapter
import de.fenrevia.audioplayer.ui.BottomSheetListOption
import de.fenrevia.audioplayer.ui.OnItemClickListener
import de.fenrevia.audioplayer.ui.playerLayouts.LayoutViewV2

/**
 * Bottom sheet of the player: its menu (type AudioPlayer) or the speed choice (type SpeedMenu).
 * A chosen menu option goes to the module's listener and then to onOptionSelected; choosing
 * "subscribe" lists the subscribe options instead.
 */
class BottomSheetFragment(
    private val type: BottomSheetType,
    private val audioPlayerModule: AudioPlayerModule,
    private val onOptionSelected: ((BottomMenuOption) -> Unit)?,
    private val style: FullPlayerStyleV2?
) : BottomSheetDialogFragment(), OnItemClickListener {

    /**
     * The primary color serves as both row text and icon color. With no style, menuStyle is null
     * and the sheet keeps the layout's own colors.
     */
    private val menuStyle = style?.let {
        BottomMenuStyle(it.backgroundColor, it.dividerColor, TextViewStyle(it.primaryColor, null, null), null, it.primaryColor)
    }
    private lateinit var rootLayout: RelativeLayout
    private lateinit var optionList: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        rootLayout = RelativeLayout(context)
        optionList = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        rootLayout.addView(optionList, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        menuStyle?.containerViewBackgroundColor?.let { rootLayout.setBackgroundColor(it) }
        menuStyle?.dividerColor?.let { color ->
            val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // DividerItemDecoration draws its drawable at the drawable's intrinsic height, so
            // setSize makes each divider a 1 px line.
            divider.setDrawable(GradientDrawable().apply { setColor(color); setSize(0, 1) })
            optionList.addItemDecoration(divider)
        }

        val options = when (type) {
            BottomSheetType.SpeedMenu -> speedOptions()
            BottomSheetType.AudioPlayer -> menuOptions(audioPlayerModule.audioPlayerConfig, subscribe = false)
        }
        optionList.adapter = BottomSheetListAdapter(context, options, this, menuStyle, rootLayout)
        return rootLayout
    }

    private fun speedOptions(): ArrayList<BottomSheetListOption> {
        val current = audioPlayerModule.currentPlayerSpeed
        // Labels read like "1.25x" and ids like "1.25". The row whose speed equals the module's
        // current speed gets true as its flag.
        return SPEEDS.mapTo(ArrayList()) { speed ->
            BottomSheetListOption("${speed}x", speed.toString(), speed == current, R.drawable.ic_play_arrow)
        }
    }

    /**
     * The menu lists its options and, when any subscribe option is enabled, the subscribe entry.
     */
    private fun menuOptions(config: AudioPlayerConfig?, subscribe: Boolean): ArrayList<BottomSheetListOption> {
        // With no config the sheet opens with no rows.
        config ?: return ArrayList()
        val menu = config.audioPlayerBottomSheetConfig
        val subscribeOptions = menu.subscribeOptions.filter { isEnabled(it, config) }
        val options = if (subscribe) {
            subscribeOptions
        } else {
            // The subscribe entry is added only when the config enables subscribing and at least
            // one subscribe option passes isEnabled. Tapping it opens that filtered list.
            menu.menuOptions.filter { isEnabled(it, config) } +
                listOfNotNull(BottomMenuOption.ABONNIEREN.takeIf { subscribeOptions.isNotEmpty() && config.isSubscribeEnabled })
        }
        return options.mapTo(ArrayList()) { option ->
            BottomSheetListOption(config.audioPlayerBottomSheetTitles[option] ?: option.name, option.name, false, 0)
        }
    }

    /**
     * Used as an expression, this when must cover every BottomMenuOption, so a new constant fails
     * to compile until it gets a flag here.
     */
    private fun isEnabled(option: BottomMenuOption, config: AudioPlayerConfig): Boolean = when (option) {
        BottomMenuOption.ABONNIEREN -> config.isSubscribeEnabled
        BottomMenuOption.ABONNIEREN_SPOTIFY -> config.isSpotifyEnabled
        BottomMenuOption.ABONNIEREN_APPLE_PODCASTS -> config.isApplePodcastsEnabled
        BottomMenuOption.ABONNIEREN_DEEZER -> config.isDeezerEnabled
        BottomMenuOption.SHARE_ARTICLE -> config.isShareEnabled
        BottomMenuOption.BOOKMARK_ARTICLE -> config.isBookmarkEnabled
        BottomMenuOption.ABONNIEREN_GOOGLE_PODCASTS, BottomMenuOption.ALLE_FOLGEN -> true
    }

    override fun onItemClick(optionId: String) {
        // Speed ids are not enum names, so this branch has to return before valueOf, which would
        // throw on an id such as "1.25".
        if (type == BottomSheetType.SpeedMenu) {
            audioPlayerModule.setPlayerSpeed(optionId.toFloat())
            val context = requireContext()
            // setPackage limits the refresh broadcast to receivers in this app.
            context.sendBroadcast(Intent(LayoutViewV2.ACTION_REFRESH_SPEED).setPackage(context.packageName))
            dismiss()
            return
        }
        val option = BottomMenuOption.valueOf(optionId)
        if (option == BottomMenuOption.ABONNIEREN) {
            // The sheet stays open and the module hears nothing here; only the next tap on a
            // subscribe option is reported.
            optionList.adapter = BottomSheetListAdapter(
                requireContext(), menuOptions(audioPlayerModule.audioPlayerConfig, subscribe = true), this, menuStyle, rootLayout
            )
            return
        }
        // The module is told first, then the fragment's own callback runs, and only then is the
        // sheet closed.
        audioPlayerModule.onBottomMenuOptionSelected(option)
        onOptionSelected?.invoke(option)
        dismiss()
    }

    private companion object {
        val SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
    }
}
