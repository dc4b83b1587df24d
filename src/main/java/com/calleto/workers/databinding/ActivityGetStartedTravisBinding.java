/*
 * Binds the activity_get_started_travis layout: seven views become typed fields and one button
 * forwards clicks to the GetStartedFragment in the travis package. The static inflate and bind
 * methods lead to the constructor, which maps views into slots, clears their tags and requests a
 * first rebind. setFragment and invalidateAll record work in the mDirtyFlags bits under the
 * instance lock. executeBindings takes those bits, clears them, and sets or removes the button's
 * listener.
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
import com.calleto.workers.travis.GetStartedFragment;

public class ActivityGetStartedTravisBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The five views found by id take slots 2 through 6. The root (slot 0) and the button
        // (slot 1) come from tags instead.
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
     * This listener is created once and reused for every fragment this binding is given.
     */
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    /**
     * Bits 0 and 1 record a fragment change and a full invalidation; -1 is only the value before
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private GetStartedFragment mFragment;

    public ActivityGetStartedTravisBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array has seven entries, and each cast below relies on the slot numbers that
        // mapBindings assigned.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes,
                sViewsWithIds);
        this.activityGetStarted = (LinearLayout) bindings[0];
        this.activityGetStarted.setTag(null);
        this.getStarted = (AppCompatButton) bindings[1];
        // Removes the button's locating tag, as is done for the root just above.
        this.getStarted.setTag(null);
        this.logoLayout = (FrameLayout) bindings[2];
        this.mainText = (TextView) bindings[4];
        this.poweredBy = (TextView) bindings[5];
        this.calletoLogo = (AppCompatImageView) bindings[6];
        this.title = (TextView) bindings[3];
        setRootTag(root);
        // Starts with the flags at 2 so the first pass runs and the button begins with no
        // listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replacing the flags with 2 is enough, because that bit alone passes the 0x3 check in
            // executeBindings.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // The flags are non-zero from construction until the first executeBindings clears
            // them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Accepts only variable id 2 and casts it to the travis-package fragment; a non-null
        // object of another type throws ClassCastException.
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
            // OR-ing in bit 0 keeps any full-rebind request already pending. For example, 2
            // becomes 3.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers that property 2 changed before the rebind is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public GetStartedFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, field changes never mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Resetting the flags inside the lock keeps a concurrent setFragment's bit for the
            // following pass.
            mDirtyFlags = 0;
        }
        OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;
        GetStartedFragment Fragment = mFragment;
        if ((dirtyFlags & 0x3L) != 0) {
            if (Fragment != null) {
                // With a non-null fragment, setValue returns the cached listener pointing at it;
                // otherwise the local stays null.
                fragmentOnClickAndroidViewViewOnClickListener = ((mFragmentOnClickAndroidViewViewOnClickListener == null) ? (mFragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnClickAndroidViewViewOnClickListener).setValue(Fragment);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Installs the listener, or null when no fragment is set, which disables the button's
            // click handling.
            this.getStarted.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static ActivityGetStartedTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetStartedTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates activity_get_started_travis through DataBindingUtil, which returns the matching
        // binding.
        return DataBindingUtil.<ActivityGetStartedTravisBinding>inflate(inflater, R.layout.activity_get_started_travis, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityGetStartedTravisBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetStartedTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The view is inflated with no parent and not attached, then validated and wrapped by
        // bind.
        return bind(inflater.inflate(R.layout.activity_get_started_travis, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityGetStartedTravisBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityGetStartedTravisBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's tag string, naming the tag it found in
        // the RuntimeException.
        if (!"layout/activity_get_started_travis_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityGetStartedTravisBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private GetStartedFragment value;

        public OnClickListenerImpl setValue(GetStartedFragment value) {
            this.value = value;
            // Returns itself only when a fragment is present, so callers can use the result
            // directly as the listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the stored fragment's onClick.
            this.value.onClick(arg0);
        }
    }
}
