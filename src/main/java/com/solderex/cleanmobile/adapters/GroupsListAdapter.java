/*
 * Feeds a list that mixes section headers and selectable groups; each GroupListItem is one or the
 * other. The adapter keeps its own selection list, matched by group id, which callers change with
 * addSelectedGroup or toggleSelectedGroup and read with getSelectedGroups. getView draws each
 * group's radio from that list. Headers use their own view type and are disabled, so they are
 * never recycled as group rows and cannot be clicked.
 */
package com.solderex.cleanmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.GroupListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups and ordered routes a station can join, under their section headers, each group with
 * a radio that shows whether it is selected. Selected groups keep the order they were chosen in.
 */
public class GroupsListAdapter extends BaseAdapter {
    /**
     * View types must run from 0 to getViewTypeCount() - 1, hence 0 and 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;

    private final Context context;
    private List<GroupListItem> list;
    /**
     * The selection is kept apart from the list, so it survives setList.
     */
    private final ArrayList<Group> selectedGroups = new ArrayList<>();

    public GroupsListAdapter(Context context, List<GroupListItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<GroupListItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void addSelectedGroup(Group group) {
        // A group whose id is already selected is ignored, so the list holds one entry per id.
        if (indexOfSelected(group) == -1) {
            selectedGroups.add(group);
        }
    }

    /**
     * Selects the group, or unselects it when it is selected. Null (a header) changes nothing.
     */
    public void toggleSelectedGroup(Group group) {
        if (group == null) {
            // Neither method here refreshes the list; the radios change only when the views are
            // redrawn.
            return;
        }
        int index = indexOfSelected(group);
        if (index == -1) {
            selectedGroups.add(group);
        } else {
            // Removing by index keeps the order of the others: with A, B, C selected, toggling B
            // leaves A, C.
            selectedGroups.remove(index);
        }
    }

    public ArrayList<Group> getSelectedGroups() {
        // The live list is returned, so a caller's edits change the adapter's selection directly.
        return selectedGroups;
    }

    private int indexOfSelected(Group group) {
        for (int i = 0; i < selectedGroups.size(); i++) {
            // Matching by id lets an equal group from a reloaded list count as selected.
            if (selectedGroups.get(i).getId() == group.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GroupListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).isHeader() ? TYPE_HEADER : TYPE_GROUP;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so they cannot be tapped or selected.
        return !list.get(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupListItem item = list.get(position);
        View view = convertView;
        if (item.isHeader()) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.groups_list_header, parent, false);
            }
            ((TextView) view.findViewById(R.id.groups_list_header_text)).setText(item.getName());
        } else {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.groups_list_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.groups_list_item_text)).setText(item.getGroup().getName());
            ((ImageView) view.findViewById(R.id.groups_list_item_radio)).setImageResource(
                    indexOfSelected(item.getGroup()) == -1 ? R.drawable.btn_radio : R.drawable.btn_radio_active);
        }
        return view;
    }
}
