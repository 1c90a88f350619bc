/*
 * Binds the resort block header layout, where one boolean decides whether the root is VISIBLE or
 * GONE. The boolean can be set through setRessortBlockEnabled or through setVariable with its BR
 * id; either path sets dirty bit 0x1 and requests a rebind. invalidateAll sets bit 0x2 for a full
 * rebind. executeBindings reads the flags under the lock and applies the visibility when either
 * bit is set. All flag changes go through this object's lock, so a change made while a bind is
 * running is kept for the next pass.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.funke_newsapp.BR;

public class ViewResortBlockHeaderBindingImpl extends ViewResortBlockHeaderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public ViewResortBlockHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ViewResortBlockHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 already belongs to ressortBlockEnabled, so the full-rebind bit is 0x2.
                // Assigning instead of OR-ing drops the finer bits, because the full pass covers
                // them.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the id BR.ressortBlockEnabled is accepted. Any other id returns false, so the
        // caller can tell the variable does not belong to this layout.
        if (BR.ressortBlockEnabled == variableId) {
            // The cast unboxes to a primitive boolean, so passing null here throws
            // NullPointerException.
            setRessortBlockEnabled((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setRessortBlockEnabled(boolean RessortBlockEnabled) {
        this.mRessortBlockEnabled = RessortBlockEnabled;
        synchronized(this) {
            // OR-ing keeps any bits already pending, such as a full rebind, from being lost.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the property changed before the views are updated.
        notifyPropertyChanged(BR.ressortBlockEnabled);
        // Schedules executeBindings; the view only changes when that pass runs.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read after the flags are cleared. A setter running at the same time has
        // then either written its value already or will set the bit again.
        boolean ressortBlockEnabled = mRessortBlockEnabled;
        int ressortBlockEnabledViewVISIBLEViewGONE = 0;

        // The mask 0x3 covers the variable bit and the full-rebind bit. Example: right after
        // construction the flags are 0x2, 0x2 & 0x3 is nonzero, and the default false gives
        // View.GONE for the root.
        if ((dirtyFlags & 0x3L) != 0) {
                if((dirtyFlags & 0x3L) != 0) {
                    if(ressortBlockEnabled) {
                            // Per the flag mapping, 0x8 marks the true branch and 0x4 the false
                            // branch. The marks are set only in the local copy.
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }


                // read ressortBlockEnabled ? View.VISIBLE : View.GONE
                ressortBlockEnabledViewVISIBLEViewGONE = ((ressortBlockEnabled) ? (View.VISIBLE) : (View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1

            this.mboundView0.setVisibility(ressortBlockEnabledViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ressortBlockEnabled
        flag 1 (0x2L): null
        flag 2 (0x4L): ressortBlockEnabled ? View.VISIBLE : View.GONE
        flag 3 (0x8L): ressortBlockEnabled ? View.VISIBLE : View.GONE
    flag mapping end*/
    //end
}
