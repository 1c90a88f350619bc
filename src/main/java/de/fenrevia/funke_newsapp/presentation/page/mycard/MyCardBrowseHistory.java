/*
 * Keeps an in-memory stack of visited URLs for the card WebView and accepts only URLs whose host
 * matches a list of allowed domains. A new URL is appended unless it repeats the last entry.
 * Removal pops the top entry but never the last remaining one, so one page always stays as the
 * back target. Both lists are written to and read from a Parcel in the same order, so a restored
 * instance keeps its domains without reading configuration again.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.fenrevia.funke_newsapp.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class MyCardBrowseHistory implements Parcelable {
    private final String TAG = "MyCardBrowseHistory";

    public static final Creator<MyCardBrowseHistory> CREATOR = new Creator<MyCardBrowseHistory>() {
        @Override
        public MyCardBrowseHistory createFromParcel(Parcel in) {
            return new MyCardBrowseHistory(in);
        }

        @Override
        public MyCardBrowseHistory[] newArray(int size) {
            return new MyCardBrowseHistory[size];
        }
    };

    /**
     * Visited URLs with the oldest first; the last element is the current page.
     */
    private final List<String> historyUrls;
    /**
     * Domains that hosts must equal or be subdomains of; taken from remote config on fresh
     * construction and from the Parcel on restore, and iterated in isValidUrl, so it must not be
     * null.
     */
    private final List<String> allowedDomains;

    public MyCardBrowseHistory() {

        historyUrls = new ArrayList<>();
        allowedDomains = App.getFirebaseDataHolder().config.myCardSettings.getAllowedUrlsDomains();
    }

    protected MyCardBrowseHistory(Parcel in) {
        historyUrls = new ArrayList();
        allowedDomains = new ArrayList();

        // Read order must match writeToParcel: history first, then domains.
        in.readList(historyUrls, String.class.getClassLoader());
        in.readList(allowedDomains, String.class.getClassLoader());
    }

    public boolean addItem(String url) {
        boolean isAdded = true;
        if (!isValidUrl(url) || url.isEmpty()) {
            isAdded = false;
        } else {
            String lastItem = getLastItem();

            // Only consecutive duplicates are dropped: [a, b] plus b stays [a, b] and returns
            // false, but [a, b] plus a becomes [a, b, a]; a reload of the current page therefore
            // adds nothing.
            if (lastItem != null && lastItem.equals(url)) {
                Timber.d("%s failed to add item as last item and current url %s are same.", TAG, url);
                return false;
            }

            historyUrls.add(url);
        }
        if (isAdded) {
            printHistoryItems();
        } else {
            Timber.d("%s failed to add item. %s", TAG, url);
        }
        return isAdded;
    }

    public void clearHistory() {
        historyUrls.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the oldest URL, or null when empty, and empties the list in either case.
     */
    public String getFirstItemAndClearHistory() {
        String item = (historyUrls.size() > 0) ? historyUrls.get(0) : null;
        clearHistory();
        return item;
    }

    public int getItemsCount() {
        return historyUrls.size();
    }

    public String getLastItem() {
        return (historyUrls.size() > 0) ? historyUrls.get(historyUrls.size() - 1) : null;
    }

    public boolean isValidUrl(String url) {
        boolean urlContainsAmongOraDomain = false;
        // A string without a host, such as a relative path, never matches any domain.
        String host = Uri.parse(url).getHost();
        if (host != null) {
            // Lowercased with Locale.ROOT so matching ignores case regardless of the device
            // locale.
            host = host.toLowerCase(Locale.ROOT);
            for (String domain : allowedDomains) {
                if (domain != null && hostMatchesDomain(host, domain)) {
                    urlContainsAmongOraDomain = true;
                    break;
                }
            }
        }
        if (!urlContainsAmongOraDomain) {
            Timber.d(TAG + " Url " + url + " is not valid.");
        }

        return urlContainsAmongOraDomain;
    }

    /**
     * Matches the domain itself or any subdomain: with "example.com" or ".example.com", the hosts
     * "example.com" and "m.example.com" match, but "notexample.com" does not, because the suffix
     * must be preceded by a dot.
     */
    private static boolean hostMatchesDomain(String host, String domain) {
        String d = domain.trim().toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        // A blank or lone-dot entry matches nothing.
        if (d.isEmpty()) {
            return false;
        }
        return host.equals(d) || host.endsWith("." + d);
    }

    public void printHistoryItems() {
        Timber.d("-----------------------------------------------------------------------");
        Timber.d("-----------------------------------------------------------------------");
        Timber.d("Total Items in History %s", historyUrls.size());
        for (String item : historyUrls) {
            Timber.d(TAG + " History Item " + item);
        }
        Timber.d("-----------------------------------------------------------------------");
        Timber.d("-----------------------------------------------------------------------");
    }

    /**
     * Pops the newest URL only while at least two remain, so the first page is never removed: [a,
     * b] becomes [a] and returns true, while [a] stays and returns false. The caller then loads
     * getLastItem as the back target.
     */
    public boolean removeLastItem() {
        boolean isRemoved = true;
        if (historyUrls.size() > 1) {
            historyUrls.remove(historyUrls.size() - 1);
        } else {
            isRemoved = false;
        }
        if (isRemoved) {
            printHistoryItems();
        } else {
            Timber.d("%s failed to remove Last item.", TAG);
        }
        return isRemoved;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must mirror the Parcel constructor.
        parcel.writeList(historyUrls);
        parcel.writeList(allowedDomains);
    }
}
