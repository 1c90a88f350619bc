/*
 * Builds a fragment that shows the scanner layout and receives its scanner types as arguments:
 * newInstance attaches the bundle from getLaunchBundle, which stores the types as an int array.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard.scanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.google.android.gms.common.util.ArrayUtils;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.databinding.FragmentScannerMainBinding;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ScannerFragment extends BaseFragment {
    public static final String TAG = ScannerFragment.class.getSimpleName();
    FragmentScannerMainBinding mBinding;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is not attached to container here; the fragment machinery adds the returned
        // root itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_scanner_main, container, false);

        return mBinding.getRoot();
    }

    /**
     * Converts each type with getIntValue, keeping the array's order, and stores the result under
     * the key scannerTypes; an empty array gives an empty int array.
     */
    public static Bundle getLaunchBundle(final ScannerType[] scannerTypes) {
        final Bundle bundle = new Bundle();

        final List<Integer> arrayList = new ArrayList<>();
        for (final ScannerType t : scannerTypes) {
            arrayList.add(t.getIntValue());
        }

        bundle.putIntArray("scannerTypes", ArrayUtils.toPrimitiveArray(arrayList));

        return bundle;
    }

    public static ScannerFragment newInstance(final ScannerType[] scannerTypes) {
        final ScannerFragment instance = new ScannerFragment();

        instance.setArguments(getLaunchBundle(scannerTypes));

        return instance;
    }
}
