/*
 * Supplies a ListView with the comments of a timeline post, showing the author photo, name, time
 * and text. getView inflates a row only when no recycled view is offered, and it stores a
 * ViewHolder in the row's tag so that later calls skip the lookups. The comment list is held by
 * reference and may be null, which counts as empty.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.TimelinePostComment;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TimelinePostCommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    private ArrayList<TimelinePostComment> listComment;

    public static class ViewHolder {
        public CircleImageView ciPhotoUser;
        public AppCompatTextView tvName;
        public AppCompatTextView tvDateTime;
        public AppCompatTextView tvComment;
    }

    public TimelinePostCommentAdapter(Context context, ArrayList<TimelinePostComment> listComment) {
        this.context = context;
        this.listComment = listComment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView and getItem are never asked for a
        // position.
        return listComment == null ? 0 : listComment.size();
    }

    @Override
    public Object getItem(int position) {
        return listComment.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable when comments are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.listview_timeline_post_coment, parent, false);
            holder = new ViewHolder();

            holder.ciPhotoUser = view.findViewById(R.id.ci_photo_user);
            holder.tvName = view.findViewById(R.id.tv_name);
            holder.tvDateTime = view.findViewById(R.id.tv_date_time);
            holder.tvComment = view.findViewById(R.id.tv_comment);

            view.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag set when it was first inflated.
            holder = (ViewHolder) view.getTag();
        }

        TimelinePostComment timelinePostComment = (TimelinePostComment) getItem(position);

        // An empty photo URL is turned into null, which makes Picasso show the person placeholder
        // instead of making a request; loading into the same view also replaces any earlier
        // request the recycled row had.
        Picasso.with(context)
                .load(StringUtil.isEmpty(timelinePostComment.getUserPhoto()) ? null : timelinePostComment.getUserPhoto())
                .placeholder(R.drawable.ic_person_grey600_36dp)
                .error(R.drawable.ic_person_grey600_36dp)
                .into(holder.ciPhotoUser);

        holder.tvName.setText(timelinePostComment.getName());
        holder.tvDateTime.setText(DateTimeFunction.getDateTimeTimelinePost(parent.getContext(), timelinePostComment.getDateTime()));
        holder.tvComment.setText(timelinePostComment.getComment());

        return view;
    }
}
