/*
 * Supplies an expandable list with group titles and, under each title, the strings mapped to it.
 * Counts and items are read from the given list and map on every call. Row views are inflated
 * once, then reused with only their text reset.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalratro.x_igent_app.R;

import java.util.HashMap;
import java.util.List;

/**
 * Help menu: group titles with their help topics as children. The children of a group are found
 * by its title; clicks are handled by the list's owner.
 */
public class HelpExpandableAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<String> listGroup;
    private final HashMap<String, List<String>> listChild;

    public HelpExpandableAdapter(Context context, List<String> listGroup, HashMap<String, List<String>> listChild) {
        this.inflater = LayoutInflater.from(context);
        this.listGroup = listGroup;
        this.listChild = listChild;
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group title must be a key in the map; a title without an entry throws
        // NullPointerException here. An empty list gives a group with no children.
        return listChild.get(listGroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listChild.get(listGroup.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports false, so the list does not rely on
        // ids surviving a data change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group_help, parent, false);
        }
        // A reused view still shows its old title, so the text is set on every call.
        TextView tvTitle = convertView.findViewById(R.id.tv_title);
        tvTitle.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_help, parent, false);
        }
        // The same applies to child rows: the text is reset each time, because recycled views
        // carry the previous topic.
        TextView tvItem = convertView.findViewById(R.id.tv_item);
        tvItem.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list's child click listener to be called.
        return true;
    }
}
