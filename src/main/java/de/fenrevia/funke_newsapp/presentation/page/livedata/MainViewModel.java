/*
 * Holds one MutableLiveData channel per UI event (page refresh, drawer open and slide, settings
 * refresh, ressort selection, QR scans and others), which callers set and observers react to. It
 * also maps purchased SKUs to profile titles taken from the Firebase config held by App.
 * UserRessortSelectionData tracks the chosen values of one ressort, the values removed from it,
 * and a comma-joined form of the choice.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.Purchase;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPurchaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MainViewModel extends ViewModel {

    public static final String receivedDataStatePage = "DONE";
    public static final String refreshStateToolbar = "Toolbar";
    public MutableLiveData<String> refreshPageActionLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> drawerOpenActionLiveData = new MutableLiveData<>();
    public MutableLiveData<Float> drawerSlideActionLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> оnAppReady = new MutableLiveData<>();
    public MutableLiveData<Boolean> refreshUserSettings = new MutableLiveData<>();
    public MutableLiveData<String> userLoggedInViaBookMark = new MutableLiveData<>();
    public MutableLiveData<Boolean> maybeShowRatingDialogLiveData = new MutableLiveData<>();
    public MutableLiveData<UserRessortSelectionData> userRessortSelectionActionLiveData = new MutableLiveData<>();
    public MutableLiveData<String> reloadRessortActionLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> onLocalEditionChange = new MutableLiveData<>();

    public MutableLiveData<String> qrCodeScannedLiveData = new MutableLiveData<>();
    /**
     * With Void as the type, the only value these can carry is null, so observers get a bare
     * signal with no payload.
     */
    public MutableLiveData<Void> openMyCardScannerLiveData = new MutableLiveData<>();
    public MutableLiveData<Void> closeMyCardScannerLiveData = new MutableLiveData<>();

    public MutableLiveData<Void> onFirebaseLinkLiveData = new MutableLiveData<>();

    /**
     * Scans every purchase against every configured purchase info and every SKU of that purchase.
     * For example, a purchase with SKUs [a, b] and a config entry with purchaseId a gives {a: its
     * titleForProfile}. If two entries share an id, the later one wins.
     */
    public Map<String, String> getPurchasesTitleName(List<Purchase> purchases) {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        Map<String, String> map = new HashMap<>();

        // With no data holder or a null purchase list, the result is an empty map rather than
        // null.
        if ((firebaseDataHolder != null) && (purchases != null)) {
            List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfoAndroid = firebaseDataHolder.config.textInAppPurchaseInfoAndroid;
            for (Purchase p : purchases) {
                for (FirebaseConfigPurchaseInfo pInfoFC : textInAppPurchaseInfoAndroid) {
                    for (String sku : p.getSkus()) {
                        if (sku.equals(pInfoFC.purchaseId)) {
                            map.put(sku, pInfoFC.titleForProfile);
                        }
                    }
                }
            }
        }

        return map;
    }

    @Override
    protected void onCleared() {
        Timber.d("onCleared %s", this);
        super.onCleared();
    }

    /**
     * The runnable is queued on the main looper, and postValue then dispatches again to the main
     * thread, so observers see the value only after both hops. If several postValue calls are
     * pending at once, only the last value is delivered.
     */
    public void updateRefreshUserSettings(boolean b) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            handler.post(() -> refreshUserSettings.postValue(b));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutable selection state for one ressort, holding the current values, the values the user
     * removed, an optional display name and an opaque meta object.
     */
    public static class UserRessortSelectionData {
        String name;
        String ressortId;
        List<String> values;
        List<String> removedValues;
        Object meta;

        public UserRessortSelectionData(String ressortId, List<String> values) {
            this.ressortId = ressortId;
            this.values = values;
            this.removedValues = new ArrayList<>();
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Copies into a new list instead of adding in place, so the list given to the constructor,
         * or one read earlier, is never changed.
         */
        public void addValue(String value) {
            List<String> tmpList = new ArrayList<>(values);
            tmpList.add(value);
            values = tmpList;
        }

        /**
         * Only the first matching entry is dropped. The value is recorded in removedValues even if
         * it was not among the current values.
         */
        public void removeValue(String value) {
            List<String> tmpList = new ArrayList<>(values);
            tmpList.remove(value);
            removedValues.add(value);
            values = tmpList;
        }

        public void removeFromRemovedValues(String value) {
            removedValues.remove(value);
        }

        /**
         * removedValues is left as it is, so earlier removals stay recorded after a clear.
         */
        public void clearValues() {
            values = new ArrayList<>();
        }

        public void setMeta(Object meta) {
            this.meta = meta;
        }

        public Object getMeta() {
            return meta;
        }

        public String getName() {
            return name;
        }

        public String getRessortId() {
            return ressortId;
        }

        /**
         * For two or more values, joins them with commas, e.g. [x, y] builds "x,y," and then trims
         * it to "x,y".
         */
        public String getValue() {
            if (values.size() > 1) {
                StringBuilder resultStr = new StringBuilder();
                for (String v : values) {
                    resultStr.append(v).append(",");
                }

                // drop the trailing separator
                String s = resultStr.toString();
                // With more than one value the builder always ends in a comma, so this trim
                // removes exactly that one separator.
                if (!s.isEmpty() && Character.toString(s.charAt(s.length() - 1)).equals(",")) {
                    s = s.substring(0, s.length() - 1);
                }

                return s;
            }

            // A single value is returned as it is. At least one value is required, since on an
            // empty list get(0) throws IndexOutOfBoundsException.
            return values.get(0);
        }

        public int getValueCount() {
            return values.size();
        }

        public boolean includesValue(String value) {
            return values.contains(value);
        }

        public List<String> getRemovedValues() {
            return removedValues;
        }
    }

}
