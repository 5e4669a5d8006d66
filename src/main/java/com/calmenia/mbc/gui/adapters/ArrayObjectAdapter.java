package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// Adapter similar to ArrayAdapter.
public abstract class ArrayObjectAdapter<T> extends BaseAdapter {
    private Context mContext;
    protected LayoutInflater mInflater;

    /**
     * volatile only makes a new list reference from setItems visible across threads. The list
     * itself is not synchronized.
     */
    protected volatile ArrayList<T> mObjects;

    private int mResource;

    /**
     * Starts true, and notifyDataSetChanged sets it back to true, so add, remove, clear and
     * setItems each notify.
     */
    private boolean mNotifyOnChange = true;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    protected ArrayObjectAdapter(Context context)
    {
        // A resource of 0 means subclasses must override newView, or it throws.
        init(context, 0, new ArrayList<T>());
    }

    /**
     * Constructor.
     *
     * @param context    The context.
     * @param resourceId The resource ID for a layout file to use when
     *                   instantiating views.
     */
    protected ArrayObjectAdapter(Context context, int resourceId)
    {
        init(context, resourceId, new ArrayList<T>());
    }

    /**
     * Adds the specified object at the end of the list.
     *
     * @param object The object to add at the end of the list.
     */
    public void add(T object)
    {
        mObjects.add(object);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes the specified object from the list.
     *
     * @param object The object to remove of the list.
     */
    public void remove(T object)
    {
        // Removes the first equal element. An absent object still triggers a notify.
        mObjects.remove(object);
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        mObjects.clear();
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    private void init(Context context, int resourceId, ArrayList<T> objects)
    {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resourceId;
        mObjects = objects;
    }

    /**
     * Returns the context associated with this ArrayAdapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this ArrayAdapter.
     */
    public Context getContext()
    {
        return mContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount()
    {
        // A null list, for example after setItems(null), counts as empty.
        if (mObjects != null)
            return mObjects.size();
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getItem(int position)
    {
        // A null list or an out-of-range position returns null instead of throwing. bindView then
        // receives null.
        if (mObjects != null && position >= 0 && position < mObjects.size())
            return mObjects.get(position);
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Context context =  getContext();
        // A recycled convertView skips newView, so bindView must reset every view state it ever
        // changes.
        if (convertView == null)
        {
            convertView = newView(context, parent, position);
        }

        bindView(convertView, context, getItem(position), position);

        return convertView;
    }

    protected View newView(Context context, ViewGroup viewGroup, int position)
    {
        if( mResource == 0 )
        {
            throw new RuntimeException("newView method must be redifined if no resourceId is used.");
        }
        // attachToRoot is false: the parent supplies layout params, but the AdapterView adds the
        // child itself.
        return mInflater.inflate(mResource, viewGroup, false);
    }

    protected void bindView(View view, Context context, T object, int position)
    {
    }

    /**
     * Returns the list of items.
     *
     * @return The list of items.
     */
    public ArrayList<T> getItems() {
        return mObjects;
    }

    /**
     * Sets the list of items.
     *
     * @param objects The list of items.
     */
    public void setItems(ArrayList<T> objects)
    {
        // The caller's list is kept, not copied. Later outside edits show only after a notify.
        mObjects = objects;
        if (mNotifyOnChange) notifyDataSetChanged();
    }

}
