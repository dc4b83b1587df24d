/*
 * Wires the activity_waiting_list layout's three buttons (access code, invite drivers, share) to a
 * WaitingListFragment through Android data binding. Construction maps six views, clears the tags
 * on the tagged ones and queues a first pass. Setting the fragment flags a dirty bit and queues
 * another pass. executeBindings consumes the flags under the instance lock and gives all three
 * buttons one cached listener that forwards clicks to the fragment, or null when there is no
 * fragment.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calleto.workers.R;
import com.calleto.workers.compass.WaitingListFragment;

public class ActivityWaitingListBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The root and three buttons take tagged slots 0 to 3, so these two id-only layouts get
        // slots 4 and 5.
        sViewsWithIds.put(R.id.activity_waiting_list, 4);
        sViewsWithIds.put(R.id.waiting_list_status, 5);
    }

    @NonNull
    public final AppCompatButton accessCode;
    @NonNull
    public final LinearLayout activityWaitingList;
    @NonNull
    public final AppCompatButton inviteDrivers;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final AppCompatButton shareOnPulse;
    @NonNull
    public final LinearLayout waitingListStatus;
    /**
     * Created once, on the first pass with a fragment, and then reused and shared by all three
     * buttons.
     */
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    @Nullable
    private WaitingListFragment mFragment;
    /**
     * 0x1 flags a fragment change and 0x2 a full invalidate. The initial -1 sets every bit before
     * the constructor narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public ActivityWaitingListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observable fields are declared, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        // 6 slots: tagged views 0 to 3 and id-only views 4 and 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.accessCode = (AppCompatButton) bindings[1];
        // The layout tag only let mapBindings find this view, and it is cleared once the field
        // holds it.
        this.accessCode.setTag(null);
        this.activityWaitingList = (LinearLayout) bindings[4];
        this.inviteDrivers = (AppCompatButton) bindings[2];
        this.inviteDrivers.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.shareOnPulse = (AppCompatButton) bindings[3];
        this.shareOnPulse.setTag(null);
        this.waitingListStatus = (LinearLayout) bindings[5];
        setRootTag(root);
        // Queues the first binding pass, which sets the buttons' listeners, or sets them to null
        // if no fragment has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing the flags can drop a pending 0x1, which is harmless because both bits
            // trigger the same work.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True until executeBindings has taken the current flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 2 is the fragment, the same id setFragment reports to observers. Any other
        // id is ignored and returns false.
        if (2 == variableId) {
            setFragment((WaitingListFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable WaitingListFragment Fragment) {
        // Stored without the lock. executeBindings reads it after taking the flags, so the newest
        // value is bound.
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        // The buttons change only when executeBindings later runs, not inside this call.
        super.requestRebind();
    }

    @Nullable
    public WaitingListFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable fields were registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Read-and-clear happens atomically under the lock, so a change arriving during the
            // pass sets a new bit for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        WaitingListFragment Fragment = mFragment;
        OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;

        // 0x3 tests both bits. For example, after setFragment the flags are 0x1 and 0x1 & 0x3 = 1,
        // so the listener is rebuilt or reused.
        if ((dirtyFlags & 0x3L) != 0) {
            if (Fragment != null) {
                // read Fragment::onClick
                if (mFragmentOnClickAndroidViewViewOnClickListener == null) {
                    fragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    mFragmentOnClickAndroidViewViewOnClickListener = fragmentOnClickAndroidViewViewOnClickListener;
                } else {
                    fragmentOnClickAndroidViewViewOnClickListener = mFragmentOnClickAndroidViewViewOnClickListener;
                }
                // setValue re-targets the shared listener. With a non-null fragment it returns the
                // same instance.
                fragmentOnClickAndroidViewViewOnClickListener = fragmentOnClickAndroidViewViewOnClickListener.setValue(Fragment);
            }
        }
        // With a null fragment the local stays null, so all three buttons lose their listeners.
        // For example, setFragment(null) leads here with 0x1 and clears them.
        if ((dirtyFlags & 0x3L) != 0) {
            // The buttons share one listener, so WaitingListFragment.onClick must tell them apart
            // by the view passed in.
            this.accessCode.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.inviteDrivers.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.shareOnPulse.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static ActivityWaitingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityWaitingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the waiting-list layout under the parent and returns its
        // binding.
        return (ActivityWaitingListBinding) DataBindingUtil.<ActivityWaitingListBinding>inflate(inflater, R.layout.activity_waiting_list, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityWaitingListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityWaitingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated detached, with no parent, and then checked by bind.
        return bind(inflater.inflate(R.layout.activity_waiting_list, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityWaitingListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityWaitingListBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only this layout's root has this tag. Any other view makes bind throw a
        // RuntimeException.
        if (!"layout/activity_waiting_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityWaitingListBinding(bindingComponent, view);
    }

    /**
     * Wraps the fragment as a View.OnClickListener and forwards each click with the clicked view.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private WaitingListFragment value;

        public OnClickListenerImpl setValue(WaitingListFragment value) {
            this.value = value;
            // Null in gives null out, so a missing fragment removes the buttons' listeners instead
            // of installing one.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.value.onClick(view);
        }
    }
}
