/*
 * Shows one timeline post with its comments and lets the user add a comment. The post arrives
 * either as a parcel in the intent or, given only an id, is fetched from the server. One
 * onResponse handles every reply, telling them apart by its "req" field. A fetched post
 * ("retrieveNew") builds the content, which then schedules the comment load ("retrieveComment").
 * Sending adds the new comment locally ("createComment"). Counts and icons are redrawn after each
 * change. On back, an updated post is returned to the caller as RESULT_OK if a comment was added.
 */
package com.dalratro.x_igent_app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.TimelinePostCommentAdapter;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestLoadComment;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestLoadTimeline;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestSendComment;
import com.dalratro.x_igent_app.data_class.ParcelTimelinePost;
import com.dalratro.x_igent_app.data_class.TimelinePost;
import com.dalratro.x_igent_app.data_class.TimelinePostComment;
import com.dalratro.x_igent_app.util.DateTimeFunction;
import com.dalratro.x_igent_app.util.ListviewLayout;
import com.dalratro.x_igent_app.util.StringUtil;
import com.dalratro.x_igent_app.widget.RescaleImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentTimelineActivity extends BaseActivity
	implements Response.Listener < String >,
	Response.ErrorListener {

	/**
	 * Intent extra carrying only the post id, used when no parcelled post is supplied.
	 */
	public static final String EXTRA_POST_ID = "extraPostId";
	/**
	 * These views live in layouts added in loadContent, so they are bound only after that
	 * inflation rather than in onCreate.
	 */
	@Bind(R.id.lv_comment)
	ListView lvComment;
	@Bind(R.id.et_comment)
	AppCompatEditText etComment;
	@Bind(R.id.ib_send)
	ImageButton ibSend;
	@Bind(R.id.tv_name)
	AppCompatTextView tvName;
	@Bind(R.id.tv_date_time)
	AppCompatTextView tvDateTime;
	@Bind(R.id.tv_category)
	AppCompatTextView tvCategory;
	@Bind(R.id.iv_category)
	ImageView ivCategory;
	@Bind(R.id.tv_content)
	AppCompatTextView tvContent;
	@Bind(R.id.ci_photo_user)
	CircleImageView ciPhotoUser;
	@Bind(R.id.iv_recommend)
	ImageView ivRecommend;
	@Bind(R.id.tv_recommend)
	AppCompatTextView tvRecommend;
	@Bind(R.id.iv_comment)
	ImageView ivComment;
	@Bind(R.id.tv_comment)
	AppCompatTextView tvComment;
	private LinearLayout llContent;
	private TimelinePostCommentAdapter adapter;
	private ArrayList < TimelinePostComment > listComment;
	private TimelinePost timelinePost;
	/**
	 * Used only to delay the comment request after the content is built.
	 */
	protected Handler handler;
	/**
	 * Set once a comment has been created; it decides whether onBackPressed returns the updated
	 * post.
	 */
	private boolean newAction = false;

	@SuppressLint ("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls the overload with binding off, because the bound views do not exist until
		// loadContent inflates them; hence the MissingSuperCall suppression.
		super.onCreate(savedInstanceState, false);

		getWindow()
			.setSoftInputMode(
				WindowManager
					.LayoutParams
					.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		llContent = findViewById(R.id.ll_content);

		handler = new Handler();

		listComment = new ArrayList < > ();

		// The parcel key here is the same one onBackPressed uses for the result.
		final ParcelTimelinePost parcelTimelinePost = getIntent().getExtras().getParcelable(
			"extraParcelTimelinePost");
		if (parcelTimelinePost != null) {
			timelinePost = parcelTimelinePost.getTimelinePost();
			loadContent();
		} else {
			final String idPost = getIntent().getExtras().getString(EXTRA_POST_ID);
			// With neither a parcel nor an id, nothing is loaded and the method returns before
			// setting a result.
			if (StringUtil.isEmpty(idPost)) {
				return;
			}
			// load post
			stringRequest = new RequestLoadTimeline(
				getApplicationContext(),
				this, this)
				.getStringRequest(
					-1,
					idPost);
			addRequest(this.getClass().getSimpleName());
		}

		// The default result; onBackPressed overrides it only after a new comment.
		setResult(RESULT_CANCELED);

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_comment_timeline;
	}


	@SuppressLint ("InflateParams")
	private void loadContent() {
		// A post without a picture uses the text-only layout; otherwise the text-and-image layout
		// is inflated and its image loaded.
		if (StringUtil.isEmpty(timelinePost.getPicContent())) {
			final View contentView;
			contentView = getLayoutInflater().inflate(
				R.layout.post_timeline_base_text, null);
			llContent.addView(contentView);
		} else {

			final View contentView = getLayoutInflater().inflate(
				R.layout.post_timeline_base_text_image, null);
			llContent.addView(contentView);

			// Found only after the image layout is added to the activity's views, since iv_content
			// lives in that layout.
			final RescaleImageView ivContent = findViewById(R.id.iv_content);
			Picasso
				.with(getApplicationContext())
				.load(timelinePost.getPicContent())
				.error(R.drawable.ic_panorama_cust_grey600_48dp)
				.into(ivContent);

		}

		final View listContentView = getLayoutInflater().inflate(R.layout.listview_comment, null);
		llContent.addView(listContentView);
		// Binding happens here, after both inflated layouts are attached, so every annotated field
		// resolves.
		ButterKnife.bind(this);

		// Lifts the line limit and ellipsizing so the full post text shows on this screen.
		tvContent.setMaxLines(1023);
		tvContent.setEllipsize(null);

		tvName.setText(timelinePost.getName());
		tvDateTime.setText(DateTimeFunction.getDateTimeTimelinePost(getApplicationContext(), timelinePost.getDateTime()));
		// Categories are 1-based: category 1 reads array index 0, category 4 reads index 3.
		tvCategory.setText(
			getResources().getStringArray(R.array.timeline_category_array)[timelinePost.getCategory() - 1]);
		tvContent.setText(timelinePost.getStrContent());

		Picasso.with(getApplicationContext()).load(StringUtil.isEmpty(timelinePost.getUserPhoto()) ? null : timelinePost.getUserPhoto())
			.placeholder(R.drawable.ic_person_grey600_36dp)
			.error(R.drawable.ic_person_grey600_36dp)
			.into(ciPhotoUser);

		adapter = new TimelinePostCommentAdapter(getApplicationContext(), listComment);
		lvComment.setAdapter(adapter);

		// Categories 1 to 4 each get an icon; any other value leaves the layout's default image.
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
			default:
				break;
		}

		ibSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty comment shows a warning instead of sending.
				if (StringUtil.isEmpty(etComment.getText().toString())) {
					showWarningDialog(
						getString(R.string.post_comment_failed),
						getString(R.string.please_complete_data_fields));
				} else {
					stringRequest = new RequestSendComment(
						getApplicationContext(),
						CommentTimelineActivity.this, CommentTimelineActivity.this)
						.getStringRequest(
							timelinePost.getIdPost(),
							etComment.getText().toString());
					// Inside the click listener, this is the listener object, so the tag comes
					// from its class rather than the activity's.
					addRequest(
						this
							.getClass()
							.getSimpleName());
				}

			}
		});

		refreshTimeline();

		loadComments();

	}


	@SuppressLint ("SetTextI18n")
	private void refreshTimeline() {
		if (timelinePost.getIsRecommended()) {
			ivRecommend.setImageResource(R.drawable.ic_star_red_24dp);
		} else {
			ivRecommend.setImageResource(R.drawable.ic_star_grey600_24dp);
		}
		if (timelinePost.getNumRecommend() > 0) {
			tvRecommend.setText(
				String.valueOf(timelinePost.getNumRecommend()) + " " +
					getResources().getText(R.string.recommend));
		} else {
			tvRecommend.setText(getResources().getText(R.string.recommend));
		}

		if (timelinePost.getIsCommented()) {
			ivComment.setImageResource(R.drawable.ic_insert_comment_red_24dp);
		} else {
			ivComment.setImageResource(R.drawable.ic_insert_comment_grey600_24dp);
		}
		if (timelinePost.getNumComment() > 0) {
			tvComment.setText(
				String.valueOf(timelinePost.getNumComment()) + " " +
					getResources().getText(R.string.comment));
		} else {
			tvComment.setText(getResources().getText(R.string.comment));
		}
	}

	/**
	 * Requests the post's comments after a 500 ms delay; the reply is handled as
	 * "retrieveComment". Assigning stringRequest here replaces any earlier request, so only this
	 * one is cancelled on destroy.
	 */
	private void loadComments() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stringRequest = new RequestLoadComment(
					getApplicationContext(),
					CommentTimelineActivity.this, CommentTimelineActivity.this)
					.getStringRequest(
						-1,
						timelinePost.getIdPost(),
						null);
				addRequest(
					this
						.getClass()
						.getSimpleName());
			}
		}, 500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_comment_timeline, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResponse(String json) {

		String req;

		// Closes the waiting dialog before parsing, so it closes even when parsing fails.
		responsePrepare(json);

		try {
			// Access the response JSON
			JSONObject jObj = new JSONObject(json);
			boolean success = jObj.getBoolean("success");
			if (success) {
				req = jObj.getString("req");
				final ArrayList < TimelinePostComment > listNewComment = new ArrayList < > ();
				switch (req) {
					case "retrieveComment":
						String idPost;
						String idComment;
						String name;
						String userPhoto;
						long dateTime;
						String strComment;
						int numRecommend;
						Boolean isRecommend;
						TimelinePostComment comment;

						JSONArray jArray = new JSONArray(jObj.getString("comment"));
						for (int i = 0; i < jArray.length(); i++) {
							// jObj is reused for each array element; the outer response is no
							// longer needed at this point.
							jObj = jArray.getJSONObject(i);
							idPost = jObj.getString("idPost");
							idComment = jObj.getString("idComment");
							name = jObj.getString("name");
							userPhoto = jObj.getString("userPhoto");
							dateTime = jObj.getLong("dateTime");
							strComment = jObj.getString("comment");
							numRecommend = jObj.getInt("numRecommend");
							// The server sends flags as integers; only 1 counts as true.
							isRecommend = jObj.getInt("isRecommend") == 1;

							comment = new TimelinePostComment(
								idPost,
								idComment,
								name,
								userPhoto,
								dateTime,
								strComment,
								numRecommend,
								isRecommend);

							listNewComment.add(comment);
						}

						break;
					// Builds the new comment locally from the server's id and "datetime" plus
					// local data: the saved "nameValue" preference and the post's userPhoto. The
					// text is read from the input before the input is cleared below. Inserting at
					// index 0 puts it on top.
					case "createComment":
						idPost = timelinePost.getIdPost();
						idComment = jObj.getString("idComment");
						name = pref.loadStringPreference("nameValue");
						userPhoto = timelinePost.getUserPhoto();
						dateTime = jObj.getLong("datetime");
						strComment = etComment.getText().toString();
						numRecommend = 0;

						comment = new TimelinePostComment(
							idPost,
							idComment,
							name,
							userPhoto,
							dateTime,
							strComment,
							numRecommend,
							false);
						listNewComment.add(0, comment);

						// Counts and icons are updated locally without refetching the post, and
						// newAction makes the change go back to the caller.
						timelinePost.setNumComment(timelinePost.getNumComment() + 1);
						timelinePost.setIsCommented(true);
						refreshTimeline();
						etComment.setText("");

						newAction = true;

						break;
					case "retrieveNew":

						JSONArray ja = new JSONArray(jObj.getString("posts"));

						// An empty posts array leaves the screen without content.
						if (ja.length() == 0) {
							return;
						}

						JSONObject jo = ja.getJSONObject(0);
						idPost = jo.getString("idPost");
						name = jo.getString("name");
						userPhoto = jo.getString("userPhoto");
						dateTime = jo.getLong("dateTime");
						int category = jo.getInt("category");
						String strContent = jo.getString("strContent");
						String picContent = jo.getString("picContent");
						int adminStatus = jo.getInt("adminStatus");
						int numComment = jo.getInt("numComment");
						numRecommend = jo.getInt("numRecommend");
						Boolean isCommented = jo.getInt("isCommented") == 1;
						Boolean isRecommended = jo.getInt("isRecommended") == 1;
						String latestComment = jo.getString("latestComment");
						double latitude = jo.getDouble("latitude");
						double longitude = jo.getDouble("longitude");
						String address = jo.getString("address");

						timelinePost = new TimelinePost(
							idPost,
							name,
							userPhoto,
							dateTime,
							category,
							strContent,
							picContent,
							adminStatus,
							numComment,
							numRecommend,
							isCommented,
							isRecommended,
							latestComment,
							latitude,
							longitude,
							address,
							false);
						// Builds the views for the fetched post, which also schedules the comment
						// load; returning skips the list merge, as no comments are collected here.
						loadContent();

						return;
				}

				// New items go to the top; the height update lets the list show all rows inside
				// the page layout, and the selection scrolls back to the first row.
				listComment.addAll(0, listNewComment);
				adapter.notifyDataSetChanged();
				ListviewLayout.updateListViewHeight(lvComment);
				lvComment.setSelection(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed or incomplete reply surfaces only as this toast.
			Toast.makeText(
				getApplicationContext(),
				getString(R.string.err_internet),
				Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Replaces any open dialog with an error dialog that has no title.
		errorResponsePrepare(error, null);
	}

	@Override
	public void onBackPressed() {
		// Sends the updated post back under the same extra key that onCreate reads, so the caller
		// can refresh its copy.
		if (newAction) {
			final ParcelTimelinePost parcelTimelinePost = new ParcelTimelinePost(timelinePost);
			final Intent intent = new Intent(getApplicationContext(), CommentTimelineActivity.class);
			intent.putExtra("extraParcelTimelinePost", parcelTimelinePost);
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
}
