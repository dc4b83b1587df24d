/*
 * Ties the activity_about_calleto layout's download button to an AboutCalletoActivity. setActivity
 * stores the activity, sets dirty bit 0x1 and asks for a rebind. executeBindings then routes the
 * button's clicks to the activity's onClick through a reused OnClickListenerImpl. mDirtyFlags,
 * guarded by synchronized(this), records what still needs binding, and bind accepts only this
 * layout's root view.
 */
package com.calleto.workers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.widget.LinearLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calleto.workers.R;
import com.calleto.workers.compass.settings.AboutCalletoActivity;

/**
 * Binds the activity_about_calleto layout to an AboutCalletoActivity. The root is slot 0; the
 * other views are found by id.
 */
public class ActivityAboutCalletoBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Puts the download_pulse button at slot 1 of the array that mapBindings fills. Slot 0 is
        // the root, which gives the size 2 passed there.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.download_pulse, 1);
    }

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final AppCompatButton downloadPulse;
    /**
     * Created on the first bind that has an activity and reused afterwards; only its target
     * activity changes.
     */
    private OnClickListenerImpl mActivityOnClickAndroidViewViewOnClickListener;
    private long mDirtyFlags = -1L;
    @Nullable
    private AboutCalletoActivity mActivity;

    public ActivityAboutCalletoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Registers no observable fields, which matches onFieldChange ignoring every change.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout tag that bind checked, now that the mapping is done.
        this.mboundView0.setTag(null);
        this.downloadPulse = (AppCompatButton) bindings[1];
        setRootTag(root);
        // Schedules the first executeBindings, which sets the button's listener even while no
        // activity is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are assigned, not OR-ed, so a pending activity bit is dropped, but
            // executeBindings' 0x3 mask still catches 0x2.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Id 1 is the id setActivity announces through notifyPropertyChanged. Any other id returns
        // false so the caller knows the variable is unknown, and a value of the wrong type throws
        // ClassCastException.
        if (1 == variableId) {
            setActivity((AboutCalletoActivity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActivity(@Nullable AboutCalletoActivity activity) {
        this.mActivity = activity;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public AboutCalletoActivity getActivity() {
        return mActivity;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and clears the flags under the lock, so a setActivity during binding sets a
            // new bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AboutCalletoActivity activity = mActivity;
        OnClickListenerImpl activityOnClickAndroidViewViewOnClickListener = null;

        // Runs when the activity bit 0x1 or the full-invalidate bit 0x2 is set. For example, after
        // setActivity alone the flags are 0x1, and 0x1 & 0x3 = 1.
        if ((dirtyFlags & 0x3L) != 0) {
            // With no activity the listener stays null, so the next line removes any earlier click
            // handler.
            if (activity != null) {
                // read activity::onClick
                activityOnClickAndroidViewViewOnClickListener = (mActivityOnClickAndroidViewViewOnClickListener == null) ? (mActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivityOnClickAndroidViewViewOnClickListener;
                activityOnClickAndroidViewViewOnClickListener = activityOnClickAndroidViewViewOnClickListener.setValue(activity);
            }
            this.downloadPulse.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static ActivityAboutCalletoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAboutCalletoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityAboutCalletoBinding) DataBindingUtil.<ActivityAboutCalletoBinding>inflate(inflater, R.layout.activity_about_calleto, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityAboutCalletoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAboutCalletoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_about_calleto, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityAboutCalletoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAboutCalletoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root view of activity_about_calleto carries this tag. Any other view, or that
        // root after the constructor has cleared its tag, throws here.
        if (!"layout/activity_about_calleto_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAboutCalletoBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private AboutCalletoActivity value;

        public OnClickListenerImpl setValue(AboutCalletoActivity value) {
            this.value = value;
            // Returns null for a null activity so that no listener gets attached, and returns
            // itself otherwise.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // value is never null while this listener is attached, because executeBindings
            // attaches it only after setValue with a non-null activity.
            this.value.onClick(arg0);
        }
    }
}
