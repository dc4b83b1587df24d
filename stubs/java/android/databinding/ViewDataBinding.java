// Stand-in for the data-binding runtime (android.databinding:library, not served): the base of the
// generated *Binding classes. It collects the bound views and runs the pending bindings.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {

    /** Root view to its binding, so binding the same root again hands back the same object. */
    static final Map<View, ViewDataBinding> BOUND_ROOTS = new WeakHashMap<>();

    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout";

    private final View mRoot;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private boolean mPendingRebind;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        // The component and localFieldCount are ignored here; the library keeps the component and
        // sizes its field observers by the count.
        mRoot = root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public View getRoot() {
        return mRoot;
    }

    /** Runs the bindings now if something changed since the last pass. */
    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Schedules one binding pass on the main thread; repeated requests before it runs merge. */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        // Always a main-looper Handler here; the library posts a Choreographer frame callback
        // where one is available.
        mUiHandler.post(mRebindRunnable);
    }

    /** Property-change callbacks: the app registers none, so there is nobody to tell. */
    public void notifyPropertyChanged(int fieldId) {
    }

    /**
     * Kept in BOUND_ROOTS here; the library stores the binding as a tag on the view itself.
     */
    protected void setRootTag(View view) {
        synchronized (BOUND_ROOTS) {
            BOUND_ROOTS.put(view, this);
        }
    }

    /**
     * Walks the tree under root and fills one slot per bound view: the root's "layout/..._N" tag and
     * the "binding_N" tags give slot N; untagged views with an id get the slot viewsWithIds names.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        // includes and bindingComponent go unused here, so included layouts get no bindings,
        // unlike the library, which binds them.
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
            boolean isRoot) {
        Object tag = view.getTag();
        String tagString = tag instanceof String ? (String) tag : null;
        int index = -1;
        if (isRoot && tagString != null && tagString.startsWith(LAYOUT_TAG_PREFIX)) {
            index = parseTagInt(tagString, tagString.lastIndexOf('_') + 1);
        } else if (tagString != null && tagString.startsWith(BINDING_TAG_PREFIX)) {
            index = parseTagInt(tagString, BINDING_TAG_PREFIX.length());
        } else if (view.getId() > 0 && viewsWithIds != null) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseTagInt(String tag, int start) {
        try {
            return Integer.parseInt(tag.substring(start));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Layouts pulled in with include; the app's bindings have none (sIncludes is null). */
    protected static class IncludedLayouts {
    }
}
