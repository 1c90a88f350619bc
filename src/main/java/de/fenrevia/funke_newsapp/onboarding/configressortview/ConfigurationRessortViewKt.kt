/*
 * A FrameLayout that inflates the ressort selection layout and shows either an onboarding intro
 * page or the selectable list. initialize must run after construction: it builds the presenter
 * from the activity's MainViewModel and the data module, sets up the list and attaches itself. The
 * presenter then calls back into draw, drawMainViewModel or the close methods. Taps on rows and on
 * the confirm and cancel buttons reach onClick, which sends the view id and tag to the presenter.
 */
package de.fenrevia.funke_newsapp.onboarding.configressortview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.onboarding.OnboardingPageListener
import de.fenrevia.funke_newsapp.onboarding.OnboardingPageView
import de.fenrevia.funke_newsapp.onboarding.OnboardingViewPagerAdapter
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortView
import de.fenrevia.funke_newsapp.presentation.page.configurations.VerticalSpaceItemDecoration
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.UserRessortSelectionData
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel

class ConfigurationRessortViewKt @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ConfigurationRessortView, View.OnClickListener {
    /**
     * The view fields are set in setupViews during init, while mAdapter and presenter are set only
     * in initialize. Any use of them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: ConfigurationAdapterKt
    private lateinit var confirm: MaterialButton
    private lateinit var cancel: MaterialButton
    private lateinit var title: TextView
    private lateinit var onboardingPageView: OnboardingPageView
    private lateinit var ressortSelectionContent: LinearLayout
    private lateinit var presenter: ConfigurationRessortPresenter

    fun initialize(isOnboarding: Boolean, lifecycleOwner: LifecycleOwner, listener: OnboardingPageListener?) {
        try {
            // The presenter is created only when the context is a FragmentActivity. Otherwise
            // presenter.attach below throws, the catch prints the stack trace, and neither the
            // onboarding page nor the list is switched on.
            val activity = if (context is FragmentActivity) context as FragmentActivity else null
            val viewModelProvider = if (activity != null) ViewModelProvider(activity) else null
            val component = App.getComponent()
            val dataModule = component.dataModule
            // A missing region id is passed on as an empty string.
            val onboardingRegionId: String? = App.getFirebaseDataHolder().config.onboardingRegionId
            if (viewModelProvider != null) {
                // If dataModule is null, the !! throws, and the catch below handles it like any
                // other failure here.
                presenter = ConfigurationRessortPresenter(
                        lifecycleOwner,
                        viewModelProvider[MainViewModel::class.java],
                        onboardingRegionId ?: "",
                        dataModule!!.sharedPreferencesModule,
                        dataModule.trackingRepository,
                        listener
                )
            }
            // The adapter is created before attach, so any draw callback that arrives after attach
            // finds mAdapter set.
            initRecyclerViewAndAdapter()
            presenter.attach(this)
            if (isOnboarding) {
                showOnboardingView(listener)
            } else {
                showRessortSelectionView()
                // The cancel button is hidden whenever the view is not part of onboarding.
                cancel.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showOnboardingView(listener: OnboardingPageListener?) {
        onboardingPageView.visibility = View.VISIBLE
        ressortSelectionContent.visibility = View.GONE
        val resortTitle = context.getString(R.string.onboarding_intro_resort_selection_title)
        val resortText = context.getString(R.string.onboarding_intro_resort_selection_text)
        val skip = context.getString(R.string.onboarding_intro_region_selection_skip)
        val continueText = context.getString(R.string.onboarding_intro_region_selection_continue)
        onboardingPageView.setOnboardingData(
                resortTitle, resortText, "", skip, continueText,
                R.drawable.onboarding_config_resort_illustration,
                OnboardingViewPagerAdapter.OnboardingPageType.CONFIG_RESORT, listener
        )
    }

    private fun showRessortSelectionView() {
        onboardingPageView.visibility = View.GONE
        ressortSelectionContent.visibility = View.VISIBLE
    }

    /**
     * Hiding is posted to the view's queue, so it runs on the UI thread after the current work
     * instead of immediately.
     */
    override fun close() {
        post(Runnable { this.visibility = GONE })
    }

    /**
     * Both resumeOnboarding and closeAndResume end up in close.
     */
    override fun resumeOnboarding() {
        close()
    }

    override fun closeAndResume() {
        resumeOnboarding()
    }

