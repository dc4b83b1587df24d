/*
 * Wraps the inflated activity_overview layout and routes clicks on its gotIt button to the onClick
 * method of the compass OverviewFragment. inflate and bind both end in the constructor, which
 * captures five tag-bound views and calls invalidateAll so that a first pass runs. setFragment and
 * invalidateAll record bits in mDirtyFlags under the instance lock and request a rebind.
 * executeBindings then takes and clears those bits and sets or clears the button's listener.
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
import com.calleto.workers.compass.OverviewFragment;

@SuppressWarnings("unchecked")
public class ActivityOverviewBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No view is looked up by id. All five slots of the array from mapBindings are filled
        // through binding tags, and each captured view then has its tag set to null.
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
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 marks a changed fragment and bit 0x2 a full invalidation. The initial -1 keeps every
     * bit set until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private OverviewFragment mFragment;

    public ActivityOverviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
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
        // Guarantees one executeBindings pass, so gotIt gets a listener assignment, which is null
        // if no fragment has been set yet.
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
        // Only variable id 2 is accepted, and any other id returns false and leaves state alone. A
        // value of the wrong type throws ClassCastException at the cast.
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
            // ORed so that a pending invalidation bit survives: invalidateAll followed by
            // setFragment leaves the flags at 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Property callbacks for id 2 fire now, but the button listener changes only when the
        // requested rebind runs.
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
        // Copying and zeroing under the lock lets a concurrent setFragment set a fresh bit for the
        // next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;
        OverviewFragment fragment = mFragment;

        // For example, a pass after only invalidateAll sees 0x2, and 0x2 & 0x3 = 0x2 is non-zero,
        // so the listener is reassigned.
        if ((dirtyFlags & 0x3L) != 0) {

            if (fragment != null) {
                // read fragment::onClick
                fragmentOnClickAndroidViewViewOnClickListener = (mFragmentOnClickAndroidViewViewOnClickListener == null) ? (mFragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnClickAndroidViewViewOnClickListener;
                fragmentOnClickAndroidViewViewOnClickListener = fragmentOnClickAndroidViewViewOnClickListener.setValue(fragment);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // With a null fragment the local is still null here, so any earlier listener is
            // removed from gotIt.
            this.gotIt.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static ActivityOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityOverviewBinding)DataBindingUtil.<ActivityOverviewBinding>inflate(inflater, R.layout.activity_overview, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityOverviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOverviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no container layout params apply, then goes through bind for
        // the tag check.
        return bind(inflater.inflate(R.layout.activity_overview, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityOverviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityOverviewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view without the activity_overview root tag, including an untagged one, raises a
        // RuntimeException that names the tag it carries.
        if (!"layout/activity_overview_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityOverviewBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private OverviewFragment value;
        public OnClickListenerImpl setValue(OverviewFragment value) {
            this.value = value;
            // Returning null for a null fragment lets executeBindings pass the result straight to
            // setOnClickListener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards each gotIt click to the fragment. executeBindings attaches this listener
            // only after a non-null setValue.
            this.value.onClick(arg0); 
        }
    }
}
