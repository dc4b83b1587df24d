/*
 * Wraps the inflated activity_invitation_code layout, exposes its root, three text views and three
 * share buttons as fields, and routes clicks on the share buttons to the onClick method of an
 * InvitationCodeActivity. inflate and bind both end in the constructor, which captures the views
 * and then calls invalidateAll so that a first binding pass runs. setActivity and invalidateAll
 * set bits in mDirtyFlags under the instance lock and request a rebind. executeBindings later
 * takes and clears those bits, then attaches or removes the shared click listener.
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
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.compass.InvitationCodeActivity;

@SuppressWarnings("unchecked")
public class ActivityInvitationCodeBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These views are found by id rather than by binding tag. The numbers are their slots in
        // the seven-entry array from mapBindings, which leaves slots 0 to 3 for the tagged root
        // and the three buttons.
        sViewsWithIds.put(R.id.invitation_code, 4);
        sViewsWithIds.put(R.id.remaining_codes, 5);
        sViewsWithIds.put(R.id.used_codes, 6);
    }
    @NonNull
    public final LinearLayout activityShareAccessCode;
    @NonNull
    public final TextView invitationCode;
    @NonNull
    public final TextView remainingCodes;
    @NonNull
    public final AppCompatButton shareEmail;
    @NonNull
    public final AppCompatButton shareFacebook;
    @NonNull
    public final AppCompatButton shareTwitter;
    @NonNull
    public final TextView usedCodes;
    /**
     * Created on the first pass that has a non-null activity and reused after that, so one
     * instance serves all three buttons.
     */
    private OnClickListenerImpl mActivityOnClickAndroidViewViewOnClickListener;
    /**
     * Bit 0x1 marks a changed activity and bit 0x2 a full invalidation. Starting at -1 keeps
     * hasPendingBindings true until the constructor's invalidateAll narrows the flags to 0x2.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private InvitationCodeActivity mActivity;

    public ActivityInvitationCodeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed fields are registered with the base class, so onFieldChange never has a
        // change to handle.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.activityShareAccessCode = (LinearLayout) bindings[0];
        this.activityShareAccessCode.setTag(null);
        this.invitationCode = (TextView) bindings[4];
        this.remainingCodes = (TextView) bindings[5];
        this.shareEmail = (AppCompatButton) bindings[3];
        this.shareEmail.setTag(null);
        this.shareFacebook = (AppCompatButton) bindings[1];
        this.shareFacebook.setTag(null);
        this.shareTwitter = (AppCompatButton) bindings[2];
        this.shareTwitter.setTag(null);
        this.usedCodes = (TextView) bindings[6];
        setRootTag(root);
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
        // Only variable id 1 is accepted, and any other id returns false without touching state. A
        // value of the wrong type throws ClassCastException at the cast.
        if (1 == variableId) {
            setActivity((InvitationCodeActivity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setActivity(@Nullable InvitationCodeActivity activity) {
        this.mActivity = activity;
        synchronized (this) {
            // ORed so that a pending invalidation bit survives: invalidateAll followed by
            // setActivity leaves the flags at 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public InvitationCodeActivity getActivity() {
        return mActivity;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock, so a setActivity that races with this
        // pass sets a fresh bit for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        InvitationCodeActivity activity = mActivity;
        OnClickListenerImpl activityOnClickAndroidViewViewOnClickListener = null;

        // Either bit triggers work. After a bare invalidateAll the flags are 0x2, and 0x2 & 0x3 =
        // 0x2 is non-zero, so the listeners are reassigned.
        if ((dirtyFlags & 0x3L) != 0) {

            if (activity != null) {
                // read activity::onClick
                activityOnClickAndroidViewViewOnClickListener = (mActivityOnClickAndroidViewViewOnClickListener == null) ? (mActivityOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActivityOnClickAndroidViewViewOnClickListener;
                activityOnClickAndroidViewViewOnClickListener = activityOnClickAndroidViewViewOnClickListener.setValue(activity);
            }
        }
        // With a null activity the local is still null here, so any earlier listener is removed
        // from all three buttons.
        if ((dirtyFlags & 0x3L) != 0) {

            this.shareEmail.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
            this.shareFacebook.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
            this.shareTwitter.setOnClickListener(activityOnClickAndroidViewViewOnClickListener);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static ActivityInvitationCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityInvitationCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityInvitationCodeBinding)DataBindingUtil.<ActivityInvitationCodeBinding>inflate(inflater, R.layout.activity_invitation_code, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityInvitationCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityInvitationCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no container layout params apply, then goes through bind for
        // the tag check.
        return bind(inflater.inflate(R.layout.activity_invitation_code, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityInvitationCodeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityInvitationCodeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. Any other tag, or no tag at all, raises a
        // RuntimeException that names the tag found.
        if (!"layout/activity_invitation_code_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityInvitationCodeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private InvitationCodeActivity value;
        /**
         * Returns null for a null activity, so executeBindings can pass the result straight to
         * setOnClickListener and clear the listener.
         */
        public OnClickListenerImpl setValue(InvitationCodeActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards a click from any of the three buttons to the activity. The listener is
            // attached only after a non-null setValue, so value is set by the time this runs.
            this.value.onClick(arg0); 
        }
    }
}
