package com.calleto.workers.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base list adapter over mItems. Every mutator calls notifyDataSetChanged, except indexOf and
 * getItems.
 */
public abstract class AmayaAdapter<T> extends BaseAdapter {

    protected List<T> mItems;

    public AmayaAdapter() {
        this(null);
    }

    public AmayaAdapter(List<T> list) {
        // A null list gets a fresh ArrayList. A non-null list is used directly, not copied, so the
        // caller's later edits to it show up here.
        if (list == null) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
        } else {
            if (mItems == null) {
                mItems = list;
            } else {
                mItems.addAll(list);
            }
        }
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes after inserts or removals before it.
        return position;
    }

    /**
     * Adds a new data item at the end of the adapter.
     * 
     * @param item
     *            the new item to add at the end of the adapter
     */
    public void add(T item) {
        if (item == null) {
            return;
        }
        mItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces all data items of the adapter.
     * 
     * @param items
     *            the new items
     */
    public void setItems(List<T> items) {
        // Adopts the caller's list by reference, just like the constructor does.
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Adds a new data item at the given index of this adapter.
     * 
     * @param index
     *            the index where the item is inserted
     * @param item
     *            the item that is inserted
     */
    public void add(int index, T item) {
        if (item == null) {
            return;
        }
        mItems.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * Adds the given data items at the end of the adapter.
     * 
     * @param items
     *            the new items that are added at the end of the adapter
     */
    public void addAll(Collection<? extends T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addAll(T... items) {
        Collections.addAll(mItems, items);
        notifyDataSetChanged();
    }

    public void addAll(boolean clearFirst, T... items) {
        if (clearFirst) {
            mItems.clear();
        }
        Collections.addAll(mItems, items);
        notifyDataSetChanged();
    }

    public void addAll(boolean clearFirst, Collection<? extends T> items) {
        if (clearFirst) {
            mItems.clear();
        }
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addAll(int index, Collection<? extends T> items) {
        mItems.addAll(index, items);
        notifyDataSetChanged();
    }

    public void addAll(int index, T... items) {
        // Inserts in order starting at index. For example, index 2 with [a, b] puts a at 2 and b
        // at 3.
        for (int i = index; i < items.length + index; i++) {
            mItems.add(i, items[i - index]);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes all elements of the adapter.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the data item that is located at the given index.
     * 
     * @param index
     *            the index in the data items
     * @param item
     *            the new item of the given index
     */
    public void set(int index, T item) {
        mItems.set(index, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the given data item from the adapter.
     * 
     * @param item
     *            the item that is removed from the adapter
     */
    public void remove(T item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Removes the item located at the given index.
     * 
     * @param index
     *            the index of the data item that is removed from the adapter
     */
    public void remove(int index) {
        mItems.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Removes a collection of indices in this adapter.
     * 
     * @param indices
     *            the indices that are removed
     */
    public void removePositions(Collection<Integer> indices) {
        ArrayList<Integer> inds = new ArrayList<Integer>(indices);
        // Removing from the highest index down keeps the remaining indices valid. For {1, 3},
        // index 3 is removed before index 1.
        Collections.sort(inds);
        Collections.reverse(inds);
        for (int i : inds) {
            // i is an int, so this calls remove(int index), not remove(Object).
            mItems.remove(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes all data items that are part of the given collection.
     * 
     * @param collection
     *            the collection of items that are removed
     */
    public void removeAll(Collection<T> collection) {
        mItems.removeAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Removes all non-matching items compared to the ones in the given
     * collection.
     * 
     * @param collection
     *            the collection that is used for matching
     */
    public void retainAll(Collection<T> collection) {
        mItems.retainAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the given item.
     * 
     * @param item
     *            the item whose index is looked for
     * @return the index of the item
     */
    public int indexOf(T item) {
        return mItems.indexOf(item);
    }

    /**
     * Returns all items of the adapter.
     * 
     * @return all items of the adapter
     * @see #getItem(int)
     */
    public List<T> getItems() {
        // Returns the live list. Changes made through it skip notifyDataSetChanged.
        return mItems;
    }

    /**
     * Appends the items to the adapter.
     * 
     * @param nitems
     *            the new items that are added to the data of the adapter
     * @param reset
     *            {@code true} if the current data of the adapter should be
     *            removed
     */
    public void addAll(List<T> nitems, boolean reset) {
        if (reset) {
            clear();
        }
        // Resolves to addAll(Collection), so a reset plus append notifies more than once.
        addAll(nitems);
        notifyDataSetChanged();
    }

}
