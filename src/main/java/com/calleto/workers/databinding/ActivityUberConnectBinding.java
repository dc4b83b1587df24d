/*
 * Wraps the inflated activity_uber_connect layout and exposes its views as fields; it declares no
 * binding variables and binds no expressions. inflate and bind both end in the constructor, which
 * looks up six views by id, captures the root FrameLayout by its tag, and calls invalidateAll. The
 * single dirty bit only records whether a pass is pending, and executeBindings just clears it. Any
 * listeners or text therefore have to be applied through the exposed fields.
 */
package com.calleto.workers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.R;

@SuppressWarnings("unchecked")
public class ActivityUberConnectBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The ids map to slots 1 to 6 of the seven-entry array from mapBindings. Slot 0 is the
        // root, found by its binding tag rather than by id.
        sViewsWithIds.put(R.id.ic_btn_back, 1);
        sViewsWithIds.put(R.id.activity_uber_login, 2);
        sViewsWithIds.put(R.id.icons, 3);
        sViewsWithIds.put(R.id.button_layout, 4);
        sViewsWithIds.put(R.id.btn_connect, 5);
        sViewsWithIds.put(R.id.not_uber_driver, 6);
    }
    @NonNull
    public final LinearLayout activityUberLogin;
    @NonNull
    public final Button btnConnect;
    @NonNull
    public final LinearLayout buttonLayout;
    @NonNull
    public final ImageView icBtnBack;
    @NonNull
    public final LinearLayout icons;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final TextView notUberDriver;
    /**
     * Only bit 0x1 is in use, and the initial -1 keeps hasPendingBindings true until the
     * constructor sets the flags to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ActivityUberConnectBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.activityUberLogin = (LinearLayout) bindings[2];
        this.btnConnect = (Button) bindings[5];
        this.buttonLayout = (LinearLayout) bindings[4];
        this.icBtnBack = (ImageView) bindings[1];
        this.icons = (LinearLayout) bindings[3];
        this.mboundView0 = (FrameLayout) bindings[0];
        // Only the root's tag is cleared; the six id-bound views keep whatever tags the layout
        // gave them.
        this.mboundView0.setTag(null);
        this.notUberDriver = (TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Marks a pass as pending. With nothing to bind, the pass it requests only resets this
            // bit.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No value is stored, and the result is true whatever id is passed.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Zeroing the flags under the lock is what makes hasPendingBindings report false after
            // a pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero observed fields were passed to the base constructor, so there is no field change to
        // handle.
        return false;
    }

    @NonNull
    public static ActivityUberConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUberConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityUberConnectBinding)DataBindingUtil.<ActivityUberConnectBinding>inflate(inflater, R.layout.activity_uber_connect, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityUberConnectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUberConnectBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no container layout params apply, then checks the root tag
        // in bind.
        return bind(inflater.inflate(R.layout.activity_uber_connect, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityUberConnectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityUberConnectBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the activity_uber_connect tag. Any other or missing tag raises a
        // RuntimeException that names the tag found.
        if (!"layout/activity_uber_connect_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUberConnectBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
