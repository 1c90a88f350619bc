/*
 * Listens to page changes of the ressort pager owned by a RessortPagerFragment and reads that
 * fragment's viewPagerAdapter for every lookup. Selecting a page asks the adapter to activate the
 * fragment at that position and tracks the page title as a ressort view. A scroll that enters the
 * settling state is tracked as a swipe event. The attach bookkeeping keeps, per position, when its
 * RessortFragment presenter was last attached, so a revisit within 15 minutes only re-registers
 * LiveData observers while older or unknown positions get a fresh presenter.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class CustomOnPageChangedListener implements ViewPager.OnPageChangeListener {

    private final RessortPagerFragment ressortPagerFragment;
    /**
     * Maps pager position to the epoch milliseconds of its last presenter attach; entries are only
     * added or overwritten, never removed.
     */
    private Map<Integer,Long> attachedFragments = new HashMap<>();

    CustomOnPageChangedListener(RessortPagerFragment ressortPagerFragment, FragmentActivity activity) {
        this.ressortPagerFragment = ressortPagerFragment;
    }

    private void attachFragmentAndLoad(int position) {
        // All page presenters are detached first, so only the page handled here can end up with an
        // attached presenter.
        detachAllRessortPagerFragmentPresenters();
        if (attachedFragments.containsKey(position) && !shouldReattachRessort(position)) {
            RessortFragment ressortFragment = getFragmentAtPosition(position);
            if (ressortFragment != null) {
                ressortFragment.initLiveDataObservers();
            }
        } else {
            RessortFragment ressortFragment = getFragmentAtPosition(position);
            if (ressortFragment != null) {
                ressortFragment.attachPresenter();
                attachedFragments.put(position, new Date().getTime());
            }
        }
    }

    private void detachAllRessortPagerFragmentPresenters() {
        if (ressortPagerFragment.viewPagerAdapter != null) {
            for (int i = 0; i < ressortPagerFragment.viewPagerAdapter.getCount(); i++) {
                if (ressortPagerFragment.viewPagerAdapter.getNativeRessortFragmentAtPosition(i) != null) {
                    ressortPagerFragment.viewPagerAdapter.getNativeRessortFragmentAtPosition(i).detachPresenter();
                }
            }
        }
    }

    private RessortFragment getFragmentAtPosition(int position) {
        // The count check returns null for positions past the adapter's end instead of asking the
        // adapter for them.
        if (ressortPagerFragment.viewPagerAdapter != null && ressortPagerFragment.viewPagerAdapter.getCount() > position) {
            return ressortPagerFragment.viewPagerAdapter.getNativeRessortFragmentAtPosition(position);
        } else {
            return null;
        }
    }

    // A ressort attached less than 15 minutes ago is reused instead of reattached
    private boolean shouldReattachRessort(int position) {
        boolean shouldReattach = true;
        if (attachedFragments.containsKey(position)) {
            long currentTime = new Date().getTime();
            long attachedTime = attachedFragments.get(position);
            // Elapsed minutes are truncated: 14 min 59 s gives 14 and the fragment is reused,
            // while 15 min 0 s gives 15 and it is reattached.
            int passedTimeInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentTime - attachedTime);
            if (passedTimeInMinutes < 15) {
                shouldReattach = false;
            }
        }
        return shouldReattach;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ressortPagerFragment.viewPagerAdapter.maybeActivateFragment(position);
        trackPage(position);
    }

    private void trackPage(int position) {
        if (ressortPagerFragment.viewPagerAdapter != null) {
            // A null title skips tracking instead of recording an empty ressort name.
            if (ressortPagerFragment.viewPagerAdapter.getPageTitle(position) != null) {
                String pageTitle = ressortPagerFragment.viewPagerAdapter.getPageTitle(position).toString();
                App.getComponent().getDataModule().getTrackingRepository().trackRessort(pageTitle);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the settling state counts as a swipe, so dragging and idle transitions send no
        // event.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            Bundle bundle = new Bundle();
            bundle.putString("swipe", "ressortPager");
            App.getComponent().getDataModule().getTrackingRepository().trackEvent("RessortPagerScreen", "swipe", bundle);
        }
    }
}
