/*
 * Shows a flat list of MenuItem entries in a RecyclerView and picks a row layout for each item's
 * type: expandable menu rows, divider headings, settings rows, a pin view, a search field and an
 * environment-change row. getItemViewType maps each type to a private constant, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands each holder to its bind method. Clicks
 * leave the adapter by three routes: the onClickListener lambda for leaf items, child rows and
 * settings rows; the openSearch lambda when the search field gains focus; and MainEventListener
 * for the environment row. Expansion state is kept in each MenuItem's mutable isExpanded flag, so
 * whoever owns the items list shares it.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.main.SheetType
import de.fenrevia.funke_newsapp.bottomsheet.views.PinView
import de.fenrevia.funke_newsapp.extensions.dpToPx
import de.fenrevia.funke_newsapp.presentation.lib.ui.CustomSearchView
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEventListener

/**
 * The items list is fixed when the adapter is built, and every position lookup and getItemCount
 * read from it directly.
 */
class BottomSheetMenuAdapter(
    private val items: List<MenuItem>,
    private val onClickListener: (MenuItem) -> Unit,
    private val openSearch: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any type not listed here, in practice NORMAL, falls through to VIEW_TYPE_NORMAL. These
     * constants are the keys that onCreateViewHolder switches on, so each one must stay unique.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            MenuItemType.SETTINGS -> VIEW_TYPE_SETTINGS
            MenuItemType.DIVIDER -> VIEW_TYPE_DIVIDER
            MenuItemType.VERSION_PIN -> VIEW_TYPE_PIN_VIEW
            MenuItemType.SEARCH -> VIEW_TYPE_SEARCH
            MenuItemType.CHANGE_ENVIRONMENT -> VIEW_TYPE_CHANGE_ENVIRONMENT
            else -> VIEW_TYPE_NORMAL
        }
    }

    /**
     * Every inflated layout passes attachToRoot false, because RecyclerView attaches the row
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DIVIDER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bottom_sheet_content_divider, parent, false)
                DividerViewHolder(view)
            }
            VIEW_TYPE_SETTINGS -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bottom_sheet_settings_item_layout, parent, false)
                SettingsViewHolder(view)
            }
            // The pin row is built in code instead of inflated from a layout.
            VIEW_TYPE_PIN_VIEW -> VersionPinViewHolder(PinView(parent.context))
            VIEW_TYPE_SEARCH -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bottom_sheet_search_view_holder, parent, false)
                SearchViewHolder(view)
            }
            VIEW_TYPE_CHANGE_ENVIRONMENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_change_environment, parent, false)
                ChangeEnvironmentViewHolder(view)
            }
            else -> {
                // Standard menu item layout
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bottom_sheet_content_item_layout, parent, false)
                MenuViewHolder(view)
            }
        }
    }

    /**
     * The holder's class, not the item's type, decides which bind method runs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is MenuViewHolder -> bindNormalViewHolder(holder, item, position)
            is DividerViewHolder -> bindDividerViewHolder(holder, item)
            is SettingsViewHolder -> bindSettingsViewHolder(holder, item, position)
            is SearchViewHolder -> bindSearchViewHolder(holder, item)
            is ChangeEnvironmentViewHolder -> bindChangeEnvironmentViewHolder(holder)
        }
    }

    /**
     * This row does not use the adapter's lambdas. It opens the environment selection sheet
     * through the app-wide event dispatcher.
     */
    private fun bindChangeEnvironmentViewHolder(holder: ChangeEnvironmentViewHolder) {
        holder.title.setOnClickListener {
            MainEventListener.dispatch(MainEvent.OpenSheet(SheetType.ENVIRONMENT_SELECTION))
        }
    }

    /**
     * The field works as a button. The keyboard is suppressed, gaining focus triggers openSearch,
     * and focus is then released. The query callbacks return true, so they consume text events
     * without acting on them.
     */
    private fun bindSearchViewHolder(holder: SearchViewHolder, item: MenuItem) {
        val searchView = holder.searchView
        // A safe call is used below because this lookup yields null when the custom view has no
        // child with this id.
        val searchEditText = searchView.findViewById<EditText>(R.id.search_edit_text)
        
        // Keep the soft keyboard from showing when the field gets focus
        searchEditText?.setShowSoftInputOnFocus(false)
        searchView.setQueryHint("Suchbegriff eingeben")
        
        searchView.setOnQueryTextListener(object : CustomSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return true
            }

            override fun onFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    openSearch()
                    // Drop focus again once the search has been opened
                    searchView.post {
                        searchView.clearFocus()
                    }
                }
            }
        })
    }

    /**
     * An item with children acts as an expandable group: tapping its header toggles the group
     * instead of reporting a click. An item without children hides the chevron and reports the tap
     * through onClickListener.
     */
    private fun bindNormalViewHolder(holder: MenuViewHolder, item: MenuItem, position: Int) {
        holder.title.text = item.title

        if (item.children.isEmpty()) {
            holder.icon.visibility = View.GONE
        } else {
            holder.icon.visibility = View.VISIBLE
        }
        holder.childrenContainer.visibility = if (item.isExpanded) View.VISIBLE else View.GONE
        holder.icon.setImageResource(R.drawable.ic_chevron_down)

        holder.header.setOnClickListener {
            if (item.children.isNotEmpty()) {
                // The flag is flipped on the model itself, so the open or closed state survives
                // view recycling and is visible to the list's owner.
                item.isExpanded = !item.isExpanded
                // Rebinding this row shows or hides the container and, when expanded, rebuilds the
                // child rows below.
                notifyItemChanged(position)
            } else {
                onClickListener(item)
            }
        }

        // Child rows are rebuilt on every expanded bind. Removing old views first keeps a recycled
        // or rebound row from collecting duplicates.
        if (item.isExpanded) {
            holder.childrenContainer.removeAllViews()
            for (child in item.children) {
                // Each child becomes a TextView of 20sp text, 40dp tall with 20dp left padding.
                // Only one level is shown, and a tap sends the child item to onClickListener.
                val childView = TextView(holder.itemView.context).apply {
                    text = child.title
                    setTextColor(ContextCompat.getColor(context, R.color.copySecondary))
                    typeface = ResourcesCompat.getFont(context, R.font.firasans_regular)
                    textSize = 20f
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        40.dpToPx(context)
                    )
                    setPadding(20.dpToPx(context), 0, 0, 0)
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    setOnClickListener {
                        onClickListener(child)
                    }
                }
                holder.childrenContainer.addView(childView)
            }
        }
    }

    /**
     * Divider rows show only a heading text.
     */
    private fun bindDividerViewHolder(holder: DividerViewHolder, item: MenuItem) {
        holder.title.text = item.title
    }

    private fun bindSettingsViewHolder(holder: SettingsViewHolder, item: MenuItem, position: Int) {
        holder.title.text = item.title

        // Set icon if available
        item.iconResId?.let {
            holder.icon.setImageResource(it)
            holder.icon.visibility = View.VISIBLE
        } ?: run {
            holder.icon.visibility = View.GONE
        }

        // Set right side content - either icon or additional info
        if (item.rightIconResId != null) {
            holder.additionalInfo.visibility = View.GONE
            holder.rightIcon.setImageResource(item.rightIconResId)
            holder.rightIcon.visibility = View.VISIBLE
        } else if (item.additionalInfo != null) {
            holder.rightIcon.visibility = View.GONE
            holder.additionalInfo.text = item.additionalInfo
            holder.additionalInfo.visibility = View.VISIBLE
        }

        // Hide divider for the last item in settings group
        val isLastSettingsItem = items.indexOfLast { it.type == MenuItemType.SETTINGS } == position
        holder.divider.visibility = if (isLastSettingsItem) View.GONE else View.VISIBLE

        holder.itemView.setOnClickListener {
            onClickListener(item)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holders look up their child views once, when the row is created, and not on every bind.
     */
    inner class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val header: View = view.findViewById(R.id.header)
        val icon: ImageView = view.findViewById(R.id.icon)
        val childrenContainer: LinearLayout = view.findViewById(R.id.childrenContainer)
    }

    inner class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.divider_title)
    }

    /**
     * The pin holder wraps the PinView and looks up no child views.
     */
    inner class VersionPinViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    inner class SettingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.settings_icon)
        val title: TextView = view.findViewById(R.id.settings_title)
        val additionalInfo: TextView = view.findViewById(R.id.settings_additional_info)
        val rightIcon: ImageView = view.findViewById(R.id.settings_right_icon)
        val divider: View = view.findViewById(R.id.settings_divider)
    }

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val searchView: CustomSearchView = view.findViewById(R.id.search_view)
    }

    inner class ChangeEnvironmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
    }

    /**
     * Values must differ from one another. Their actual numbers carry no meaning beyond that.
     */
    companion object {
        private const val VIEW_TYPE_NORMAL = 0
        private const val VIEW_TYPE_DIVIDER = 1
        private const val VIEW_TYPE_SETTINGS = 2
        private const val VIEW_TYPE_PIN_VIEW = 3
        private const val VIEW_TYPE_SEARCH = 4
        private const val VIEW_TYPE_CHANGE_ENVIRONMENT = 5
    }
}
