/*
 * Paged RecyclerView adapter for notification entries, with a spinner row at the end while more
 * items load. Entries that are null or have an empty notification id become progress rows, and all
 * others become notification rows. The constructor hooks the list's scrolling and the swipe
 * refresh so that either one calls OnLoadMoreListener.onLoadMore, with false for the next page and
 * true for a refresh. A shared loading flag blocks further requests until the caller calls
 * setLoaded after updating the list.
 */
package com.dalratro.x_igent_app.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.TimelineNotification;
import com.dalratro.x_igent_app.interfaces.OnLoadMoreListener;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TimelineNotificationAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1, VIEW_PROG = 0;

    private Context context;
    private OnLoadMoreListener onLoadMoreListener;
    private ArrayList<TimelineNotification> listNotificationTimeline;
    private RecyclerViewListener listener;

    /**
     * Scratch values refreshed on each scroll event to decide whether the end of the list has been
     * reached.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Load the next page when the last visible position is within this many rows of the end.
     */
    private int visibleThreshold = 1;

    /**
     * Set to true whenever a request is issued, even if no listener is registered, so setLoaded
     * must be called before another request can fire.
     */
    private boolean loading;

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressbar);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public final CircleImageView ciPhotoUser;
        public final AppCompatTextView tvName, tvDateTime, tvContent;
        public final RelativeLayout rlBase;

        public BaseViewHolder(View view) {
            super(view);
            this.tvName = view.findViewById(R.id.tv_name);
            this.ciPhotoUser = view.findViewById(R.id.ci_photo_user);
            this.tvDateTime = view.findViewById(R.id.tv_date_time);
            this.tvContent = view.findViewById(R.id.tv_content);
            this.rlBase = view.findViewById(R.id.rl_base);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The caller shows the loading row by adding a null entry, or one with no notification id,
        // to the list.
        TimelineNotification timelineNotification = listNotificationTimeline.get(position);
        if (timelineNotification != null && !StringUtil.isEmpty(timelineNotification.getIdNotification())) {
            return VIEW_ITEM;
        } else {
            return VIEW_PROG;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // The context comes from the parent because the constructor takes none. onBindViewHolder
        // relies on it for Picasso and date formatting, which works because RecyclerView always
        // creates a holder before binding it.
        context = parent.getContext();
        View view;
        if (viewType == VIEW_PROG) {
            view = LayoutInflater.from(context).inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(view);
        } else if (viewType == VIEW_ITEM) {
            view = View.inflate(context, R.layout.listview_timeline_notification, null);
            vh = new BaseViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            TimelineNotification timelineNotification = listNotificationTimeline.get(position);
            // An empty photo string is passed to Picasso as null, so no request is made and the
            // placeholder is shown. The same icon is used when a download fails.
            Picasso.with(context).load(StringUtil.isEmpty(timelineNotification.getUserPhoto()) ? null : timelineNotification.getUserPhoto()).placeholder(R.drawable.ic_person_grey600_36dp).error(R.drawable.ic_person_grey600_36dp).into(((BaseViewHolder) holder).ciPhotoUser);
            ((BaseViewHolder) holder).tvName.setText(timelineNotification.getName()[0]);
            ((BaseViewHolder) holder).tvDateTime.setText(DateTimeFunction.getDateTimeTimelinePost(context, timelineNotification.getDateTime()));
            ((BaseViewHolder) holder).tvContent.setText(timelineNotification.getStrContent());
            // The background is set in both branches because holders are recycled; otherwise a
            // read row could keep an unread row's white background.
            final RelativeLayout rlBase = ((BaseViewHolder) holder).rlBase;
            if (timelineNotification.getIsRead() != true) {
                rlBase.setBackgroundResource(R.drawable.selector_background_white);
            } else {
                rlBase.setBackgroundResource(R.drawable.selector_background_light_grey);
            }

            // Both listeners report R.id.rl_base rather than the view's own id, together with the
            // position at the time of the click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(R.id.rl_base, holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClickListener(R.id.rl_base, holder.getAdapterPosition());
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listNotificationTimeline.size();
    }

    public TimelineNotificationAdapter(RecyclerViewListener listener, ArrayList<TimelineNotification> listNotifTimeline, RecyclerView recyclerView, final SwipeRefreshLayout swipeRefresh) {
        this.listNotificationTimeline = listNotifTimeline;
        this.listener = listener;

        // Paging is wired only when a LinearLayoutManager (or a subclass such as
        // GridLayoutManager) is already set on the RecyclerView before this constructor runs.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Request the next page once the last item comes into view
                    if (getItemCount() != 0) {
                        // The check is skipped while the last row is the progress row, so the
                        // spinner row that was added for a pending load does not trigger another
                        // load.
                        if (getItemViewType(getItemCount() - 1) != VIEW_PROG) {
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                            // Example: with 20 items and the last visible position at 19, 20 <= 19
                            // + 1 holds and a load starts; at position 18 the test 20 <= 19 fails.
                            if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore(false);
                                }
                                loading = true;
                            }
                        }
                    }
                }
            });
        }

        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh request is posted 2000 ms later, and loading is checked only
                    // then, so a scroll load that started in the meantime causes the refresh to be
                    // dropped.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!loading) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore(true);
                                }
                                loading = true;
                            }
                        }
                    }, 2000);
                }
            });
        }
    }

    /**
     * Must be called once each requested page or refresh has been applied; until then, neither
     * scrolling nor swipe refresh can issue a new request.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * With no listener set, scrolling and refreshing still set loading to true but request
     * nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
