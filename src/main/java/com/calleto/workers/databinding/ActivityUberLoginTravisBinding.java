/*
 * Connects the views of the activity_uber_login_travis layout to the travis package's
 * UberLoginFragment through Android data binding. The constructor collects eight views from
 * mapBindings, clears the binding tags on the tagged ones and requests a first rebind. setFragment
 * and invalidateAll only set dirty bits and schedule work. The later executeBindings call consumes
 * those bits and attaches one reused click listener, which calls the fragment, to the connect
 * button and the not-a-driver text. All access to the dirty bits is synchronized on the binding
 * instance.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.travis.UberLoginFragment;

public class ActivityUberLoginTravisBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 0 to 2 go to the tagged root and the two clickable views, so these id-only views
        // fill slots 3 to 7.
        sViewsWithIds.put(R.id.activity_uber_login, 3);
        sViewsWithIds.put(R.id.icons, 4);
        sViewsWithIds.put(R.id.button_layout, 5);
        sViewsWithIds.put(R.id.web_view, 6);
        sViewsWithIds.put(R.id.uber_status, 7);
    }

    @NonNull
    public final LinearLayout activityUberLogin;
    @NonNull
    public final LinearLayout buttonLayout;
    @NonNull
    public final AppCompatButton connectUber;
    @NonNull
    public final LinearLayout icons;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final TextView notUberDriver;
    @NonNull
    public final LinearLayout uberStatus;
    @NonNull
    public final WebView webView;
    /**
     * Built on the first binding that has a fragment and kept for reuse, so rebinding never
     * allocates a second listener.
     */
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    @Nullable
    private UberLoginFragment mFragment;
    /**
     * Bit 0x1 means the fragment changed and bit 0x2 means everything must rebind. The -1 start
     * value has every bit set until the constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;

    public ActivityUberLoginTravisBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The final 0 declares no observable local fields, matching the onFieldChange below that
        // ignores every change.
        super(bindingComponent, root, 0);
        // 8 matches the highest slot, 7, plus one.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.activityUberLogin = (LinearLayout) bindings[3];
        this.buttonLayout = (LinearLayout) bindings[5];
        this.connectUber = (AppCompatButton) bindings[1];
        // These tags exist only so mapBindings can locate the views, and they are cleared once the
        // views are held in fields.
        this.connectUber.setTag(null);
        this.icons = (LinearLayout) bindings[4];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.notUberDriver = (TextView) bindings[2];
        this.notUberDriver.setTag(null);
        this.uberStatus = (LinearLayout) bindings[7];
        this.webView = (WebView) bindings[6];
        setRootTag(root);
        // Queues a binding pass so the click listeners are set (to null while no fragment is set)
        // without waiting for setFragment.
        invalidateAll();
    }

    @NonNull
    public static ActivityUberLoginTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUberLoginTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which inflates the travis layout into the parent and
        // returns the binding for its root.
        return (ActivityUberLoginTravisBinding) DataBindingUtil.<ActivityUberLoginTravisBinding>inflate(inflater, R.layout.activity_uber_login_travis, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityUberLoginTravisBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUberLoginTravisBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then runs the same tag check as bind.
        return bind(inflater.inflate(R.layout.activity_uber_login_travis, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityUberLoginTravisBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUberLoginTravisBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root inflated from the travis layout carries this tag. A view from another
        // layout, including the non-travis login layout, throws.
        if (!"layout/activity_uber_login_travis_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUberLoginTravisBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs. A pending 0x1 bit is lost, but both bits lead to the
            // same rebinding, so no update is skipped.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero means a change has been flagged but executeBindings has not consumed it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 2 is the fragment's variable id, the one setFragment passes to notifyPropertyChanged.
        // Other ids return false and change nothing.
        if (2 == variableId) {
            setFragment((UberLoginFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable UberLoginFragment Fragment) {
        // Only the flag update below is locked. executeBindings copies this field after clearing
        // the flags, so it binds the latest fragment.
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        // Schedules executeBindings instead of updating the views immediately.
        super.requestRebind();
    }

    @Nullable
    public UberLoginFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and zeroing the flags in one locked step means a change flagged after this
            // point is not lost; it sets a new bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UberLoginFragment Fragment = mFragment;
        OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;

        // Either bit triggers the work. For example, a fresh binding has flags 0x2, and 0x2 & 0x3
        // is non-zero, so the listener is built if a fragment is already set.
        if ((dirtyFlags & 0x3L) != 0) {
            if (Fragment != null) {
                // read Fragment::onClick
                if (mFragmentOnClickAndroidViewViewOnClickListener == null) {
                    fragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    mFragmentOnClickAndroidViewViewOnClickListener = fragmentOnClickAndroidViewViewOnClickListener;
                } else {
                    fragmentOnClickAndroidViewViewOnClickListener = mFragmentOnClickAndroidViewViewOnClickListener;
                }
                // Rebinds the shared listener to the current fragment. The fragment is non-null
                // here, so the listener itself comes back, not null.
                fragmentOnClickAndroidViewViewOnClickListener = fragmentOnClickAndroidViewViewOnClickListener.setValue(Fragment);
            }
        }
        // The local is still null when the fragment is null, so this clears both listeners. For
        // example, after setFragment(null) the flags are 0x1 and both views get null.
        if ((dirtyFlags & 0x3L) != 0) {
            // One listener serves both views, so the fragment's onClick must use its view argument
            // to tell which was clicked.
            this.connectUber.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.notUberDriver.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }

    /**
     * Adapts the fragment's onClick(View) to View.OnClickListener and forwards each click with the
     * clicked view.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private UberLoginFragment value;

        public OnClickListenerImpl setValue(UberLoginFragment value) {
            this.value = value;
            // A null fragment yields a null listener, so callers can pass the result straight to
            // setOnClickListener to remove clicks.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.value.onClick(view);
        }
    }
}
