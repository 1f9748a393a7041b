/*
 * Shows a summary list of log entries. Each row has a date, an icon chosen by log type, a name and
 * phone line that may be masked, and a count. The log type and the confirmation value together
 * decide whether the real name and phone appear or are replaced by fixed "near you" and
 * hidden-number strings. Read rows use the theme's selectable background and hide the count;
 * unread rows are highlighted and show it. Touches go to the listener with the row's current
 * adapter position.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.data_class.LoggerGeneral;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DateTimeFunction;

import java.util.ArrayList;

public class LoggerGeneralAdapter extends RecyclerView.Adapter<LoggerGeneralAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<LoggerGeneral> listLogger;
    /**
     * Unlike the other fields this one is not final, but in the code shown it is assigned only in
     * the constructor.
     */
    private RecyclerViewListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout llParent;
        final AppCompatTextView tvName;
        final AppCompatTextView tvPhone;
        final AppCompatTextView tvDateTime;
        final AppCompatTextView tvAmount;
        final ImageView ivStatus;

        public ViewHolder(View view) {
            super(view);
            llParent = view.findViewById(R.id.ll_parent);
            tvName = view.findViewById(R.id.tv_name);
            tvPhone = view.findViewById(R.id.tv_phone);
            tvDateTime = view.findViewById(R.id.tv_date_time);
            tvAmount =  view.findViewById(R.id.tv_amount);
            ivStatus = view.findViewById(R.id.iv_whitelist_status);
        }
    }

    public LoggerGeneralAdapter(Context context, ArrayList<LoggerGeneral> listLogger, RecyclerViewListener listener) {
        this.context = context;
        this.listLogger = listLogger;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_log_general, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        LoggerGeneral logger = listLogger.get(position);
        // This adapter uses the first of DateTimeFunction's readable date formatters.
        holder.tvDateTime.setText(DateTimeFunction.getDateTimeHumanVisibility1(context, logger.getDateTime()));

        // Both branches below assign resourceId before Picasso loads it. While loading, the view
        // shows a transparent placeholder; the close icon appears only if the load fails.
        int resourceId;

        // Status icon based on log type
        if(logger.getLogType() == Logger.LOG_TYPE_PANIC_COLLABORATION) { // Nearby
            // Only the collaboration log type gets the amber nearby icon; every other type value
            // gets the green history icon.
            resourceId = R.drawable.ic_nearby_circle_amber_48dp;
        } else {
            resourceId = R.drawable.ic_account_history_circle_green_48dp;
        }

        // Load status icon
        Picasso.with(context)
                .load(resourceId)
                .placeholder(android.R.color.transparent)
                .error(R.drawable.ic_close_white_64dp)
                .fit()
                .centerInside()
                .into(holder.ivStatus);

        /**
         * Name and phone number are shown only when the log type is 1 or the confirmation is 2;
         * otherwise they are hidden.
         */
        if(logger.getLogType() == Logger.LOG_TYPE_PANIC_WHITELIST || logger.getConfirmation() == Logger.LOG_CONFIRM_YES) {

            holder.tvName.setText(logger.getName());
            // The phone is compared as text, so only the exact string "0" is shown as the
            // "yourself" label.
            if(logger.getPhone().equals("0")) {
                holder.tvPhone.setText(context.getString(R.string.yourself));
            } else {
                holder.tvPhone.setText(logger.getPhone());
            }
        } else {
            // Both fields are replaced by fixed strings, so no stored name or number reaches the
            // row.
            holder.tvName.setText(context.getString(R.string.near_you));
            holder.tvPhone.setText(context.getString(R.string.the_number_is_hidden));
        }

        // If read, use the theme's selectable background, else highlight the row
        if(logger.getRead()) {
            // Read rows take selectableItemBackground from the context's theme.
            int[] attrs = new int[] { R.attr.selectableItemBackground };
            TypedArray ta = context.obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.llParent.setBackground(drawableFromTheme);
            } else {
                holder.llParent.setBackgroundDrawable(drawableFromTheme);
            }
            // The drawable is fetched before recycle, and the TypedArray is not touched after it
            // goes back to the pool.
            ta.recycle();

            // Hide amount
            holder.tvAmount.setVisibility(View.GONE);

        } else {
            // A background is set in both branches, so a reused holder never keeps the other
            // state's background.
            holder.llParent.setBackgroundResource(R.drawable.selector_material_dark_secondary);

            // Notification amount
            holder.tvAmount.setText(String.valueOf(logger.getAmount()));

            // Show up the amount
            holder.tvAmount.setVisibility(View.VISIBLE);
        }

        /**
         * Listener here
         */

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row id is the same for every row, so the position read at tap time is what
                // tells entries apart.
                listener.onItemClickListener(holder.itemView.getId(), holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClickListener(holder.itemView.getId(), holder.getAdapterPosition());
                // Returning true consumes the long press, so no click follows.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listLogger.size();
    }
}
