/*
 * Shows whitelist entries in a RecyclerView, with each row giving a name, a phone number and an
 * icon that reflects registration status. Binding sets the text and loads the status drawable
 * through Picasso. Tapping a row passes the row view's id and its adapter position at tap time to
 * the RecyclerViewListener.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Whitelist;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;

import java.util.ArrayList;

public class WhitelistAdapter extends RecyclerView.Adapter<WhitelistAdapter.ViewHolder> {

  private final Context context;

  private final ArrayList<Whitelist> listWhitelist;
  private final RecyclerViewListener listener;

  public static class ViewHolder extends RecyclerView.ViewHolder {
    final AppCompatTextView tvName;
    final AppCompatTextView tvPhone;
    final ImageView ivStatus;

    public ViewHolder(View view) {
      super(view);
      this.tvName = view.findViewById(R.id.tv_name);
      this.tvPhone = view.findViewById(R.id.tv_phone);
      this.ivStatus = view.findViewById(R.id.iv_whitelist_status);
    }
  }

  public WhitelistAdapter(Context context, ArrayList<Whitelist> listWhitelist, RecyclerViewListener listener) {
    this.context = context;
    this.listWhitelist = listWhitelist;
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.listview_whitelist, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    Whitelist whitelist = listWhitelist.get(position);
    holder.tvName.setText(whitelist.getName());
    holder.tvPhone.setText(whitelist.getPhone());

    // status 0: not registered yet
    int resImage;
    // Any status other than 0 shows the green icon.
    if (listWhitelist.get(position).getStatusRegister() == 0) {
      resImage = R.drawable.ic_account_circle_grey_48dp;
    } else {
      resImage = R.drawable.ic_account_circle_green_48dp;
    }

    // fit() waits until the view is measured and then sizes the drawable to it, while centerInside
    // keeps its aspect ratio; the transparent placeholder avoids showing a recycled row's old icon
    // meanwhile.
    Picasso.with(context)
        .load(resImage)
        .placeholder(android.R.color.transparent)
        .error(R.drawable.ic_close_white_64dp)
        .fit()
        .centerInside()
        .into(holder.ivStatus);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener is called without a null check, so the adapter needs a non-null listener
        // whenever rows can be tapped; the position is read at tap time rather than at bind time.
        listener.onItemClickListener(holder.itemView.getId(), holder.getAdapterPosition());
      }
    });
  }

  @Override
  public int getItemCount() {
    return listWhitelist.size();
  }

}
