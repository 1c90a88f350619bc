/*
 * Base type for the resort block header binding. It holds the one bindable flag, which decides
 * whether the header is shown. Subclasses must implement the setter so that a change also marks
 * the binding dirty and schedules a rebind; the getter only reads the stored field.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout view_resort_block_header, in the form the data-binding compiler gives.
 */
public abstract class ViewResortBlockHeaderBinding extends ViewDataBinding {
  /**
   * The default is false until the setter runs, which makes the header hidden on the first bind.
   */
  @Bindable
  protected boolean mRessortBlockEnabled;

  protected ViewResortBlockHeaderBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setRessortBlockEnabled(boolean ressortBlockEnabled);

  public boolean getRessortBlockEnabled() {
    return mRessortBlockEnabled;
  }
}
