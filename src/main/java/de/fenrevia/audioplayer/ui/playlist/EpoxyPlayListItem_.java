/*
 * Wraps the playlist row model so it can be set up with chained calls and driven by an
 * EpoxyController. Each setter calls onMutation first and then writes through to the parent's
 * property, so the base model can catch changes made after the model was added. The bind hooks
 * check the same thing before and after binding. Four optional callbacks are stored here and fired
 * from the matching lifecycle overrides. equals and hashCode cover the five item properties plus
 * whether each callback is set, and the controller uses them to decide whether a row has changed
 * and must be rebound.
 */
package de.fenrevia.audioplayer.ui.playlist;

import android.view.ViewParent;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import java.lang.CharSequence;
import java.lang.Number;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import org.jetbrains.annotations.NotNull;

/**
 * Generated file. Do not modify!
 * Output of com.airbnb.android:epoxy-processor:4.6.4 (kapt) for EpoxyPlayListItem, kept in the tree without
 * its builder interface because the build runs no annotation processing.
 */
public class EpoxyPlayListItem_ extends EpoxyPlayListItem implements GeneratedModel<EpoxyPlayListItem.ViewHolder> {
  /**
   * Called after each bind with this model, its holder and the adapter position; null means no
   * callback.
   */
  private OnModelBoundListener<EpoxyPlayListItem_, EpoxyPlayListItem.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  /**
   * Called only after the parent's unbind has run.
   */
  private OnModelUnboundListener<EpoxyPlayListItem_, EpoxyPlayListItem.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  /**
   * Receives the new visibility state before the parent model handles it.
   */
  private OnModelVisibilityStateChangedListener<EpoxyPlayListItem_, EpoxyPlayListItem.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  /**
   * Receives the visible percentages and pixel sizes before the parent model handles them.
   */
  private OnModelVisibilityChangedListener<EpoxyPlayListItem_, EpoxyPlayListItem.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public EpoxyPlayListItem_() {
    super();
  }

