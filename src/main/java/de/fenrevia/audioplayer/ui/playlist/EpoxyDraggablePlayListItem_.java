/*
 * Epoxy model subclass for a draggable playlist row. It adds chainable setters for the row's
 * attributes, four optional lifecycle listeners, and equals, hashCode and toString over those
 * values. Epoxy diffs models by equals and hashCode, so these decide when a row is rebound. Each
 * setter calls onMutation first, and addTo plus the bind hooks check that nothing changed after
 * the model was added to a controller. Listeners count in equals and hashCode only by being set or
 * not, so swapping one lambda for another does not make a model differ.
 */
package de.fenrevia.audioplayer.ui.playlist;

import android.view.ViewParent;
import androidx.annotation.LayoutRes;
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
import org.jetbrains.annotations.Nullable;

/**
 * Generated file. Do not modify!
 * Output of com.airbnb.android:epoxy-processor:4.6.4 (kapt) for EpoxyDraggablePlayListItem, kept in the tree without
 * its builder interface because the build runs no annotation processing.
 */
public class EpoxyDraggablePlayListItem_ extends EpoxyDraggablePlayListItem implements GeneratedModel<EpoxyDraggablePlayListItem.ViewHolder> {
  /**
   * Called after the view is bound; it is set through onBind and cleared by reset.
   */
  private OnModelBoundListener<EpoxyDraggablePlayListItem_, EpoxyDraggablePlayListItem.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  /**
   * Called from unbind after the superclass has unbound the holder.
   */
  private OnModelUnboundListener<EpoxyDraggablePlayListItem_, EpoxyDraggablePlayListItem.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<EpoxyDraggablePlayListItem_, EpoxyDraggablePlayListItem.ViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  /**
   * Receives the visible sizes and percentages; it is set through onVisibilityChanged.
   */
  private OnModelVisibilityChangedListener<EpoxyDraggablePlayListItem_, EpoxyDraggablePlayListItem.ViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public EpoxyDraggablePlayListItem_() {
    super();
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // addWithDebugValidation sets up the check that validateStateHasNotChangedSinceAdded later
    // performs in the bind hooks.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyDraggablePlayListItem.ViewHolder object, final int position) {
    // Before binding, any change made since the model was added is reported with this message;
    // position is passed on for that report.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyDraggablePlayListItem.ViewHolder object, int position) {
    // The bound listener is optional. Without one, only the state check runs.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    // The check runs after the listener, so it also covers changes made inside the listener.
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
  public EpoxyDraggablePlayListItem_ onBind(
      OnModelBoundListener<EpoxyDraggablePlayListItem_, EpoxyDraggablePlayListItem.ViewHolder> listener) {
    // onMutation comes before the store, so Epoxy can object to a change made after the model was
    // added.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyDraggablePlayListItem.ViewHolder object) {
    // The superclass unbinds first, and the listener then gets the model and the holder.
    super.unbind(object);
    // Without an unbind listener, nothing else happens.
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
  public EpoxyDraggablePlayListItem_ onUnbind(
      OnModelUnboundListener<EpoxyDraggablePlayListItem_, EpoxyDraggablePlayListItem.ViewHolder> listener) {
    // Works like onBind: onMutation, store, then return this. A null clears the listener.
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final EpoxyDraggablePlayListItem.ViewHolder object) {
    // The listener hears the new state before the superclass handles it.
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
  public EpoxyDraggablePlayListItem_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyDraggablePlayListItem_, EpoxyDraggablePlayListItem.ViewHolder> listener) {
    // Setting or clearing this listener changes hashCode, since only its presence is hashed.
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EpoxyDraggablePlayListItem.ViewHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      // Same order as the state hook: listener first, then the superclass.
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
  public EpoxyDraggablePlayListItem_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyDraggablePlayListItem_, EpoxyDraggablePlayListItem.ViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * The attribute setters store through the superclass's setters and return this for chaining.
   */
  public EpoxyDraggablePlayListItem_ itemCurrentlyPlaying(boolean itemCurrentlyPlaying) {
    onMutation();
    super.setItemCurrentlyPlaying(itemCurrentlyPlaying);
    return this;
  }

  /**
   * Getters read back through the superclass, so they see what the setters stored.
   */
  public boolean itemCurrentlyPlaying() {
    return super.getItemCurrentlyPlaying();
  }

  /**
   * model may be null; equals and hashCode treat null as a value of its own.
   */
  public EpoxyDraggablePlayListItem_ model(@Nullable PlayListModel model) {
    onMutation();
    super.setModel(model);
    return this;
  }

  /**
   * Callers must handle a null model.
   */
  @Nullable
  public PlayListModel model() {
    return super.getModel();
  }

  public EpoxyDraggablePlayListItem_ itemTitle(@NotNull String itemTitle) {
    onMutation();
    super.setItemTitle(itemTitle);
    return this;
  }

  @NotNull
  public String itemTitle() {
    return super.getItemTitle();
  }

  public EpoxyDraggablePlayListItem_ itemSubTitle(@NotNull String itemSubTitle) {
    onMutation();
    super.setItemSubTitle(itemSubTitle);
    return this;
  }

  @NotNull
  public String itemSubTitle() {
    return super.getItemSubTitle();
  }

  public EpoxyDraggablePlayListItem_ itemImage(@NotNull String itemImage) {
    onMutation();
    super.setItemImage(itemImage);
    return this;
  }

  @NotNull
  public String itemImage() {
    return super.getItemImage();
  }

  public EpoxyDraggablePlayListItem_ itemDuration(@NotNull String itemDuration) {
    onMutation();
    super.setItemDuration(itemDuration);
    return this;
  }

  @NotNull
  public String itemDuration() {
    return super.getItemDuration();
  }

  /**
   * The id, layout, span and show overloads only narrow the return type to this class, so chains
   * keep access to the row setters.
   */
  @Override
  public EpoxyDraggablePlayListItem_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ id(@androidx.annotation.Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ id(@androidx.annotation.Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ id(@androidx.annotation.Nullable CharSequence key,
      @androidx.annotation.Nullable CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ id(@androidx.annotation.Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ spanSizeOverride(
      @androidx.annotation.Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ show(boolean show) {
    // In Epoxy, show(false) is the same as hide().
    super.show(show);
    return this;
  }

  @Override
  public EpoxyDraggablePlayListItem_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyDraggablePlayListItem.ViewHolder createNewHolder(ViewParent parent) {
    // Returns a fresh, empty holder on each call; parent is not used.
    return new EpoxyDraggablePlayListItem.ViewHolder();
  }

  @Override
  public EpoxyDraggablePlayListItem_ reset() {
    // Listeners are cleared first, then the attributes, then the superclass's own state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setItemCurrentlyPlaying(false);
    super.setModel(null);
    super.setItemTitle(null);
    super.setItemSubTitle(null);
    super.setItemImage(null);
    super.setItemDuration(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    // Same-instance shortcut that also skips the field compares.
    if (o == this) {
      return true;
    }
    if (!(o instanceof EpoxyDraggablePlayListItem_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyDraggablePlayListItem_ that = (EpoxyDraggablePlayListItem_) o;
    // Only whether each listener is set is compared, not which listener it is.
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
    // A row that starts or stops playing is never equal to its old model, so it gets rebound.
    if ((getItemCurrentlyPlaying() != that.getItemCurrentlyPlaying())) {
      return false;
    }
    // Null-safe compare: two nulls match, and a null against a value does not.
    if ((getModel() != null ? !getModel().equals(that.getModel()) : that.getModel() != null)) {
      return false;
    }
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
    // All checks passed, so Epoxy treats the two models as the same row content.
    return true;
  }

  @Override
  public int hashCode() {
    // Starts from the superclass hash and folds in each field as 31 * result + value, in the same
    // order as equals. A set listener adds 1 and a missing one adds 0.
    int _result = super.hashCode();
    _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    // Example: with every listener unset, playing true and a superclass hash h, the result after
    // this line is 31^5 * h + 1. Int overflow simply wraps.
    _result = 31 * _result + (getItemCurrentlyPlaying() ? 1 : 0);
    // Objects use their own hashCode and null adds 0, so a null model and a model hashing to 0
    // collide, though equals still tells them apart.
    _result = 31 * _result + (getModel() != null ? getModel().hashCode() : 0);
    _result = 31 * _result + (getItemTitle() != null ? getItemTitle().hashCode() : 0);
    _result = 31 * _result + (getItemSubTitle() != null ? getItemSubTitle().hashCode() : 0);
    _result = 31 * _result + (getItemImage() != null ? getItemImage().hashCode() : 0);
    _result = 31 * _result + (getItemDuration() != null ? getItemDuration().hashCode() : 0);
    return _result;
  }

  @Override
  public String toString() {
    // Lists the row attributes, not the listeners, and appends the superclass's text.
    return "EpoxyDraggablePlayListItem_{" +
        "itemCurrentlyPlaying=" + getItemCurrentlyPlaying() +
        ", model=" + getModel() +
        ", itemTitle=" + getItemTitle() +
        ", itemSubTitle=" + getItemSubTitle() +
        ", itemImage=" + getItemImage() +
        ", itemDuration=" + getItemDuration() +
        "}" + super.toString();
  }
}
