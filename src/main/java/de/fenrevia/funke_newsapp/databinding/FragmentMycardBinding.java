/*
 * Gives typed, non-null access to the WebView, ImageView, header container and text, and progress
 * FrameLayout of the fragment_mycard screen, with the concrete subclass passing them in.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_mycard, in the form the data-binding compiler gives.
 */
public abstract class FragmentMycardBinding extends ViewDataBinding {
  @NonNull
  public final WebView mycardWebview;

  @NonNull
  public final ImageView navigationBackClickArea;

  @NonNull
  public final RelativeLayout navigationHeaderContainer;

  @NonNull
  public final TextView navigationHeaderText;

  @NonNull
  public final FrameLayout progressLayout;

  /**
   * Passes the binding component, root view and number of observed local fields to
   * ViewDataBinding, then stores each view once; the fields are final, so they keep these
   * references for the binding's lifetime.
   */
  protected FragmentMycardBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, WebView mycardWebview, ImageView navigationBackClickArea,
      RelativeLayout navigationHeaderContainer, TextView navigationHeaderText,
      FrameLayout progressLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mycardWebview = mycardWebview;
    this.navigationBackClickArea = navigationBackClickArea;
    this.navigationHeaderContainer = navigationHeaderContainer;
    this.navigationHeaderText = navigationHeaderText;
    this.progressLayout = progressLayout;
  }
}
