/*
 * Base type for the scanner main fragment binding. It declares no views or variables and only
 * passes the component, root and observed-field count up to ViewDataBinding.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_scanner_main, in the form the data-binding compiler gives.
 */
public abstract class FragmentScannerMainBinding extends ViewDataBinding {
  protected FragmentScannerMainBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
