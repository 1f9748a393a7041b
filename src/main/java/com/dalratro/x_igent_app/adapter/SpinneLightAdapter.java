/*
 * Spinner adapter over a list of strings in which both the closed spinner and its dropdown rows
 * are drawn by getCustomView from the spinner_light layout, with the text and a category icon. The
 * icon is chosen by comparing position + 1 with the TimelinePost category constants. The list
 * order must therefore follow that numbering: the item at position p gets the icon of the category
 * whose constant equals p + 1.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.TimelinePost;

import java.util.ArrayList;

public class SpinneLightAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private ArrayList<String> listItem;

    public SpinneLightAdapter(Context context, ArrayList<String> listItem) {
        // The super call gets the list so that getCount and getItem work from it. Drawing,
        // however, is done by getCustomView.
        super(context, R.layout.spinner_toolbar, listItem);

        this.listItem = listItem;
        // The inflater is fetched once here and reused for every row the spinner creates.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A view handed back by the spinner is reused as is; only a new row is inflated, without
        // attaching it to the parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_light, parent, false);
        }

        TextView tvItem = convertView.findViewById(R.id.tv_item);
        ImageView ivItem = convertView.findViewById(R.id.iv_item);

        tvItem.setText(listItem.get(position));
        // When position + 1 matches no category constant, no image is set on the row.
        switch (position + 1) {
            case TimelinePost.CATEGORY_CRIME:
                ivItem.setImageResource(R.drawable.ic_error_outline_black_18dp);
                break;
            case TimelinePost.CATEGORY_LOSS:
                ivItem.setImageResource(R.drawable.ic_search_black_18dp);
                break;
            case TimelinePost.CATEGORY_ROAD_ACCIDENT:
                ivItem.setImageResource(R.drawable.ic_directions_car_black_18dp);
                break;
            case TimelinePost.CATEGORY_WILDFIRE:
                ivItem.setImageResource(R.drawable.ic_whatshot_black_18dp);
                break;
        }
        return convertView;
    }
}
