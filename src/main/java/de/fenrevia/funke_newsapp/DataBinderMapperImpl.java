/*
 * Maps the root views of four layouts to their data binding classes, and translates view tags and
 * binding variable ids. A layout resource id is first narrowed to a small local number through
 * INTERNAL_LAYOUT_ID_LOOKUP. The view's tag then picks and checks the binding class. Tags map back
 * to layout ids through InnerLayoutIdLookup, and variable ids map to names through InnerBrLookup.
 * collectDependencies names two further mappers, one from the data binding base adapters and one
 * from an audio player module.
 */
package de.fenrevia.funke_newsapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.funke_newsapp.databinding.FragmentMycardBindingImpl;
import de.fenrevia.funke_newsapp.databinding.FragmentScannerMainBindingImpl;
import de.fenrevia.funke_newsapp.databinding.HolderTeaserSmallTbltBindingImpl;
import de.fenrevia.funke_newsapp.databinding.ViewResortBlockHeaderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean the layout is not handled here.
   */
  private static final int LAYOUT_FRAGMENTMYCARD = 1;

  private static final int LAYOUT_FRAGMENTSCANNERMAIN = 2;

  private static final int LAYOUT_HOLDERTEASERSMALLTBLT = 3;

  private static final int LAYOUT_VIEWRESORTBLOCKHEADER = 4;

  /**
   * Sized for the four entries; keys are R.layout ids and values are the LAYOUT_ constants above.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mycard, LAYOUT_FRAGMENTMYCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_scanner_main, LAYOUT_FRAGMENTSCANNERMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.holder_teaser_small_tblt, LAYOUT_HOLDERTEASERSMALLTBLT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_resort_block_header, LAYOUT_VIEWRESORTBLOCKHEADER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, fails the check below and falls through to return null, which
    // tells the caller this mapper has no binding for that layout.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view must carry a tag such as "layout/fragment_mycard_0"; a missing tag aborts
      // with a RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the one tag string for its layout; any other tag throws
      // IllegalArgumentException naming the layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMYCARD: {
          if ("layout/fragment_mycard_0".equals(tag)) {
            return new FragmentMycardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mycard is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSCANNERMAIN: {
          if ("layout/fragment_scanner_main_0".equals(tag)) {
            return new FragmentScannerMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_scanner_main is invalid. Received: " + tag);
        }
        case  LAYOUT_HOLDERTEASERSMALLTBLT: {
          if ("layout/holder_teaser_small_tblt_0".equals(tag)) {
            return new HolderTeaserSmallTbltBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for holder_teaser_small_tblt is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWRESORTBLOCKHEADER: {
          if ("layout/view_resort_block_header_0".equals(tag)) {
            return new ViewResortBlockHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_resort_block_header is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] is read only once at least
    // one view exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked, and once it is present the call
    // still ends in null.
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
    // A null tag maps to 0, the same value given for a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // A missing key gives null, which becomes 0 here rather than being unboxed into a
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 2 give the names below; any other id gives null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new de.fenrevia.audioplayer.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Id 0 is "_all", and the other two name the binding variables imageUrl and
     * ressortBlockEnabled.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "imageUrl");
      sKeys.put(2, "ressortBlockEnabled");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the exact tag strings that getDataBinder accepts, so each tag here maps back to the
     * layout whose binding it selects.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/fragment_mycard_0", R.layout.fragment_mycard);
      sKeys.put("layout/fragment_scanner_main_0", R.layout.fragment_scanner_main);
      sKeys.put("layout/holder_teaser_small_tblt_0", R.layout.holder_teaser_small_tblt);
      sKeys.put("layout/view_resort_block_header_0", R.layout.view_resort_block_header);
    }
  }
}