  @Override
  public void addTo(EpoxyController controller) {
    // The base addTo must run first to attach the model to the controller; addWithDebugValidation
    // then lets the base model note its state at that moment, which the bind checks compare
    // against.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final EpoxyPlayListItem.ViewHolder object,
      final int position) {
    // Runs before binding, so any property change made after addTo makes this check fail; models
    // must be fully configured before they are added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyPlayListItem.ViewHolder object, int position) {
    // The listener runs before the check below, so a listener that changes this model is caught as
    // well.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Register a listener that will be called when this model is bound to a view.
   * <p>
   * The listener will contribute to this model's hashCode state per the {@link
   * com.airbnb.epoxy.EpoxyAttribute.Option#DoNotHash} rules.
   * <p>
   * You may clear the listener by setting a null value, or by calling {@link #reset()}
   */
  public EpoxyPlayListItem_ onBind(
      OnModelBoundListener<EpoxyPlayListItem_, EpoxyPlayListItem.ViewHolder> listener) {
    // onMutation comes before the write so the base model can reject a change made after the model
    // was added to a controller; the other listener setters use the same order.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyPlayListItem.ViewHolder object) {
    // Parent first, listener second, so the listener sees the holder after the parent's own
    // unbind.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  /**
   * Register a listener that will be called when this model is unbound from a view.
   * <p>
   * The listener will contribute to this model's hashCode state per the {@link
   * com.airbnb.epoxy.EpoxyAttribute.Option#DoNotHash} rules.
   * <p>
   * You may clear the listener by setting a null value, or by calling {@link #reset()}
   */
  public EpoxyPlayListItem_ onUnbind(
      OnModelUnboundListener<EpoxyPlayListItem_, EpoxyPlayListItem.ViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final EpoxyPlayListItem.ViewHolder object) {
    // Unlike unbind, the listener is told first here and the parent model second.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  /**
   * Register a listener that will be called when this model visibility state has changed.
   * <p>
   * The listener will contribute to this model's hashCode state per the {@link
   * com.airbnb.epoxy.EpoxyAttribute.Option#DoNotHash} rules.
   */
  public EpoxyPlayListItem_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyPlayListItem_, EpoxyPlayListItem.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EpoxyPlayListItem.ViewHolder object) {
    // Same order as the state callback: listener first, then the parent with the same numbers.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * Register a listener that will be called when this model visibility has changed.
   * <p>
   * The listener will contribute to this model's hashCode state per the {@link
   * com.airbnb.epoxy.EpoxyAttribute.Option#DoNotHash} rules.
   */
  public EpoxyPlayListItem_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyPlayListItem_, EpoxyPlayListItem.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * The properties live on the parent; these wrappers add the mutation check on writes and return
   * this for chaining, while the reads skip the check because they change nothing.
   */
  public EpoxyPlayListItem_ itemCurrentlyPlaying(boolean itemCurrentlyPlaying) {
    onMutation();
    super.setItemCurrentlyPlaying(itemCurrentlyPlaying);
    return this;
  }

  public boolean itemCurrentlyPlaying() {
    return super.getItemCurrentlyPlaying();
  }

  public EpoxyPlayListItem_ itemTitle(@NotNull String itemTitle) {
    onMutation();
    super.setItemTitle(itemTitle);
    return this;
  }

  @NotNull
  public String itemTitle() {
    return super.getItemTitle();
  }

  public EpoxyPlayListItem_ itemSubTitle(@NotNull String itemSubTitle) {
    onMutation();
    super.setItemSubTitle(itemSubTitle);
    return this;
  }

  @NotNull
  public String itemSubTitle() {
    return super.getItemSubTitle();
  }

  public EpoxyPlayListItem_ itemImage(@NotNull String itemImage) {
    onMutation();
    super.setItemImage(itemImage);
    return this;
  }

  @NotNull
  public String itemImage() {
    return super.getItemImage();
  }

  public EpoxyPlayListItem_ itemDuration(@NotNull String itemDuration) {
    onMutation();
    super.setItemDuration(itemDuration);
    return this;
  }

  @NotNull
  public String itemDuration() {
    return super.getItemDuration();
  }

  @Override
  public EpoxyPlayListItem_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyPlayListItem_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyPlayListItem_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyPlayListItem.ViewHolder createNewHolder(ViewParent parent) {
    // The parent view is not used; every call yields a new, empty holder.
    return new EpoxyPlayListItem.ViewHolder();
  }

  @Override
  public EpoxyPlayListItem_ reset() {
    // Drops all four listeners so a reused model keeps no callbacks from earlier use, then clears
    // the item properties and hands over to the parent's reset.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setItemCurrentlyPlaying(false);
    super.setItemTitle(null);
    super.setItemSubTitle(null);
    super.setItemImage(null);
    super.setItemDuration(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof EpoxyPlayListItem_)) {
      return false;
    }
    // The parent compares the state it owns before the fields of this model are checked.
    if (!super.equals(o)) {
      return false;
    }
    EpoxyPlayListItem_ that = (EpoxyPlayListItem_) o;
    // Listeners count only as present or absent: two models holding different listener objects are
    // equal if both have one, so swapping a listener alone never marks the row as changed.
    if (((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null))) {
      return false;
    }
    if (((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null))) {
      return false;
    }
    if (((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null))) {
      return false;
    }
    if (((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null))) {
      return false;
    }
    if ((getItemCurrentlyPlaying() != that.getItemCurrentlyPlaying())) {
      return false;
    }
    // Strings are compared null-safely: two nulls match, but a null never matches a value.
    if ((getItemTitle() != null ? !getItemTitle().equals(that.getItemTitle()) : that.getItemTitle() != null)) {
      return false;
    }
    if ((getItemSubTitle() != null ? !getItemSubTitle().equals(that.getItemSubTitle()) : that.getItemSubTitle() != null)) {
      return false;
    }
    if ((getItemImage() != null ? !getItemImage().equals(that.getItemImage()) : that.getItemImage() != null)) {
      return false;
    }
    if ((getItemDuration() != null ? !getItemDuration().equals(that.getItemDuration()) : that.getItemDuration() != null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int _result = super.hashCode();
    // Mirrors equals: each listener adds 1 or 0, and each step multiplies the running value by 31
    // before adding the next field, with int overflow wrapping. With a parent hash of 0, no
    // listeners, not playing and only itemDuration set, all earlier steps stay 0 and the result
    // equals itemDuration's own hash.
    _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (getItemCurrentlyPlaying() ? 1 : 0);
    _result = 31 * _result + (getItemTitle() != null ? getItemTitle().hashCode() : 0);
    _result = 31 * _result + (getItemSubTitle() != null ? getItemSubTitle().hashCode() : 0);
    _result = 31 * _result + (getItemImage() != null ? getItemImage().hashCode() : 0);
    _result = 31 * _result + (getItemDuration() != null ? getItemDuration().hashCode() : 0);
    return _result;
  }

  @Override
  public String toString() {
    // The parent's text comes after the closing brace, so its fields follow this model's
    // properties.
    return "EpoxyPlayListItem_{" +
        "itemCurrentlyPlaying=" + getItemCurrentlyPlaying() +
        ", itemTitle=" + getItemTitle() +
        ", itemSubTitle=" + getItemSubTitle() +
        ", itemImage=" + getItemImage() +
        ", itemDuration=" + getItemDuration() +
        "}" + super.toString();
  }
}
