package com.solderex.cleanmobile.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of list adapters backed by a list of items; subclasses build the rows.
 */
public abstract class ListAdapter<T> extends BaseAdapter
{
    protected Context context;

    protected List<T> list = new ArrayList<>();

    public ListAdapter(Context inAppContext) {context = inAppContext;}

    public void setList(List<T> inList) {list = inList;}

    @Override
    public int getCount() {return list.size();}

    @Override
    public Object getItem(int inPosition) {return list.get(inPosition);}

    @Override
    public long getItemId(int inPosition) {return inPosition;}
}