    override fun draw(viewModel: ConfigurationRessortViewModel, selectedPosition: Int) {
        mAdapter.setData(viewModel)
        recyclerView.scrollToPosition(selectedPosition)
        // When there is exactly one cell and position 0 is selected, that cell is clicked for the
        // user after the list has been laid out. For example, a ressort with a single entry is
        // chosen without a tap.
        if (viewModel.cells.size == 1 && selectedPosition == 0) {
            recyclerView.post {
                presenter.onClickWithBaseModel(viewModel.cells[0]
                        as ConfigurationRecyclerModel)
            }
        }
    }

    override fun drawMainViewModel(data: UserRessortSelectionData) {
        for (model in mAdapter.list) {
            // Multi-selection applies only to ressort ids other than the two paper selections and
            // only when valueCount is at least 2. For example, with value "a,b" and rows a, b and
            // c, rows a and b are set to selected. Row c keeps its flag unless c is in
            // removedValues, in which case it is cleared.
            if (data.ressortId != PARENT_PAPER_SELECTION && data.ressortId != PARENT_PAPER_SELECTION_ONBOARDING && data.valueCount >= 2) {
                // Multi selection: value holds a comma separated list of selected ids
                val selectedItems = data.value.split(",").toTypedArray()
                for (item in selectedItems) {
                    if (model.id == item) {
                        model.isUserSelection = true
                    }
                }
                if (data.removedValues.contains(model.id)) {
                    if (!selectedItems.contains(model.id)) {
                        model.isUserSelection = false
                    }
                    // The id is taken out of removedValues once handled, even when it is still
                    // selected, so it is not processed again.
                    data.removeFromRemovedValues(model.id)
                }
            } else {
                // For single selection, only the row whose id equals value is marked; for example,
                // value "b" selects b and clears all other rows.
                model.isUserSelection = model.id == data.value
            }
        }
        // The models were changed in place in the adapter's own list, so a full refresh redraws
        // them.
        mAdapter.notifyDataSetChanged()
    }

    override fun clickedModel(viewModel: ConfigurationRecyclerModel) {
        presenter.onClickWithBaseModel(viewModel)
    }

    override fun closeAndMaybeRefreshWebview(parentId: String?) {
        // The broadcast is limited to this app's package and carries parentId under the "id"
        // extra.
        val intent = Intent("actionChangeCurrentUrl")
        intent.setPackage(App.getApplication().getPackageName())
        intent.putExtra("id", parentId)
        App.getApplication().sendBroadcast(intent)
        close()
    }

    override fun onClick(v: View) {
        // For rows the tag is the bound model, and the view id tells the presenter which view was
        // tapped.
        presenter.onClick(Clickable(v.id, v.tag))
    }

    private fun initRecyclerViewAndAdapter() {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(VerticalSpaceItemDecoration(72))
        // This view serves as the click listener for every row.
        mAdapter = ConfigurationAdapterKt(recyclerView.context, this)
        recyclerView.adapter = mAdapter
    }

    /**
     * This runs from init after inflation, so the lookups find the inflated children.
     */
    private fun setupViews() {
        recyclerView = findViewById(R.id.configurationList)
        confirm = findViewById(R.id.confirmButton)
        cancel = findViewById(R.id.cancelButton)
        title = findViewById(R.id.title)
        onboardingPageView = findViewById(R.id.onboardingPageView)
        ressortSelectionContent = findViewById(R.id.ressortSelectionContent)
        confirm.setOnClickListener(this)
        cancel.setOnClickListener(this)
    }

    /**
     * Needs initialize to have created the presenter first.
     */
    fun setDefaultLocalEdition() {
        presenter.maybeSaveDefaultLocalEdition()
    }

    fun handleConfirm() {
        presenter.handleConfigConfirmClick()
    }

    companion object {
        const val PARENT_BUNDLE_TITLE = "title"
        const val PARENT_PAPER_SELECTION = "PaperSelection"
        const val PARENT_PAPER_SELECTION_ONBOARDING = "PaperOnboardingSelection"
    }

    init {
        // Inflating with attachToRoot set to true makes the layout a child of this FrameLayout,
        // and this must happen before setupViews looks up the children.
        LayoutInflater.from(context).inflate(R.layout.view_config_ressort_selection, this, true)
        setupViews()
    }
}
