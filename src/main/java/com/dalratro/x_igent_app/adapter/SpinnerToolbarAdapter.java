package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalratro.x_igent_app.R;

import java.util.ArrayList;

/**
 * Spinner adapter of the timeline toolbar: the closed view is spinner_toolbar, whose TextView
 * (android.R.id.text1) shows the item. The dropdown layout is set by the caller.
 */
public class SpinnerToolbarAdapter extends ArrayAdapter<String> {

    public SpinnerToolbarAdapter(Context context, ArrayList<String> listItem) {
        super(context, R.layout.spinner_toolbar, android.R.id.text1, listItem);
    }
}
