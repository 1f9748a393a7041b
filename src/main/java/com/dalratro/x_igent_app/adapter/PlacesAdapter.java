/*
 * Lists saved places as RecyclerView rows, each showing the name and address from the Placelist
 * held by a RangePosition in the list given to the constructor. Unlike the other adapters it keeps
 * no Context, because binding reads no resources or themes. Taps and long presses go to the
 * listener with the row's current adapter position.
 */
package com.dalratro.x_igent_app.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Placelist;
import com.dalratro.x_igent_app.data_class.RangePosition;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;

import java.util.ArrayList;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

    private final ArrayList<RangePosition> listPlaces;
    private final RecyclerViewListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final AppCompatTextView tvName;
        final AppCompatTextView tvAddress;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvAddress =  view.findViewById(R.id.tv_address);
        }
    }

    public PlacesAdapter(ArrayList<RangePosition> listPlaces, RecyclerViewListener listener) {
        this.listPlaces = listPlaces;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_places, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Only the wrapped Placelist is shown; no other field of the RangePosition is read here.
        Placelist placelist = listPlaces.get(position).getPlacelist();

        holder.tvName.setText(placelist.getName());
        holder.tvAddress.setText(placelist.getAddress());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, so it follows inserts or removals
                // made after the row was bound.
                listener.onItemClickListener(holder.itemView.getId(), holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClickListener(holder.itemView.getId(), holder.getAdapterPosition());
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listPlaces.size();
    }
}
