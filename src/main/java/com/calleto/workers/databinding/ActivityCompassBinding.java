/*
 * Holds the compass layout's view tree, exposing its 19 views as typed fields and routing the
 * clicks of eight buttons to one CompassFragment. The static inflate and bind methods build an
 * instance: the constructor finds each view through mapBindings, then marks everything dirty and
 * asks for a rebind. setFragment stores the fragment and sets dirty bit 0, and invalidateAll sets
 * bit 1. executeBindings later consumes those bits to install or clear the shared listener.
 * mDirtyFlags is the state these paths share, and it is read and reset only while holding the
 * instance lock.
 */
package com.calleto.workers.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calleto.workers.R;
import com.calleto.workers.compass.CompassFragment;

public class ActivityCompassBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Gives the ten views that are found by id their slots, 9 to 18, in the array that
        // mapBindings returns; slots 0 to 8 are the views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.compass_frame, 9);
        sViewsWithIds.put(R.id.compass, 10);
        sViewsWithIds.put(R.id.ping_info_layout, 11);
        sViewsWithIds.put(R.id.ping_info, 12);
        sViewsWithIds.put(R.id.coordinator, 13);
        sViewsWithIds.put(R.id.give_ping_layout, 14);
        sViewsWithIds.put(R.id.seek_bar, 15);
        sViewsWithIds.put(R.id.seek_bar_value, 16);
        sViewsWithIds.put(R.id.navigate_layout, 17);
        sViewsWithIds.put(R.id.got_ping_layout, 18);
    }

    @NonNull
    public final PercentRelativeLayout activityPing;
    @NonNull
    public final AppCompatButton cancel;
    @NonNull
    public final AppCompatImageView compass;
    @NonNull
    public final FrameLayout compassFrame;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final AppCompatButton givePing;
    @NonNull
    public final LinearLayout givePingLayout;
    @NonNull
    public final LinearLayout gotPingLayout;
    @NonNull
    public final AppCompatButton invite;
    @NonNull
    public final AppCompatButton navigate;
    @NonNull
    public final LinearLayout navigateLayout;
    @NonNull
    public final AppCompatButton no;
    @NonNull
    public final TextView pingInfo;
    @NonNull
    public final FrameLayout pingInfoLayout;
    @NonNull
    public final AppCompatButton preview;
    @NonNull
    public final AppCompatButton resumeNavigation;
    @NonNull
    public final AppCompatSeekBar seekBar;
    @NonNull
    public final TextView seekBarValue;
    @NonNull
    public final AppCompatButton yes;
    /**
     * One listener object is cached and reused on every rebind instead of allocating a new one for
     * each pass.
     */
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    /**
     * Bit 0 means the fragment changed and bit 1 means a full rebind is requested. The starting
     * value of -1 sets every bit until the constructor's invalidateAll replaces it with 2.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private CompassFragment mFragment;

    public ActivityCompassBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The 19 slots match the 19 view fields. The casts below index by slot, so each index must
        // agree with sViewsWithIds and with the layout's tags.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes,
                sViewsWithIds);
        this.activityPing = (PercentRelativeLayout) bindings[0];
        // The root and each button have their tags cleared once mapBindings has used those tags to
        // locate them.
        this.activityPing.setTag(null);
        this.cancel = (AppCompatButton) bindings[8];
        this.cancel.setTag(null);
        this.compass = (AppCompatImageView) bindings[10];
        this.compassFrame = (FrameLayout) bindings[9];
        this.coordinator = (CoordinatorLayout) bindings[13];
        this.givePing = (AppCompatButton) bindings[2];
        this.givePing.setTag(null);
        this.givePingLayout = (LinearLayout) bindings[14];
        this.gotPingLayout = (LinearLayout) bindings[18];
        this.invite = (AppCompatButton) bindings[1];
        this.invite.setTag(null);
        this.navigate = (AppCompatButton) bindings[4];
        this.navigate.setTag(null);
        this.navigateLayout = (LinearLayout) bindings[17];
        this.no = (AppCompatButton) bindings[6];
        this.no.setTag(null);
        this.pingInfo = (TextView) bindings[12];
        this.pingInfoLayout = (FrameLayout) bindings[11];
        this.preview = (AppCompatButton) bindings[3];
        this.preview.setTag(null);
        this.resumeNavigation = (AppCompatButton) bindings[7];
        this.resumeNavigation.setTag(null);
        this.seekBar = (AppCompatSeekBar) bindings[15];
        this.seekBarValue = (TextView) bindings[16];
        this.yes = (AppCompatButton) bindings[5];
        this.yes.setTag(null);
        setRootTag(root);
        // Makes the first executeBindings run even if no fragment is ever set, so every button
        // starts with a null listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns the value rather than OR-ing it in, which drops a pending bit 0. This does
            // no harm because 2 alone already passes the 0x3 mask; after a later setFragment the
            // flags become 2 | 1 = 3.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Only variable id 2 is accepted. Any other id returns false, telling the caller this
        // layout has no such variable. A non-null object of the wrong type throws
        // ClassCastException at the cast.
        if (2 == variableId) {
            setFragment((CompassFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragment(@Nullable final CompassFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies any observers of this binding that property 2 changed, then schedules
        // executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public CompassFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passed 0 observed fields to super, so no field change can trigger a
        // rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags under the lock. A setFragment that arrives during
            // binding then sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;
        CompassFragment Fragment = mFragment;
        // The mask covers both bits. For example, flags of 1 after setFragment and flags of 2
        // after invalidateAll both enter this block.
        if ((dirtyFlags & 0x3L) != 0) {
            if (Fragment != null) {
                // Creates the shared listener on first use and points it at the current fragment.
                // With a null fragment this step is skipped and the local stays null.
                fragmentOnClickAndroidViewViewOnClickListener = ((mFragmentOnClickAndroidViewViewOnClickListener == null) ? (mFragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnClickAndroidViewViewOnClickListener).setValue(Fragment);
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // All eight buttons get the same listener, or null, which removes click handling. The
            // fragment's onClick receives the clicked view and has to tell the buttons apart
            // itself.
            this.cancel.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.givePing.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.invite.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.navigate.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.no.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.preview.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.resumeNavigation.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.yes.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }

    @NonNull
    public static ActivityCompassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityCompassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, optionally attaches it to root, and returns the
        // binding it creates.
        return DataBindingUtil.<ActivityCompassBinding>inflate(inflater, R.layout.activity_compass, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityCompassBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityCompassBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind so that the root
        // tag check still applies.
        return bind(inflater.inflate(R.layout.activity_compass, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityCompassBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityCompassBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag string. Any other view fails with a
        // RuntimeException that shows the tag it actually found.
        if (!"layout/activity_compass_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityCompassBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private CompassFragment value;

        /**
         * Returns null for a null fragment so that no listener is installed; otherwise returns
         * itself so the call can be chained.
         */
        public OnClickListenerImpl setValue(CompassFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0);
        }
    }
}
