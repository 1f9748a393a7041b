/*
 * Binds incident log entries to RecyclerView rows showing the sender's name, two date-time texts,
 * a phone line, a generic person image and a warning for test alerts. Each bind rewrites every
 * view whose look depends on the entry: phone text, border colour, warning visibility and
 * typeface. Because of that, a recycled holder carries nothing over from the entry it showed
 * before. Unread entries are drawn in bold, and the panic status picks the photo's border colour.
 * Clicks and long presses go to the listener with the row's position at the moment of the touch.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DateTimeFunction;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class IncidentNotificationAdapter extends RecyclerView.Adapter<IncidentNotificationAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Logger> listLogger;
    private final RecyclerViewListener listener;
    /**
     * Email of the current user. An entry whose email equals it shows the "yourself" string in
     * place of a phone number. String.equals returns false for a null argument, so a null value
     * here makes every row show the stored phone.
     */
    private final String selfEmail;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final AppCompatTextView tvName;
        final AppCompatTextView tvPhone;
        final AppCompatTextView tvDateTime;
        final AppCompatTextView tvTime;
        final AppCompatTextView tvTestWarning;
        final CircleImageView civPhoto;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvPhone = view.findViewById(R.id.tv_phone);
            tvDateTime = view.findViewById(R.id.tv_date_time);
            tvTime =  view.findViewById(R.id.tv_time);
            tvTestWarning = view.findViewById(R.id.tv_test_warning);
            civPhoto = view.findViewById(R.id.civ_photo_profile);
        }
    }

    public IncidentNotificationAdapter(Context context, ArrayList<Logger> listLogger, RecyclerViewListener listener, String selfEmail) {
        this.context = context;
        this.listLogger = listLogger;
        this.listener = listener;
        this.selfEmail = selfEmail;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_incident_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position is always below listLogger.size(), because getItemCount reports that size.
        Logger logger = listLogger.get(position);
        holder.tvName.setText(logger.getName());
        // tvDateTime and tvTime show the same stored date-time through two different
        // DateTimeFunction formatters.
        holder.tvDateTime.setText(DateTimeFunction.getDateTimeHumanVisibility2(context, logger.getDateTime()));
        holder.tvTime.setText(DateTimeFunction.dateTimeToStringTime(logger.getDateTime()));

        // Phone number
        if(logger.getEmail().equals(selfEmail)) {
            holder.tvPhone.setText(context.getString(R.string.yourself));
        } else {
            holder.tvPhone.setText(logger.getPhone());
        }

        // Default temporary profile
        int resourceId;
        // This drawable is also the placeholder and error image in the load below, so the photo
        // view always ends up with the person icon.
        resourceId = R.drawable.ic_person_white_64dp;

        // Load profile photo
        Picasso.with(context)
                .load(resourceId)
                .placeholder(resourceId)
                .error(resourceId)
                .fit()
                .centerInside()
                .into(holder.civPhoto);

        // Border color based on panic status
        switch (logger.getPanicStatus()) {

            // Statuses 2, 3 and 4 set their own border colour; other values get the layout's grey
            // back, so a reused row shows no stale border.
            case Logger.LOG_STATUS_EMERGE_RECEIVE:
                holder.civPhoto.setBorderColorResource(R.color.pastel_red);
                break;
            case Logger.LOG_STATUS_HANDLE_RECEIVE:
                holder.civPhoto.setBorderColorResource(R.color.pastel_green);
                break;
            case Logger.LOG_STATUS_VERIFIED:
                holder.civPhoto.setBorderColorResource(R.color.pastel_blue);
                break;
            default:
                holder.civPhoto.setBorderColor(0xFFBDBDBD);
                break;
        }

        // if test, set tv alert false alarm
        if(logger.getTest()) {
            // Visibility is set in both branches because holders are reused. Setting it only for
            // test entries would leave the warning showing on a later row that is not a test.
            holder.tvTestWarning.setVisibility(View.VISIBLE);
        } else {
            holder.tvTestWarning.setVisibility(View.GONE);
        }

        // If read, dont set bolded
        if(logger.getRead()) {
            // Every text view, including the test warning, gets a typeface in both branches for
            // the same reuse reason. Rows where getRead() is false are drawn in bold.
            holder.tvName.setTypeface(Typeface.DEFAULT);
            holder.tvPhone.setTypeface(Typeface.DEFAULT);
            holder.tvDateTime.setTypeface(Typeface.DEFAULT);
            holder.tvTime.setTypeface(Typeface.DEFAULT);
            holder.tvTestWarning.setTypeface(Typeface.DEFAULT);

        } else {
            holder.tvName.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvPhone.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvDateTime.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvTime.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tvTestWarning.setTypeface(Typeface.DEFAULT_BOLD);
        }

        /**
         * Listener here
         */

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the row layout's id, which is the same for every row, so the
                // adapter position is what tells rows apart. It is read at touch time, so it
                // follows later list changes.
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
        return listLogger.size();
    }
}
