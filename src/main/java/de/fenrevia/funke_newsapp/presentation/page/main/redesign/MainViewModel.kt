/*
 * Main-screen state holder that starts by attaching to ConfigurationManager and, once the remote
 * config is ready, resolves the current local edition, fetches that edition's structure and
 * publishes it. Construction registers dispatch in MainEventListener, so events raised elsewhere
 * reach this instance's LiveData and SharedFlows. onFirebaseReady fixes the order: edition preset,
 * optional push setup, the ready flag, then the structure load. The structure is fetched on the IO
 * dispatcher and written on the main thread to both structureData and App.structure.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.bottomsheet.BottomSheetStates
import de.fenrevia.funke_newsapp.bottomsheet.main.SheetType
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class MainViewModel : ViewModel() {

    /**
     * LiveData Section
     */
    val refreshPageActionLiveData = MutableLiveData<String>()
    val onFirebaseConfigReady = MutableLiveData<Boolean>()
    val refreshUserSettings = MutableLiveData<Boolean>()
    val userLoggedInViaBookMark = MutableLiveData<String?>()
    val maybeShowRatingDialogLiveData = MutableLiveData<Boolean>()
    val userRessortSelectionActionLiveData = MutableLiveData<UserRessortSelectionData?>()
    val reloadRessortActionLiveData = MutableLiveData<String?>()
    val structureData = MutableStateFlow<Structure?>(null)

    val bottomSheetState = MutableLiveData(BottomSheetStates.NORMAL_COLLAPSED)
    /**
     * With no replay and no extra buffer, an emission while nothing collects is dropped, and with
     * collectors present emit suspends until each of them has taken the value.
     */
    val openSheet =
        MutableSharedFlow<Pair<SheetType, Map<String, String>?>>(extraBufferCapacity = 0)
    val showAlertMessage = MutableSharedFlow<String>(extraBufferCapacity = 0)
    val syncBookmarks = MutableSharedFlow<String>(extraBufferCapacity = 0)

    init {
        loadFirebaseConfig()
        // A single shared slot, so whichever instance was constructed last receives all dispatched
        // events.
        MainEventListener.dispatch = ::dispatch
    }

    fun dispatch(mainEvent: MainEvent) {
        when (mainEvent) {
            is MainEvent.BottomSheetChange -> bottomSheetState.postValue(mainEvent.newState)
            is MainEvent.OpenSheet -> {
                viewModelScope.launch {
                    openSheet.emit(Pair(mainEvent.sheetType, mainEvent.data))
                }
            }

            is MainEvent.ShowAlertMessage -> {
                viewModelScope.launch {
                    showAlertMessage.emit(mainEvent.message)
                }
            }

            is MainEvent.SyncBookmarks -> {}
        }
    }

    private fun onFirebaseReady() {
        // Runs first so that loadStructure's else branch finds the stored edition already set and
        // skips its own lookup.
        presetCurrentLocalEdition()
        // Push setup is deferred until onboarding has been seen, while the ready flag and
        // structure load run either way.
        if (isOnboardingSeen) {
            App.getApplication().initCleverPush {}
        }
        onFirebaseConfigReady.postValue(true)

        loadStructure()
    }

    private fun loadFirebaseConfig() {
        ConfigurationManager.getInstance()?.attach(
            { onFirebaseReady() },
            { Timber.e("Error while setting up config") })
    }

    private fun loadStructure() {
        // Failures in the synchronous preference and config lookups are logged and abort the load,
        // and no structure request is launched.
        try {
            val sharedPreferencesModule =
                App.getComponent().dataModule.sharedPreferencesModule

            if (sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID") == "shared.preferences.keyNotFound") {
                // No edition stored yet: fall back to the default edition
                val forEach =
                    App.firebaseDataHolder.config.localEditions!!
                        .firstOrNull { it.isDefault }
                // If no local edition is flagged default, nothing is stored and
                // currentLocalEdition keeps its previous value.
                if (forEach != null) {
                    sharedPreferencesModule.putStringSynchronously(
                        "CURRENT_LOCAL_EDITION_ID",
                        forEach.id
                    )
                    ConfigurationManager.getInstance().currentLocalEdition = forEach
                }
            } else {
                // Only fills the edition when presetCurrentLocalEdition found no match, and an id
                // absent from the config leaves it null.
                if (ConfigurationManager.getInstance().currentLocalEdition == null) {
                    val stringSynchronously =
                        sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID")

                    val fireBaseLocalConfig =
                        App
                            .firebaseDataHolder
                            .config
                            .localEditions!!
                            .firstOrNull { fireBaseLocalConfig ->
                                fireBaseLocalConfig.id == stringSynchronously
                            }
                    if (fireBaseLocalConfig != null) {
                        ConfigurationManager.getInstance().currentLocalEdition = fireBaseLocalConfig
                    }
                }
            }

            // Read before launching, so the background request uses the edition resolved above
            // even if it changes later.
            val currentLocalEdition = ConfigurationManager.getInstance().currentLocalEdition
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    // A null edition or a missing contentConfigUrl yields null, and then nothing
                    // is published.
                    val structure = currentLocalEdition
                        ?.contentConfigUrl?.let {
                            App.getComponent().dataModule.networkModule.structureService.getStructure(
                                it
                            )
                        }
                    // Switches back to Main so both App.structure and the StateFlow are written on
                    // the main thread.
                    withContext(Dispatchers.Main) {
                        structure?.let {
                            App.structure = structure
                            structureData.value = structure
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("Structure request failed", e)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun updateRefreshUserSettings(value: Boolean) {
        // refreshUserSettings receives the value only after the main looper runs the posted block
        // and LiveData then dispatches its own post.
        val handler = Handler(Looper.getMainLooper())
        try {
            handler.post { refreshUserSettings.postValue(value) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCleared() {
        Timber.d("onCleared %s", this)
        super.onCleared()
    }

    /**
     * Uses the first local edition whose id equals the stored preference id, and the return inside
     * the inline forEach leaves the whole function on that match.
     */
    fun presetCurrentLocalEdition() {
        val stringSynchronously =
            App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(
                "CURRENT_LOCAL_EDITION_ID"
            )
        App
            .firebaseDataHolder
            .config
            .localEditions
            .forEach { item ->
                val id: String = item.id
                if (id.contentEquals(stringSynchronously!!)) {
                    ConfigurationManager.getInstance().currentLocalEdition = item
                    return
                }
            }
    }

    companion object {
        const val receivedDataStatePage = "DONE"
        const val refreshStateToolbar = "Toolbar"

        fun getTopMenu(): List<StructureRessort>? {
            // Gives the top menu of the first tab, or null when the structure has no tabs.
            return App.structure.tabs.firstOrNull()?.topmenu
        }

        val isOnboardingSeen: Boolean
            get() = App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously("ONBOARDING_SEEN")
    }
}
