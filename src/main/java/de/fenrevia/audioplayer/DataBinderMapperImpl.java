/*
 * Resolves the audio player's two playlist row layouts to their binding classes in two steps.
 * First the resource id is mapped to a small internal number; then the root view's tag must equal
 * that layout's expected tag. The class also maps tags back to resource ids and BR ids to names,
 * and names the base adapters mapper as its dependency.
 */
package de.fenrevia.audioplayer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.audioplayer.databinding.EpoxyLayoutDraggablePlaylistItemBindingImpl;
import de.fenrevia.audioplayer.databinding.EpoxyLayoutPlaylistItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the audio player's layout resource ids to data-binding implementations, so a binding is
 * created only for a view whose tag matches a known layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_EPOXYLAYOUTDRAGGABLEPLAYLISTITEM = 1;

  private static final int LAYOUT_EPOXYLAYOUTPLAYLISTITEM = 2;

  /**
   * SparseIntArray.get returns 0 for unmapped keys, which is why the internal numbers start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.fenrevia.audioplayer.R.layout.epoxy_layout_draggable_playlist_item, LAYOUT_EPOXYLAYOUTDRAGGABLEPLAYLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.fenrevia.audioplayer.R.layout.epoxy_layout_playlist_item, LAYOUT_EPOXYLAYOUTPLAYLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id that is not in the table gives 0, falls through and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_EPOXYLAYOUTDRAGGABLEPLAYLISTITEM: {
          // The tag check catches a view inflated from a different layout: a playlist row tag
          // passed with the draggable layout id throws IllegalArgumentException.
          if ("layout/epoxy_layout_draggable_playlist_item_0".equals(tag)) {
            return new EpoxyLayoutDraggablePlaylistItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for epoxy_layout_draggable_playlist_item is invalid. Received: " + tag);
        }
        case  LAYOUT_EPOXYLAYOUTPLAYLISTITEM: {
          if ("layout/epoxy_layout_playlist_item_0".equals(tag)) {
            return new EpoxyLayoutPlaylistItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for epoxy_layout_playlist_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For a mapped layout id, a missing tag on the first view throws; every other case returns
    // null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Example: layout/epoxy_layout_playlist_item_0 yields R.layout.epoxy_layout_playlist_item, and
    // an unknown tag yields 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id without a name, such as 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The merged mapper also loads the mappings of this dependency.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The holder classes fill their tables on first use, not when the mapper class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "imageUrl");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/epoxy_layout_draggable_playlist_item_0", de.fenrevia.audioplayer.R.layout.epoxy_layout_draggable_playlist_item);
      sKeys.put("layout/epoxy_layout_playlist_item_0", de.fenrevia.audioplayer.R.layout.epoxy_layout_playlist_item);
    }
  }
}
