/*
 * Base type for the draggable playlist row; callers get an instance from bind, which looks up the
 * view's layout through the mapper and returns the generated subclass.
 */
package de.fenrevia.audioplayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.audioplayer.R;

/**
 * Binding of epoxy_layout_draggable_playlist_item.xml: its three views and the imageUrl variable.
 */
public abstract class EpoxyLayoutDraggablePlaylistItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView listItemImage;

  @NonNull
  public final TextView listItemSubtitle;

  @NonNull
  public final TextView listItemTitle;

  /**
   * Written only by the subclass's setImageUrl, which also schedules the image reload.
   */
  @Bindable
  protected String mImageUrl;

  /**
   * The subclass passes 0 for _localFieldCount, so no observable fields are tracked.
   */
  protected EpoxyLayoutDraggablePlaylistItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView listItemImage, TextView listItemSubtitle, TextView listItemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listItemImage = listItemImage;
    this.listItemSubtitle = listItemSubtitle;
    this.listItemTitle = listItemTitle;
  }

  public abstract void setImageUrl(@Nullable String imageUrl);

  @Nullable
  public String getImageUrl() {
    return mImageUrl;
  }

  /**
   * Uses DataBindingUtil's default component, which stays null unless the app sets one.
   */
  public static EpoxyLayoutDraggablePlaylistItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is the DataBindingComponent that supplies binding adapters, or null.
   */
  @Deprecated
  public static EpoxyLayoutDraggablePlaylistItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The root must carry the tag layout/epoxy_layout_draggable_playlist_item_0; in
    // DataBinderMapperImpl a missing tag throws RuntimeException and any other tag throws
    // IllegalArgumentException.
    return (EpoxyLayoutDraggablePlaylistItemBinding)bind(component, view, R.layout.epoxy_layout_draggable_playlist_item);
  }
}
