/*
 * Wraps the inflated activity_overview_travis layout and sends clicks on its gotIt button to the
 * onClick method of the travis OverviewFragment. Both inflate and bind end in the constructor,
 * which captures five tag-bound views and calls invalidateAll so that a first pass is scheduled.
 * setFragment and invalidateAll mark bits in mDirtyFlags under the instance lock and request a
 * rebind. executeBindings then consumes those bits and attaches or removes the button's click
 * listener.
 */
package com.calleto.workers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calleto.workers.R;
import com.calleto.workers.travis.OverviewFragment;

@SuppressWarnings("unchecked")
public class ActivityOverviewTravisBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Every view comes from its binding tag rather than an id, filling all five slots of the
        // mapBindings array. Each captured view then has that tag cleared.
        sViewsWithIds = null;
    }
    @NonNull
    public final LinearLayout activityOverview;
    @NonNull
    public final AppCompatButton gotIt;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final LinearLayout mboundView3;
    /**
     * Built on the first pass that sees a non-null fragment and reused on later passes, with only
     * its target replaced.
     */
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 records a new fragment and bit 0x2 a full invalidation. The starting value -1 holds
     * every bit until the constructor's invalidateAll sets exactly 0x2.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private OverviewFragment mFragment;

    public ActivityOverviewTravisBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.activityOverview = (LinearLayout) bindings[0];
        this.activityOverview.setTag(null);
        this.gotIt = (AppCompatButton) bindings[4];
        this.gotIt.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Ensures executeBindings runs once, so gotIt receives a listener, or null when no
        // fragment is set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Only variable id 2 is handled, and other ids return false with no effect. A value that
        // is not this OverviewFragment throws ClassCastException.
        if (2 == variableId) {
            setFragment((OverviewFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable OverviewFragment fragment) {
        this.mFragment = fragment;
        synchronized (this) {
            // OR keeps a pending invalidation: invalidateAll then setFragment gives flags 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Callbacks for property 2 fire immediately, while the listener on gotIt is updated only
        // when the rebind runs.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public OverviewFragment getFragment() {
        return mFragment;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing together under the lock means a setFragment during this pass leaves
        // its bit for another pass rather than dropping it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;
        OverviewFragment fragment = mFragment;

        // For example, flags 0x1 after only setFragment give 0x1 & 0x3 = 0x1, which is non-zero,
        // so the listener is recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            if (fragment != null) {
                // read fragment::onClick
                fragmentOnClickAndroidViewViewOnClickListener = (mFragmentOnClickAndroidViewViewOnClickListener == null) ? (mFragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnClickAndroidViewViewOnClickListener;
                fragmentOnClickAndroidViewViewOnClickListener = fragmentOnClickAndroidViewViewOnClickListener.setValue(fragment);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // When the fragment is null, this passes null and detaches any listener gotIt had.
            this.gotIt.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static ActivityOverviewTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOverviewTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityOverviewTravisBinding)DataBindingUtil.<ActivityOverviewTravisBinding>inflate(inflater, R.layout.activity_overview_travis, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityOverviewTravisBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOverviewTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so no container layout params apply, and relies on bind to
        // verify the root tag.
        return bind(inflater.inflate(R.layout.activity_overview_travis, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityOverviewTravisBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOverviewTravisBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root tag, including a missing tag, with
        // a RuntimeException that shows the tag found.
        if (!"layout/activity_overview_travis_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityOverviewTravisBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private OverviewFragment value;
        public OnClickListenerImpl setValue(OverviewFragment value) {
            this.value = value;
            // Yields null for a null fragment, so the result can go directly to
            // setOnClickListener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes each gotIt click to the fragment, which is non-null whenever this listener is
            // attached.
            this.value.onClick(arg0); 
        }
    }
}
