/*
 * Lists log entries as rows with a name, two date-time texts, a phone line, a status icon and a
 * test-alert warning, and sets unread rows apart with a highlighted background. The panic status
 * picks the icon: the send and receive statuses of the same kind share one icon, and any status
 * not listed keeps a default placeholder. Every view whose look depends on the entry is set in
 * both branches of its test, so reused holders show no leftovers. The listener receives the row
 * position read at the moment of the touch.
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

import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DateTimeFunction;

import java.util.ArrayList;

public class LoggerDetailAdapter extends RecyclerView.Adapter<LoggerDetailAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Logger> listLogger;
    private final RecyclerViewListener listener;
    /**
     * When an entry's email equals this value, the row shows the "yourself" string in place of the
     * phone. A null here never matches, because String.equals(null) is false.
     */
    private final String selfEmail;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout llParent;
        final AppCompatTextView tvName;
        final AppCompatTextView tvPhone;
        final AppCompatTextView tvDateTime;
        final AppCompatTextView tvTime;
        final AppCompatTextView tvTestWarning;
        final ImageView ivStatus;

        public ViewHolder(View view) {
            super(view);
            llParent = view.findViewById(R.id.ll_parent);
            tvName = view.findViewById(R.id.tv_name);
            tvPhone = view.findViewById(R.id.tv_phone);
            tvDateTime = view.findViewById(R.id.tv_date_time);
            tvTime =  view.findViewById(R.id.tv_time);
            tvTestWarning = view.findViewById(R.id.tv_test_warning);
            ivStatus = view.findViewById(R.id.iv_status);
        }
    }

    public LoggerDetailAdapter(Context context, ArrayList<Logger> listLogger, RecyclerViewListener listener, String selfEmail) {
        this.context = context;
        this.listLogger = listLogger;
        this.listener = listener;
        this.selfEmail = selfEmail;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_log_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Logger logger = listLogger.get(position);
        holder.tvName.setText(logger.getName());
        holder.tvDateTime.setText(DateTimeFunction.getDateTimeHumanVisibility2(context, logger.getDateTime()));
        holder.tvTime.setText(DateTimeFunction.dateTimeToStringTime(logger.getDateTime()));

        // Phone number
        if(logger.getEmail().equals(selfEmail)) {
            holder.tvPhone.setText(context.getString(R.string.yourself));
        } else {
            holder.tvPhone.setText(logger.getPhone());
        }

        // Default temporary status image
        int resourceId;
        // This value is kept when the switch reaches default, so an unknown status still replaces
        // the icon left by the holder's previous entry.
        resourceId = R.drawable.ic_placeholder_default_24dp;

        // Status icon based on panic status
        switch (logger.getPanicStatus()) {
            case Logger.LOG_STATUS_EMERGE_SEND:
                resourceId = R.drawable.ic_exclamation_red_48dp;
                break;
            case Logger.LOG_STATUS_HANDLE_SEND:
                resourceId = R.drawable.ic_done_green_48dp;
                break;
            case Logger.LOG_STATUS_EMERGE_RECEIVE:
                resourceId = R.drawable.ic_exclamation_red_48dp;
                break;
            case Logger.LOG_STATUS_HANDLE_RECEIVE:
                resourceId = R.drawable.ic_done_green_48dp;
                break;
            case Logger.LOG_STATUS_VERIFIED:
                resourceId = R.drawable.ic_done_all_blue_48dp;
                break;
            default:
                break;
        }
        // The icon is set straight from resources on every bind, with no image loader, so it
        // always matches the entry just bound.
        holder.ivStatus.setImageResource(resourceId);

        // if test, set tv alert false alarm
        if(logger.getTest()) {
            holder.tvTestWarning.setVisibility(View.VISIBLE);
        } else {
            holder.tvTestWarning.setVisibility(View.GONE);
        }

        // If read, use the theme's selectable background, else highlight the row
        if(logger.getRead()) {
            // Resolves selectableItemBackground from the context's theme, so read rows get the
            // theme's standard touch-feedback background.
            int[] attrs = new int[] { R.attr.selectableItemBackground };
            TypedArray ta = context.obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            // From API 17 the code calls setBackground; on older versions it calls
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.llParent.setBackground(drawableFromTheme);
            } else {
                holder.llParent.setBackgroundDrawable(drawableFromTheme);
            }
            // Recycling returns the TypedArray to its pool. The drawable was fetched before this,
            // so it stays usable, but the array must not be read afterwards.
            ta.recycle();

        } else {
            // Unread rows get a fixed selector drawable. Both branches set a background, so a
            // recycled row never keeps the other state's background.
            holder.llParent.setBackgroundResource(R.drawable.selector_material_dark_secondary);
        }

        /**
         * Listener here
         */

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemView.getId() is the same for every row; the position, read at tap time,
                // identifies the entry.
                listener.onItemClickListener(holder.itemView.getId(), holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClickListener(holder.itemView.getId(), holder.getAdapterPosition());
                // Consuming the long press stops a click from firing after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listLogger.size();
    }
}
