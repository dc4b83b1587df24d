/*
 * Holds the views of the access-code screen and wires its go-back and join buttons to the
 * activity's onClick. The constructor maps the layout's six views into slots: the root is slot 0,
 * and the others are found by id through sViewsWithIds. It then marks every binding dirty.
 * setActivity sets dirty bit 0x1 and asks for a rebind. executeBindings later takes and clears the
 * dirty bits under the lock and attaches one shared listener that forwards clicks to the activity,
 * or clears both listeners when there is no activity. The static inflate and bind methods are the
 * entry points, and bind rejects a view without this layout's tag.
 */
package com.calleto.workers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calleto.workers.R;
import com.calleto.workers.compass.AccessCodeActivity;

/**
 * Binds the activity_access_code layout to an AccessCodeActivity. The root is slot 0; the other
 * views are found by id.
 */
public class ActivityAccessCodeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each id maps to a slot index in the bindings array that the constructor reads. Slots 1
        // to 5 are filled from here, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.access_code_input, 1);
        sViewsWithIds.put(R.id.access_code_layout, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
        sViewsWithIds.put(R.id.go_back, 4);
        sViewsWithIds.put(R.id.join, 5);
    }

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final ImageView goBack;
    @NonNull
    public final AppCompatButton join;
    @NonNull
    public final TextInputEditText accessCodeInput;
    @NonNull
    public final TextInputLayout accessCodeLayout;
    @NonNull
    public final ProgressBar progressBar;
    /**
     * Created on the first bind with an activity and reused afterwards, so later rebinds only
     * retarget it through setValue.
     */
    private OnClickListenerImpl mActivityOnClickAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 means the activity changed and bit 0x2 means everything is invalid. Starting at -1
     * keeps every bit set until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private AccessCodeActivity mActivity;

    public ActivityAccessCodeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 6 is the total slot count, root included, so it must stay one larger than the
        // highest index put into sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout marker tag that bind checked, before setRootTag ties the root to this
        // binding.
        this.mboundView0.setTag(null);
        this.goBack = (ImageView) bindings[4];
        this.join = (AppCompatButton) bindings[5];
        this.accessCodeInput = (TextInputEditText) bindings[1];
        this.accessCodeLayout = (TextInputLayout) bindings[2];
        this.progressBar = (ProgressBar) bindings[3];
        setRootTag(root);
        // Setting bit 0x2 makes the first executeBindings touch the buttons even if setActivity is
        // never called, leaving their listeners null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since 0x2 already covers everything bit 0x1 would add.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, and the flags return to 0 only inside
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is known here. Any other id leaves everything unchanged and returns
        // false, so the caller can tell it was not taken.
        if (1 == variableId) {
            setActivity((AccessCodeActivity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActivity(@Nullable AccessCodeActivity activity) {
        // The field is written outside the lock, and only the dirty bit is guarded, so
        // executeBindings reads whatever activity is current when it runs.
        this.mActivity = activity;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property 1 changed, before scheduling the rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public AccessCodeActivity getActivity() {
        return mActivity;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags in one locked step, so a setActivity that lands after
            // this point sets a fresh bit and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AccessCodeActivity activity = mActivity;
        OnClickListenerImpl activityOnClickAndroidViewViewOnClickListener = null;

        // Mask 0x3 matches either bit. After only setActivity, the flags are 0x1, and 0x1 & 0x3 =
        // 1, so the listeners are rebound.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null activity the local stays null, and both setOnClickListener calls below
            // remove the buttons' listeners.
            if (activity != null) {
                // read activity::onClick
                activityOnClickAndroidViewViewOnClickListener = (mActivityOnClickAndroidViewViewOnClickListener == null) ? (mActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivityOnClickAndroidViewViewOnClickListener;
                // setValue returns this for a non-null activity, so the cached instance becomes
                // the listener.
                activityOnClickAndroidViewViewOnClickListener = activityOnClickAndroidViewViewOnClickListener.setValue(activity);
            }
            this.goBack.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
            this.join.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never requests a rebind.
        return false;
    }

    @NonNull
    public static ActivityAccessCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAccessCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityAccessCodeBinding) DataBindingUtil.<ActivityAccessCodeBinding>inflate(inflater, R.layout.activity_access_code, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityAccessCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAccessCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then goes through bind, so the layout tag
        // check still applies.
        return bind(inflater.inflate(R.layout.activity_access_code, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityAccessCodeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAccessCodeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view from another layout, or one whose tag was already cleared by an earlier binding,
        // fails here with a RuntimeException that shows the tag found.
        if (!"layout/activity_access_code_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAccessCodeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        /**
         * Set by setValue, and onClick forwards to whichever activity was stored last.
         */
        private AccessCodeActivity value;

        public OnClickListenerImpl setValue(AccessCodeActivity value) {
            this.value = value;
            // Returning null for a null activity lets executeBindings clear the listeners instead
            // of installing one with no target.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0);
        }
    }
}
