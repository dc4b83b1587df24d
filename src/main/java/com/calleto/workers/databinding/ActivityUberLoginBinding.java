/*
 * Connects the views of the activity_uber_login layout to an UberLoginFragment through Android
 * data binding. A static bind or inflate call checks the root tag and runs the constructor, which
 * takes the views from the mapped array and schedules a first rebind. setFragment sets a dirty bit
 * and schedules a rebind. executeBindings then reads and clears the bits and points both clickable
 * views at one shared listener that forwards to the fragment. The dirty bits are read and written
 * only while holding the binding's own monitor.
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
import com.calleto.workers.compass.UberLoginFragment;

public class ActivityUberLoginBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views that have ids but no binding expressions take the slots after the tagged ones.
        // Slots 0 to 2 hold the root and the two clickable views, so these ids take slots 3 to 7.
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
     * Created on the first binding that has a fragment, then reused on every later rebind and
     * shared by both clickable views.
     */
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    @Nullable
    private UberLoginFragment mFragment;
    /**
     * Bit 0x1 marks a new fragment and bit 0x2 marks a full invalidation. Starting at -1 sets
     * every bit, so nothing reads as clean before the constructor runs.
     */
    private long mDirtyFlags = -1L;

    public ActivityUberLoginBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class that this layout observes no fields, which is why
        // onFieldChange returns false.
        super(bindingComponent, root, 0);
        // 8 is the total slot count: the tagged views 0 to 2 plus the id-only views 3 to 7.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.activityUberLogin = (LinearLayout) bindings[3];
        this.buttonLayout = (LinearLayout) bindings[5];
        this.connectUber = (AppCompatButton) bindings[1];
        // The layout tags these views only so mapBindings can find them, and the tag is cleared
        // once they are collected.
        this.connectUber.setTag(null);
        this.icons = (LinearLayout) bindings[4];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.notUberDriver = (TextView) bindings[2];
        this.notUberDriver.setTag(null);
        this.uberStatus = (LinearLayout) bindings[7];
        this.webView = (WebView) bindings[6];
        setRootTag(root);
        // Schedules the first executeBindings, so the listeners are set even if setFragment is
        // never called. With no fragment they are set to null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops a pending 0x1 bit, but executeBindings treats 0x1 and 0x2
            // alike, so the rebind still happens.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 2 is the same id that setFragment reports through notifyPropertyChanged. Any other id
        // leaves the binding unchanged and returns false, and a value of the wrong type fails the
        // cast.
        if (2 == variableId) {
            setFragment((UberLoginFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable UberLoginFragment Fragment) {
        // Only the dirty bits are guarded by the lock. executeBindings reads this field after
        // taking the bits, so it sees the newest fragment.
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        // Views are not touched here; they change later, when executeBindings runs.
        super.requestRebind();
    }

    @Nullable
    public UberLoginFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are read and cleared together under the lock, so a change flagged while
            // the bindings below run sets a fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UberLoginFragment Fragment = mFragment;
        OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;

        // 0x3 covers both the fragment bit and the invalidate bit. For example, after
        // invalidateAll the flags are 0x2 and 0x2 & 0x3 = 2, so the listeners are rebound even
        // though the fragment did not change.
        if ((dirtyFlags & 0x3L) != 0) {
            if (Fragment != null) {
                // read Fragment::onClick
                if (mFragmentOnClickAndroidViewViewOnClickListener == null) {
                    fragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    mFragmentOnClickAndroidViewViewOnClickListener = fragmentOnClickAndroidViewViewOnClickListener;
                } else {
                    fragmentOnClickAndroidViewViewOnClickListener = mFragmentOnClickAndroidViewViewOnClickListener;
                }
                // Points the cached listener at the current fragment. Because the fragment is
                // non-null here, setValue returns the listener itself.
                fragmentOnClickAndroidViewViewOnClickListener = fragmentOnClickAndroidViewViewOnClickListener.setValue(Fragment);
            }
        }
        // If the fragment is null, the local stays null and both views lose their listener. For
        // example, setFragment(null) sets 0x1, skips the block above, and null is passed here.
        if ((dirtyFlags & 0x3L) != 0) {
            // Both views share one listener, so the fragment's onClick has to tell them apart by
            // the view it receives.
            this.connectUber.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.notUberDriver.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static ActivityUberLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUberLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout under the given parent and builds this binding from
        // the inflated root.
        return (ActivityUberLoginBinding) DataBindingUtil.<ActivityUberLoginBinding>inflate(inflater, R.layout.activity_uber_login, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityUberLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUberLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so nothing is attached, and then passes the root to bind for
        // the tag check.
        return bind(inflater.inflate(R.layout.activity_uber_login, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityUberLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUberLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout gives its root this tag. Any other view, such as the root of a different
        // layout, is rejected with a RuntimeException.
        if (!"layout/activity_uber_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUberLoginBinding(bindingComponent, view);
    }

    /**
     * Holds the current fragment and forwards each click to its onClick, passing the clicked view.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private UberLoginFragment value;

        public OnClickListenerImpl setValue(UberLoginFragment value) {
            this.value = value;
            // Returning null for a null fragment lets the caller clear the views' listeners
            // instead of installing this one.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.value.onClick(view);
        }
    }
}
