/*
 * Maps the activity_remote layout's views onto the fields of ActivityRemoteBinding. The public
 * constructor collects the root and twelve id-bearing views into a 13-slot array, and the private
 * constructor casts each slot to its field's type. The layout has no variables or observed fields,
 * so no view is ever updated. A single dirty flag only records whether a rebind is pending:
 * invalidateAll sets it and executeBindings clears it.
 */
package com.talvotra.callkitrtc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talvotra.callkitrtc.R;

public class ActivityRemoteBindingImpl extends ActivityRemoteBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to the array slot that will hold its view. Slot 0 holds the root
        // LinearLayout, so ids start at 1 and the array needs 13 entries.
        sViewsWithIds.put(R.id.btnRemonFactoryClose, 1);
        sViewsWithIds.put(R.id.btnStatReport, 2);
        sViewsWithIds.put(R.id.btnSpeakerOnOff, 3);
        sViewsWithIds.put(R.id.btnSendMsg, 4);
        sViewsWithIds.put(R.id.scvLog, 5);
        sViewsWithIds.put(R.id.tvLog, 6);
        sViewsWithIds.put(R.id.perFrameLocal, 7);
        sViewsWithIds.put(R.id.surfRendererLocal, 8);
        sViewsWithIds.put(R.id.fraglRemon, 9);
        sViewsWithIds.put(R.id.rlRemoteView, 10);
        sViewsWithIds.put(R.id.perFrameRemote, 11);
        sViewsWithIds.put(R.id.surfRendererRemote, 12);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityRemoteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityRemoteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable local fields. Arguments follow the base constructor's
        // order rather than slot order, so slot 4 feeds btnSendMsg, the second field.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.FrameLayout) bindings[9]
            , (com.draroria.sdk.PercentFrameLayout) bindings[7]
            , (com.draroria.sdk.PercentFrameLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ScrollView) bindings[5]
            , (org.webrtc.SurfaceViewRenderer) bindings[8]
            , (org.webrtc.SurfaceViewRenderer) bindings[12]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marking the binding dirty here makes hasPendingBindings report true until the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag 0 exists, so any nonzero value means a rebind is pending.
                mDirtyFlags = 0x1L;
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
        // No variable ids exist; every id returns true without storing the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing under the same lock as invalidateAll keeps hasPendingBindings consistent across
        // threads.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
