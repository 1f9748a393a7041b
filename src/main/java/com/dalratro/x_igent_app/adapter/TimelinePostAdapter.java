/*
 * Feeds a RecyclerView with timeline posts and picks one of three row layouts per entry: a null
 * entry becomes a spinner row, a post with no picture URL a text row, and any other post a
 * text-and-image row. The constructor connects scrolling and swipe-refresh to the
 * OnLoadMoreListener. Both triggers set the shared loading flag, so requests are blocked until the
 * owner calls setLoaded. Binding fills each post row from its TimelinePost and reports taps on the
 * recommend or comment area to the RecyclerViewListener as an icon id plus the current adapter
 * position.
 */
package com.dalratro.x_igent_app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.data_class.TimelinePost;
import com.dalratro.x_igent_app.interfaces.OnLoadMoreListener;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.StringUtil;
import com.dalratro.x_igent_app.util.picasso_transformation.TimelineSizeTransform;
import com.dalratro.x_igent_app.widget.RescaleImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class TimelinePostAdapter extends RecyclerView.Adapter {

  /**
   * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; VIEW_PROG
   * marks the spinner row.
   */
  private static final int VIEW_PROG = 0;
  private static final int VIEW_ITEM_TEXT = 1;
  private static final int VIEW_ITEM_TEXT_IMAGE = 2;

  private Context context;
  /**
   * The caller's list is held directly, so changes the caller makes show up after it notifies the
   * adapter; a null element stands for the spinner row.
   */
  private ArrayList<TimelinePost> listPostTimeline;

  private RecyclerViewListener listener;

  private OnLoadMoreListener onLoadMoreListener;

  /**
   * Passed to TimelineSizeTransform so content images are scaled to the screen width.
   */
  private int displayWidth;

  /**
   * Rows from the end at which scrolling asks for more; with 20 items a last visible position of
   * 19 gives 20 <= 20 and triggers a load, while 18 gives 20 <= 19 and does not.
   */
  private int visibleThreshold = 1;
  private int lastVisibleItem, totalItemCount;
  /**
   * Set when either trigger requests a load and cleared only by setLoaded, so repeated scrolls or
   * refreshes cannot start a second load meanwhile.
   */
  private boolean loading;

  public static class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View v) {
      super(v);
      progressBar = v.findViewById(R.id.progressbar);
    }
  }

  /**
   * Looks up the views both post layouts share; onBindViewHolder writes to each of them for every
   * post row, whichever layout it uses.
   */
  public static class BaseViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout llBase;

    public final AppCompatTextView tvName;
    public final AppCompatTextView tvDateTime;
    public final AppCompatTextView tvCategory;
    public final CircleImageView ciPhotoUser;
    public final AppCompatTextView tvContent;

    public final ImageView ivCategory;
    public final ImageButton ibAdminStatus;

    public final LinearLayout llRecommend;
    public final ImageView ivRecommend;
    public final AppCompatTextView tvRecommend;

    public final LinearLayout llComment;
    public final ImageView ivComment;
    public final AppCompatTextView tvComment;

    public BaseViewHolder(View itemView) {
      super(itemView);

      this.llBase = itemView.findViewById(R.id.ll_base);
      this.tvName = itemView.findViewById(R.id.tv_name);
      this.tvDateTime = itemView.findViewById(R.id.tv_date_time);
      this.tvCategory = itemView.findViewById(R.id.tv_category);
      this.tvContent = itemView.findViewById(R.id.tv_content);
      this.ciPhotoUser = itemView.findViewById(R.id.ci_photo_user);
      this.ivCategory = itemView.findViewById(R.id.iv_category);
      this.ibAdminStatus = itemView.findViewById(R.id.ib_admin_status);

      this.llRecommend = itemView.findViewById(R.id.ll_recommend);
      this.ivRecommend = itemView.findViewById(R.id.iv_recommend);
      this.tvRecommend = itemView.findViewById(R.id.tv_recommend);

      this.llComment = itemView.findViewById(R.id.ll_comment);
      this.ivComment = itemView.findViewById(R.id.iv_comment);
      this.tvComment = itemView.findViewById(R.id.tv_comment);
    }
  }

  public static class PostTimelineTextViewHolder extends BaseViewHolder {

    public PostTimelineTextViewHolder(View v) {
      super(v);
    }
  }

  /**
   * Adds the content picture, which only the text-and-image layout has.
   */
  public static class PostTimelineTextImageViewHolder extends BaseViewHolder {
    public RescaleImageView ivContent;

    public PostTimelineTextImageViewHolder(View v) {
      super(v);
      this.ivContent = v.findViewById(R.id.iv_content);
    }
  }

  public TimelinePostAdapter(Context context, RecyclerViewListener listener, int displayWidth,
                             ArrayList<TimelinePost> listPostTimeline, RecyclerView recyclerView,
                             SwipeRefreshLayout swipeRefresh) {
    this.context = context;
    this.listPostTimeline = listPostTimeline;
    this.listener = listener;
    this.displayWidth = displayWidth;

    // Load-more on scroll is wired only for a LinearLayoutManager, because it needs
    // findLastVisibleItemPosition; with any other manager only swipe-refresh can request data.
    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
      final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          // Stop while the list is empty or its last entry is the null progress row, so an
          // in-flight load cannot be triggered again by scrolling over its own spinner.
          if (getItemCount() == 0 ||getItemViewType(getItemCount() - 1) == VIEW_PROG) {
            return;
          }

          totalItemCount = linearLayoutManager.getItemCount();
          lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

          if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
            if (onLoadMoreListener != null) {
              // false tells the listener this is a scroll-driven request for older posts, as
              // opposed to the true a refresh passes.
              onLoadMoreListener.onLoadMore(false);
            }
            loading = true;
          }
        }
      });
    }

    // The refresh layout is optional; with null, only scrolling can request data.
    if (swipeRefresh != null) {
      swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // The delayed runnable is posted to the looper of the thread handling the refresh
          // callback, and the loading check runs after the 2000 ms delay, so a scroll load that
          // starts during the wait makes this refresh request be dropped.
          new Handler().postDelayed(new Runnable() {
            @Override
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
   * Null entries give VIEW_PROG, posts with an empty picture URL give VIEW_ITEM_TEXT, and all
   * others give VIEW_ITEM_TEXT_IMAGE; onCreateViewHolder and onBindViewHolder rely on this
   * mapping.
   */
  @Override
  public int getItemViewType(int position) {
    TimelinePost timelinePost = listPostTimeline.get(position);

    if (timelinePost == null) {
      return VIEW_PROG;
    } else if (StringUtil.isEmpty(timelinePost.getPicContent())) {
      return VIEW_ITEM_TEXT;
    }

    return VIEW_ITEM_TEXT_IMAGE;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    View view;

    if (viewType == VIEW_PROG) {
      view = LayoutInflater.from(context).inflate(R.layout.progressbar_item, parent, false);
      viewHolder = new ProgressViewHolder(view);
    } else if (viewType == VIEW_ITEM_TEXT) {
      view = View.inflate(context, R.layout.post_timeline_base_text, null);
      viewHolder = new PostTimelineTextViewHolder(view);
    } else {
      view = View.inflate(context, R.layout.post_timeline_base_text_image, null);
      viewHolder = new PostTimelineTextImageViewHolder(view);
    }

    return viewHolder;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // Spinner rows read no data, which matters because their list entry is null.
    if (holder instanceof ProgressViewHolder) {
      ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
    } else {
      TimelinePost timelinePost = listPostTimeline.get(position);

      // Image rows load the picture URL through Picasso, scaled to the display width, with a
      // placeholder icon shown if loading fails.
      if (holder instanceof PostTimelineTextImageViewHolder) {
        Logger.d(timelinePost.getPicContent());
        Picasso.with(context)
            .load(timelinePost.getPicContent())
            .error(R.drawable.ic_panorama_cust_grey600_48dp)
            .transform(new TimelineSizeTransform(displayWidth))
            .into(((PostTimelineTextImageViewHolder) holder).ivContent);
      }

      ((BaseViewHolder) holder).tvName.setText(timelinePost.getName());

      // A dateTime of 0 is replaced with the current time and stored back into the post, so later
      // binds of the same entry show that same time.
      if (timelinePost.getDateTime() == 0) {
        timelinePost.setDateTime(Calendar.getInstance().getTimeInMillis());
      }
      Logger.d("dateTime:" + String.valueOf(timelinePost.getDateTime()));
      ((BaseViewHolder) holder).tvDateTime.setText(DateTimeFunction.getDateTimeTimelinePost(context, timelinePost.getDateTime()));

      // With no user photo, a recycled holder's earlier load is cancelled and its picture
      // replaced by the default person icon.
      if (!StringUtil.isEmpty(timelinePost.getUserPhoto())) {
        Picasso.with(context)
            .load(timelinePost.getUserPhoto())
            .placeholder(R.drawable.ic_person_grey600_36dp)
            .error(R.drawable.ic_person_grey600_36dp)
            .into(((BaseViewHolder) holder).ciPhotoUser);
      } else {
        Picasso.with(context).cancelRequest(((BaseViewHolder) holder).ciPhotoUser);
        ((BaseViewHolder) holder).ciPhotoUser.setImageResource(R.drawable.ic_person_grey600_36dp);
      }

      ((BaseViewHolder) holder).tvCategory.setText(context.getResources().getStringArray(R.array.timeline_category_array)[timelinePost.getCategory() - 1]);
      ((BaseViewHolder) holder).tvContent.setText(timelinePost.getStrContent());
      final ImageView ivRecommend = ((BaseViewHolder) holder).ivRecommend;
      final ImageView ivComment = ((BaseViewHolder) holder).ivComment;
      final ImageView ivCategory = ((BaseViewHolder) holder).ivCategory;

      // Both branches set an icon because holders are recycled and would otherwise keep the
      // previous post's star.
      if (timelinePost.getIsRecommended()) {
        ivRecommend.setImageResource(R.drawable.ic_star_red_24dp);
      } else {
        ivRecommend.setImageResource(R.drawable.ic_star_grey600_24dp);
      }

      // The count is prefixed only when positive: 3 shows "3 " followed by the recommend label,
      // while 0 shows the bare label.
      if (timelinePost.getNumRecommend() > 0) {
        ((BaseViewHolder) holder).tvRecommend.setText(String.valueOf(timelinePost.getNumRecommend()) + " " + context.getResources().getText(R.string.recommend));
      } else {
        ((BaseViewHolder) holder).tvRecommend.setText(context.getResources().getText(R.string.recommend));
      }

      if (timelinePost.getIsCommented()) {
        ivComment.setImageResource(R.drawable.ic_insert_comment_red_24dp);
      } else {
        ivComment.setImageResource(R.drawable.ic_insert_comment_grey600_24dp);
      }

      if (timelinePost.getNumComment() > 0) {
        ((BaseViewHolder) holder).tvComment.setText(String.valueOf(timelinePost.getNumComment()) + " " + context.getResources().getText(R.string.comment));
      } else {
        ((BaseViewHolder) holder).tvComment.setText(context.getResources().getText(R.string.comment));
      }

      ((BaseViewHolder) holder).llRecommend.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onItemClickListener(ivRecommend.getId(), holder.getAdapterPosition());
          }
        }
      });

      ((BaseViewHolder) holder).llComment.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onItemClickListener(ivComment.getId(), holder.getAdapterPosition());
          }
        }
      });

      // category 5 is shown highlighted with its own icon
      if (timelinePost.getCategory() == TimelinePost.CATEGORY_DISASTER) {
        ((BaseViewHolder) holder).llBase.setBackgroundColor(ContextCompat.getColor(context, R.color.light_red));

        ivCategory.setImageResource(R.drawable.ic_new_releases_black_18dp);
      } else {
        ((BaseViewHolder) holder).llBase.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));

        // Each listed category gets its own icon here.
        switch (timelinePost.getCategory()) {
          case TimelinePost.CATEGORY_CRIME:
            ivCategory.setImageResource(R.drawable.ic_error_outline_black_18dp);
            break;
          case TimelinePost.CATEGORY_LOSS:
            ivCategory.setImageResource(R.drawable.ic_search_black_18dp);
            break;
          case TimelinePost.CATEGORY_ROAD_ACCIDENT:
            ivCategory.setImageResource(R.drawable.ic_directions_car_black_18dp);
            break;
          case TimelinePost.CATEGORY_WILDFIRE:
            ivCategory.setImageResource(R.drawable.ic_whatshot_black_18dp);
            break;
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return listPostTimeline.size();
  }

  /**
   * The owner calls this when a load finishes; until then both scroll and refresh requests are
   * ignored.
   */
  public void setLoaded() {
    loading = false;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
    this.onLoadMoreListener = onLoadMoreListener;
  }
}
