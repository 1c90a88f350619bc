/*
 * Inflates a region list and fills it, in one of two modes, with local editions from the remote
 * config or with the child ressorts of a given ressort, then passes the user's choice to a lambda.
 * Construction inflates the layout, creates the adapter with this view as its listener, and sets
 * up a one-time height limit. initialise must then be called to load the rows, which marks the
 * preselected row before handing the rows to the adapter. A tap goes from the adapter to
 * onRegionSelected and then to the lambda set by setRegionSelectedListener.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.region

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.util.SelectionHelper

class RegionSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RegionAdapter.RegionSelectionListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RegionAdapter
    private var regionSelectedListener: ((RegionModel) -> Unit)? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.region_selection_view, this, true)
        setupViews()
        setupMaxHeight()
    }


    private fun setupViews() {
        recyclerView = findViewById(R.id.region_selection_recycler_view)
        initRecyclerView()
    }

    private fun setupMaxHeight() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        val display = windowManager.defaultDisplay
        display.getMetrics(displayMetrics)

        // Limit the list to 80% of the screen height
        val screenHeight = displayMetrics.heightPixels
        // For example, a screen 2000 px tall gives a limit of 1600 px.
        val maxHeight = (screenHeight * 0.80).toInt()


        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the limit is applied only on the first
                // layout pass.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                val recyclerViewLayoutParams = recyclerView.layoutParams
                // minOf keeps the smaller value. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
                // negative and so are always kept. Only a fixed pixel height above maxHeight is
                // reduced.
                recyclerViewLayoutParams.height = minOf(recyclerViewLayoutParams.height, maxHeight)
                recyclerView.layoutParams = recyclerViewLayoutParams
            }
        })
    }

    private fun initRecyclerView() {
        // Passing this view as the listener routes the adapter's taps to onRegionSelected.
        adapter = RegionAdapter(context, this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    /**
     * ressortId may be null; shouldLoadEnvironments chooses local editions instead of the
     * ressort's children.
     */
    fun initialise(ressortId: String?, shouldLoadEnvironments: Boolean = false) {
        loadData(ressortId, shouldLoadEnvironments)
    }

    private fun loadData(ressortId: String?, loadEnvironments: Boolean) {
        val ressort = SelectionHelper.getResortData(ressortId)
        // With no ressortId there is no saved sub-ressort, so the rows fall back to their
        // isDefault flag.
        val selectedSubRessortId = if (ressortId != null) SelectionHelper.getSelectedSubRessortId(ressortId) else null
        // Local editions all share a fixed parent key. Region rows use the ressort's id, which
        // becomes "unknown" when no ressort is found.
        val parentId = if (loadEnvironments) "main_environment_key" else ressort?.id
        val regions = ressort?.children

        val regionModels = mutableListOf<RegionModel>()

        // Environment mode marks the edition whose id equals the saved one. Region mode marks the
        // saved sub-ressort, or the default rows when none is saved. If the ressort has no
        // children, the list stays empty.
        if (loadEnvironments)
        {
            //load local editions
            val currentLocalEditionId = App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(
                "CURRENT_LOCAL_EDITION_ID")
            val localEditions = App.firebaseDataHolder.config.localEditions
            localEditions.forEach { edition ->
                regionModels.add(
                    RegionModel(
                        parentId = parentId ?: "unknown",
                        id = edition.id,
                        title = edition.name,
                        subtitle = "",
                        isSelected = currentLocalEditionId == edition.id
                    )
                )
            }

        }
        else
            //load regions
            regions?.forEach { region ->
                regionModels.add(
                    RegionModel(
                        parentId = parentId ?: "unknown",
                        id = region.id,
                        title = region.title,
                        subtitle = "", // Set subtitle to empty
                        isSelected = selectedSubRessortId == region.id || (selectedSubRessortId == null && region.isDefault)                    )
                )
            }




        // setData already refreshes the adapter; the posted call refreshes it again after the
        // current layout pass.
        adapter.setData(regionModels, loadEnvironments)
        recyclerView.post {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onRegionSelected(region: RegionModel) {
        // If no listener has been set, the tap is saved but nothing else happens.
        regionSelectedListener?.invoke(region)
    }

    /**
     * Replaces any earlier listener; only one lambda is kept.
     */
    fun setRegionSelectedListener(listener: (RegionModel) -> Unit) {
        this.regionSelectedListener = listener
    }
}
