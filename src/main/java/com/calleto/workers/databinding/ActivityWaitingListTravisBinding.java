/*
 * Binds the waiting-list layout to a WaitingListFragment so that the three buttons, accessCode,
 * inviteDrivers and shareOnPulse, send their clicks to the fragment's onClick. setFragment records
 * a dirty bit and requests a rebind. executeBindings later reads and clears the bits under the
 * object's lock, then sets or clears one shared OnClickListenerImpl on all three buttons.
 * Instances come from the static inflate or bind methods, and bind rejects a root view whose tag
 * does not name this layout.
 */
package com.calleto.workers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.calleto.workers.R;
import com.calleto.workers.travis.WaitingListFragment;

public class ActivityWaitingListTravisBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These views have ids but no binding tag; the values 4 and 5 are their slots in the array
     * mapBindings returns, after the tagged views in slots 0 to 3.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.activity_waiting_list, 4);
        sViewsWithIds.put(R.id.waiting_list_status, 5);
    }
    @NonNull
    public final android.support.v7.widget.AppCompatButton accessCode;
    @NonNull
    public final android.widget.LinearLayout activityWaitingList;
    @NonNull
    public final android.support.v7.widget.AppCompatButton inviteDrivers;
    @Nullable
    private WaitingListFragment mFragment;
    private OnClickListenerImpl mFragmentOnClickListener;
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    public final android.support.v7.widget.AppCompatButton shareOnPulse;
    @NonNull
    public final android.widget.LinearLayout waitingListStatus;
    // status bit map
    private long mDirtyFlags = -1;

    public ActivityWaitingListTravisBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Collects the 6 views of the layout into one array; the slot indexes read below must
        // match those in sViewsWithIds and the layout's tags.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.accessCode = (android.support.v7.widget.AppCompatButton) bindings[1];
        this.accessCode.setTag(null);
        this.activityWaitingList = (android.widget.LinearLayout) bindings[4];
        this.inviteDrivers = (android.support.v7.widget.AppCompatButton) bindings[2];
        this.inviteDrivers.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.shareOnPulse = (android.support.v7.widget.AppCompatButton) bindings[3];
        this.shareOnPulse.setTag(null);
        this.waitingListStatus = (android.widget.LinearLayout) bindings[5];
        setRootTag(root);
        // Marks everything dirty so the first executeBindings sets the listeners even before any
        // fragment is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; a pending 0x1 bit can be dropped because
                // executeBindings tests 0x3 and does the same work for either bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including every bit of the initial -1, means executeBindings still has
            // work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the fragment variable; any other id is left unset and reported with
        // false.
        if (2 == variableId) {
            setFragment((WaitingListFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(@Nullable WaitingListFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x1 records a fragment change, and notifyPropertyChanged(2) tells observers of
            // that variable id.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public WaitingListFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setFragment during binding sets its bit
            // again and gets another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        WaitingListFragment fragment = mFragment;
        OnClickListenerImpl fragmentOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null fragment the listener stays null, so the buttons below lose their
            // listener.
            if (fragment != null) {
                // read fragment::onClick
                fragmentOnClickListener = (((mFragmentOnClickListener == null) ? (mFragmentOnClickListener = new OnClickListenerImpl()) : mFragmentOnClickListener).setValue(fragment));
            }
        }
        // All three buttons share one listener instance, created on the first pass and reused on
        // later passes with the current fragment.
        if ((dirtyFlags & 0x3L) != 0) {
            this.accessCode.setOnClickListener(fragmentOnClickListener);
            this.inviteDrivers.setOnClickListener(fragmentOnClickListener);
            this.shareOnPulse.setOnClickListener(fragmentOnClickListener);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private WaitingListFragment value;
            public OnClickListenerImpl setValue(WaitingListFragment value) {
                this.value = value;
                // Returning null for a null fragment lets executeBindings pass the result straight
                // to setOnClickListener.
                return value == null ? null : this;
            }
        @Override
        public void onClick(android.view.View view) {
            this.value.onClick(view); 
        }
    }
    @NonNull
    public static ActivityWaitingListTravisBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityWaitingListTravisBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityWaitingListTravisBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_waiting_list_travis, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityWaitingListTravisBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityWaitingListTravisBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and hands the view to bind, so this path also goes through the
        // tag check.
        return bind(inflater.inflate(R.layout.activity_waiting_list_travis, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityWaitingListTravisBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityWaitingListTravisBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Any other tag, or none, throws here rather than casting the view to the wrong binding.
        if (!"layout/activity_waiting_list_travis_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
            return new ActivityWaitingListTravisBinding(bindingComponent, view);
    }
}
