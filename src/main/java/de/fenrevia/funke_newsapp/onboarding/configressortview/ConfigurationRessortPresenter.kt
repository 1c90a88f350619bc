/*
 * Drives a single-choice picker over the child entries of one top-menu item, used as an onboarding
 * page. attach copies texts and ids from the remote config holder, then starts a coroutine that
 * collects the main view model's structure data and redraws the children, with stored choices
 * marked and moved to the top. onClickWithBaseModel edits selectedViewModel. Confirming writes it
 * to shared preferences and posts it to userRessortSelectionActionLiveData, which this presenter
 * also observes and answers with a reload. detach has to run to drop that observer and cancel the
 * collector.
 */
package de.fenrevia.funke_newsapp.onboarding.configressortview

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository
import de.fenrevia.funke_newsapp.onboarding.OnboardingPageListener
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.UserRessortSelectionData
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel
import de.fenrevia.funke_newsapp.util.SelectionHelper
import de.fenrevia.funke_newsapp.util.Util
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class ConfigurationRessortPresenter(
    private val lifecycleOwner: LifecycleOwner,
    private val mainViewModel: MainViewModel,
    private val parentId: String,
    private val sharedPreferencesModule: SharedPreferencesModule,
    private val trackingRepository: TrackingRepository,
    private val onboardingListener: OnboardingPageListener?
) : Presenter<ConfigurationRessortViewKt> {

    companion object {
        /**
         * Not read anywhere in this class.
         */
        const val NUMBER_OF_CHOICES_PLACEHOLDER = "NUMBER_OF_CHOICES"
        /**
         * Parent ids for which a tap always replaces the current selection, and whose lowercased
         * form names the general region key written by maybeSaveToGeneralRegionSettings.
         */
        const val PARENT_PAPER_SELECTION = "PaperSelection"
        const val PARENT_PAPER__SELECTION_ONBOARDING = "PaperOnboardingSelection"
    }

    private var firebaseCleverPushSettings: FirebaseConfigCleverPush? = null

    private var structure: Structure? = null

    private var shouldReloadPager: Boolean = false

    internal var multipleChoiceText: String? = null
    private var myRegionId: String? = null
    private var myRegionIdPrefix: String? = null
    private var localEditions: List<FirebaseConfigLocalEdition> = emptyList()
    /**
     * Shared-preferences key for this parent's selection. Locale.ROOT keeps the lowercasing
     * independent of the device language, so the same parent always maps to the same key.
     */
    private val key: String = Util.getRessortIdKey(parentId.lowercase(Locale.ROOT))
    /**
     * Because this is 1, the "add" branch in onClickWithBaseModel can only run while the selection
     * is empty. Every later tap goes through the replace branch.
     */
    private val maxChoices: Int = 1 // Max One Selection
    internal var mainScreenTitle: String? = null

    /**
     * Built lazily, either by the first selected child during showNormalData or from preferences
     * by prefillSelectedViewModel. saveModel persists it.
     */
    internal var selectedViewModel: UserRessortSelectionData? = null

    internal var view: ConfigurationRessortViewKt? = null

    private var loadJob: Job? = null

    /**
     * Loading begins before the observer is registered, so the first draw does not wait for a
     * selection event.
     */
    override fun attach(view: ConfigurationRessortViewKt) {
        this.view = view
        setConfigDataAndLoad(App.firebaseDataHolder)

        mainViewModel.userRessortSelectionActionLiveData.observe(lifecycleOwner) {
            onLocalEditionSelected(it)
        }
        trackingRepository.trackRessort("Regionenauswahl_Overlay")
    }

    private fun onStructureLoaded(structure: Structure) {
        this.structure = structure
        load()
    }

    private fun setConfigDataAndLoad(firebaseDataHolder: FirebaseDataHolder) {
        multipleChoiceText = firebaseDataHolder.config.multipleChoiceText
        myRegionId = firebaseDataHolder.config.myRegionId
        myRegionIdPrefix = firebaseDataHolder.config.myRegionRessortPrefix
        mainScreenTitle = firebaseDataHolder.config.textSelectEdition
        firebaseCleverPushSettings = firebaseDataHolder.config.firebaseCleverPushSettings
        load()
    }

    internal fun onLocalEditionSelected(data: UserRessortSelectionData?) {
        // The flag consumes exactly one event without reloading. Any other event, including the
        // one saveModel posts, triggers a fresh load.
        if (shouldReloadPager) {
            shouldReloadPager = false
        } else {
            load()
        }
    }

    private fun load() {
        showNormalData()
    }

    private fun prefillSelectedViewModel() {
        // A missing key comes back as the "shared.preferences.keyNotFound" marker, not null. In
        // that case the selection starts as an empty list instead of splitting the marker.
        val storedStringValue = sharedPreferencesModule.getStringSynchronously(key)
        if (storedStringValue != "shared.preferences.keyNotFound") {
            val selectedValues = storedStringValue.split(",").map { it.trim() }
            selectedViewModel = UserRessortSelectionData(parentId, selectedValues.toMutableList())
        } else {
            selectedViewModel = UserRessortSelectionData(parentId, mutableListOf<String>())
        }
    }

    private fun showNormalData() {
        // An empty constructor id falls back to a string resource. This yields null when no view
        // is attached, and then neither menu lookup can match.
        val parentId = if (parentId.isEmpty())
            view?.context?.getString(R.string.onboarding_region_id)
        else
            parentId

        // Each load cancels the previous collector on structureData before starting a new one;
        // detach cancels the running one.
        loadJob?.cancel()
        loadJob = CoroutineScope(Job() + Dispatchers.Main).launch {
            // collectLatest drops the work for an older structure emission as soon as a newer one
            // arrives. Null emissions draw nothing.
            mainViewModel.structureData.collectLatest { structur ->
                structur?.let {
                    val storedSelections = loadModel()
                    val modelList = mutableListOf<ConfigurationRecyclerModel>()

                    val topmenu = App.structure.tabs.firstOrNull()?.topmenu
                    // The lookup tries an exact id match first, then any entry whose url contains
                    // the parent id. Only the first tab's top menu is searched.
                    val topmenuChild =
                        topmenu?.firstOrNull { it.id == parentId }
                            ?: topmenu?.firstOrNull { parentId?.let { parentId -> it.url?.contains(parentId) } == true }
                    val topmenuParentId = topmenuChild?.id ?: parentId
                    val children = topmenuChild?.children

                    // With no matching menu entry, this falls back to the raw parent id. It is
                    // null only when that id is null as well.
                    val storedSelectionWithPrefix = if (topmenuParentId != null) SelectionHelper.getSelectedSubRessortId(topmenuParentId) else null

                    if (!children.isNullOrEmpty()) {
                        for (child in children) {
                            val model = ConfigurationRecyclerModel(
                                child.title,
                                child.subTitle,
                                child.id
                            )
                            // A child counts as selected if it matches the stored sub-ressort id.
                            // It also counts if nothing is stored there and it is flagged default,
                            // or if the comma list under key contains its id. Several children can
                            // be flagged this way.
                            model.isUserSelection = (storedSelectionWithPrefix == child.id
                                    || (storedSelectionWithPrefix == null && child.isDefault)
                                    || storedSelections.contains(model.id))

                            if (model.isUserSelection) {
                                // Only the first selected child seeds selectedViewModel, and only
                                // when none exists yet. An existing selection is never overwritten
                                // here.
                                selectedViewModel = selectedViewModel ?: UserRessortSelectionData(parentId, mutableListOf(child.id)).also { userRessortSelectionData ->
                                    userRessortSelectionData.meta = child
                                }
                            }
                            modelList.add(model)
                        }

                        // Selected entries are drawn first, and multiple choice is always off for
                        // this screen.
                        view?.draw(ConfigurationRessortViewModel(getSortedModelList(modelList), null, null, multipleChoiceText, isMultipleChoiceEnabled = false, mainScreenTitle = mainScreenTitle), 0)
                    } else {
                        // A parent with no children has nothing to choose from, so the page closes
                        // at once.
                        view?.closeAndResume()
                    }
                }
            }
        }
    }

    fun onClickWithBaseModel(viewModel: ConfigurationRecyclerModel) {
        // prepare
        selectedViewModel ?: prefillSelectedViewModel()
        selectedViewModel?.let { safeSelectedViewModel ->
            // process input
            when {
                (safeSelectedViewModel.valueCount > 1) && safeSelectedViewModel.includesValue(viewModel.id) -> safeSelectedViewModel.removeValue(
                    viewModel.id
                )

                ((!safeSelectedViewModel.includesValue(viewModel.id) && safeSelectedViewModel.valueCount < maxChoices)) -> {
                    safeSelectedViewModel.addValue(viewModel.id)
                    safeSelectedViewModel.name = viewModel.title
                    safeSelectedViewModel.meta = viewModel.meta
                }

                (parentId == PARENT_PAPER_SELECTION || parentId == PARENT_PAPER__SELECTION_ONBOARDING || safeSelectedViewModel.valueCount < 2) -> {
                    safeSelectedViewModel.clearValues()
                    safeSelectedViewModel.addValue(viewModel.id)
                    safeSelectedViewModel.name = viewModel.title
                    safeSelectedViewModel.meta = viewModel.meta
                }
            }

            // publish update
            view?.drawMainViewModel(safeSelectedViewModel)
        }
    }

    internal fun getSortedModelList(modelList: List<ConfigurationRecyclerModel>): List<ConfigurationRecyclerModel> {
        // This is a stable partition: selected items keep their relative order ahead of the
        // others.
        val usersChoices = modelList.filter(ConfigurationRecyclerModel::isUserSelection)
        val remainingItems = modelList.filter { !it.isUserSelection }
        return usersChoices.plus(remainingItems)
    }

    internal fun loadModel(): List<String> {
        // Unlike prefillSelectedViewModel, this does not check for the not-found marker. A missing
        // key yields a one-element list holding that marker.
        val storedStringValue = sharedPreferencesModule.getStringSynchronously(key)
        return if (storedStringValue.contains(","))
            storedStringValue.split(",").map { it.trim() }
        else
            listOf(storedStringValue)
    }

    override fun onClick(clickable: Clickable) {
        when (clickable.id) {
            R.id.confirmButton -> {
                handleConfigConfirmClick()
            }

            R.id.closeButton, R.id.cancelButton -> {
                maybeSaveDefaultLocalEdition()
            }

            else -> (clickable.tag as? ConfigurationRecyclerModel)?.let {
                view?.clickedModel(it)
            }
        }
    }

    fun handleConfigConfirmClick() {

        // The flag marks the selection as made by the user. Saving also posts the selection, which
        // makes this presenter reload through its own observer.
        saveModel(PostOperationType.CLOSE, true)
        maybeSaveToGeneralRegionSettings()

        view?.closeAndResume()


        onboardingListener?.moveToNextPage()
        // The onboarding tab indicator moves to 2 here, but to 3 in maybeSaveDefaultLocalEdition.
        onboardingListener?.updateTabIndicator(2)
    }


    private fun saveModel(operationType: PostOperationType, fromLocalesRessort: Boolean) {
        selectedViewModel?.let {
            val value = it.value
            // The not-found marker is never written back. Neither the event nor the close callback
            // runs for it.
            if (value == "shared.preferences.keyNotFound") {
                return
            }

            sharedPreferencesModule.putStringSynchronously(key, value)
            if (fromLocalesRessort) {
                sharedPreferencesModule.putBooleanSynchronously(
                    "ressortSelectedByUserAction", true
                )
            }
            mainViewModel.userRessortSelectionActionLiveData.postValue(it)

            when (operationType) {
                // The view receives the parent id from the constructor, not the fallback resolved
                // in showNormalData.
                PostOperationType.CLOSE -> view?.closeAndMaybeRefreshWebview(parentId)
                PostOperationType.RESUME_ONBOARDING -> view?.resumeOnboarding()
            }
        }
    }

    /**
     * Mirrors the selection under the key of the configured region id, with the region prefix
     * prepended. For example, prefix "p_" and value "7" give "p_7".
     */
    private fun saveToMyRegionId() {
        selectedViewModel?.let {
            val newParentId =
                "de.ressort.selection${myRegionId?.lowercase(Locale.ROOT)}"
            val finalValue: String =
                myRegionIdPrefix?.let { myRegionRessortPrefix -> myRegionRessortPrefix + it.value }
                    ?: it.value

            if (finalValue == "shared.preferences.keyNotFound") {
                return
            }
            sharedPreferencesModule.putStringSynchronously(newParentId, finalValue)
        }
    }

    private fun maybeSaveToGeneralRegionSettings() {
        selectedViewModel?.let {
            // This applies only when this picker's parent is the configured region id, compared
            // without regard to case.
            if (myRegionId?.lowercase(Locale.ROOT) == parentId.lowercase(Locale.ROOT)) {
                val newParentId =
                    "de.ressort.selection${PARENT_PAPER_SELECTION.lowercase(Locale.ROOT)}"

                // Every occurrence of the prefix is removed, not only a leading one. With prefix
                // "p_", "p_7" becomes "7".
                val finalValue: String = myRegionIdPrefix?.let { myRegionRessortPrefix ->
                    it.value.replace(myRegionRessortPrefix, "")
                } ?: it.value
                if (finalValue == "shared.preferences.keyNotFound") {
                    return
                }
                sharedPreferencesModule.putStringSynchronously(newParentId, finalValue)
            }
        }
    }

    private fun trackRegionSelection() {
        // No event is sent when the selection has no name, which holds until a tap sets one.
        selectedViewModel?.name?.let { selectedName ->
            val bundle = Bundle().apply {
                putString("region", selectedName)
            }
            trackingRepository.trackEvent(
                "ConfigurationRessortScreen",
                "region_auswahl",
                bundle
            )
        }
    }


    fun maybeSaveDefaultLocalEdition() {

        // The edition id lives under its own key, separate from the ressort key.
        val storedStringValue =
            sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID")
        if (storedStringValue == "shared.preferences.keyNotFound") {
            // Nothing selected so far
            // Try to find default value and select it
            val defaultEdition = localEditions.firstOrNull { it.isDefault }
            if (defaultEdition != null) {
                ConfigurationManager.getInstance().setCurrentLocalEdition(defaultEdition)
                sharedPreferencesModule.putStringSynchronously(
                    "CURRENT_LOCAL_EDITION_ID",
                    defaultEdition.id
                )
            }
        }
        view?.closeAndResume()

        onboardingListener?.moveToNextPage()
        onboardingListener?.updateTabIndicator(3)
    }

    override fun detach() {
        // Both steps are needed: the LiveData observer would otherwise keep reloading, and the
        // coroutine's scope is not tied to the lifecycle.
        mainViewModel.userRessortSelectionActionLiveData.removeObservers(lifecycleOwner)
        loadJob?.cancel()
    }

    /**
     * Chooses which view callback saveModel makes after writing the selection.
     */
    enum class PostOperationType {
        CLOSE, RESUME_ONBOARDING
    }
}
