/*
 * Base type for the small tablet teaser holder binding. It has no view fields or variables and
 * only forwards the component, root and field count to ViewDataBinding.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout holder_teaser_small_tblt, in the form the data-binding compiler gives.
 */
public abstract class HolderTeaserSmallTbltBinding extends ViewDataBinding {
  protected HolderTeaserSmallTbltBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
