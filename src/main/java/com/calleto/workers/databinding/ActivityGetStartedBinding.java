/*
 * Holds the get-started layout's views as typed fields and connects its single button to a
 * GetStartedFragment from the compass package. Construction goes through inflate or bind, which
 * checks the root tag and then maps the seven views by slot. Setting the fragment or invalidating
 * sets bits in mDirtyFlags, and executeBindings reads and clears them to decide whether to
 * reattach the button's listener.
 */
package com.calleto.workers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.compass.GetStartedFragment;

public class ActivityGetStartedBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Five views are found by id and take slots 2 to 6; slots 0 and 1 are the root and the
        // button, which are found by tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo_layout, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.main_text, 4);
        sViewsWithIds.put(R.id.powered_by, 5);
        sViewsWithIds.put(R.id.calleto_logo, 6);
    }

    @NonNull
    public final LinearLayout activityGetStarted;
    @NonNull
    public final AppCompatButton getStarted;
    @NonNull
    public final FrameLayout logoLayout;
    @NonNull
    public final TextView mainText;
    @NonNull
    public final TextView poweredBy;
    @NonNull
    public final AppCompatImageView calletoLogo;
    @NonNull
    public final TextView title;
    /**
     * A single listener instance is kept and repointed at whichever fragment is current.
     */
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    /**
     * Bit 0 tracks a fragment change and bit 1 tracks a full invalidation.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private GetStartedFragment mFragment;

    public ActivityGetStartedBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots, one per view field. The index used in each cast below must match its slot.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes,
                sViewsWithIds);
        this.activityGetStarted = (LinearLayout) bindings[0];
        // Clears the tag used to locate this view; the button's tag is cleared the same way.
        this.activityGetStarted.setTag(null);
        this.getStarted = (AppCompatButton) bindings[1];
        this.getStarted.setTag(null);
        this.logoLayout = (FrameLayout) bindings[2];
        this.mainText = (TextView) bindings[4];
        this.poweredBy = (TextView) bindings[5];
        this.calletoLogo = (AppCompatImageView) bindings[6];
        this.title = (TextView) bindings[3];
        setRootTag(root);
        // Leaves the flags at 2, so the first binding pass attaches a null listener until a
        // fragment is supplied.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any earlier bits, since bit 1 alone is enough to pass the 0x3 mask.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Variable id 2 is the only one this layout accepts; every other id gives false.
        if (2 == variableId) {
            setFragment((GetStartedFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable final GetStartedFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Signals observers of this binding and queues a rebind; the actual listener change
        // happens only in executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public GetStartedFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so this always reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change made during this pass
            // shows up as pending for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;
        GetStartedFragment Fragment = mFragment;
        if ((dirtyFlags & 0x3L) != 0) {
            if (Fragment != null) {
                // Creates the listener once and then reuses it. For a null fragment the local
                // stays null, which detaches the click handler below.
                fragmentOnClickAndroidViewViewOnClickListener = ((mFragmentOnClickAndroidViewViewOnClickListener == null) ? (mFragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnClickAndroidViewViewOnClickListener).setValue(Fragment);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Reattaches the listener only when the flags are dirty. For example, a pass with
            // flags of 0 leaves the button untouched.
            this.getStarted.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static ActivityGetStartedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetStartedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which inflates activity_get_started and builds this
        // binding.
        return DataBindingUtil.<ActivityGetStartedBinding>inflate(inflater, R.layout.activity_get_started, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityGetStartedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetStartedBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Passing null as the parent inflates the view detached before it is handed to bind.
        return bind(inflater.inflate(R.layout.activity_get_started, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityGetStartedBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetStartedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's root tag is rejected with a RuntimeException.
        if (!"layout/activity_get_started_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityGetStartedBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private GetStartedFragment value;

        public OnClickListenerImpl setValue(GetStartedFragment value) {
            this.value = value;
            // A null result tells executeBindings-style callers to leave the view without a
            // listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Hands every click to the fragment along with the view that was clicked.
            this.value.onClick(arg0);
        }
    }
}
