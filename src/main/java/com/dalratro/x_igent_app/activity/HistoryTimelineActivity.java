/*
 * Shows a scrolling timeline of posts fetched from the server in pages, and lets the user
 * recommend a post or open its comments. The adapter asks for data through OnLoadMoreListener, and
 * onStart asks for it too. Both build a StringRequestBase whose parameters come from
 * getParamsRetrieveTimeline, then queue it with addRequest. onResponse or onErrorResponse removes
 * the loading row and merges any parsed posts at the top ("loadnew") or the bottom ("loadmore") of
 * listTimelinePost. Either callback then clears isRetrieving, the flag that stops these paths from
 * starting another request while one is pending.
 */
package com.dalratro.x_igent_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import butterknife.Bind;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.TimelinePostAdapter;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.data_class.ParcelTimelinePost;
import com.dalratro.x_igent_app.data_class.TimelinePost;
import com.dalratro.x_igent_app.interfaces.OnLoadMoreListener;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.preference.MainPreference;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTimelineActivity extends BaseActivity implements RecyclerViewListener, Response.Listener<String>, Response.ErrorListener {

    @Bind(R.id.tb_toolbar)
    Toolbar toolbar;
    @Bind(R.id.recycler_item)
    RecyclerView recyclerView;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    /**
     * Built in onCreate with the same list object as listTimelinePost, so every change to that
     * list below must be followed by the matching notify call.
     */
    private TimelinePostAdapter adapter;
    /**
     * Newest post first. While a load-more is pending, the last element is a null loading
     * placeholder that only the response callbacks remove.
     */
    private ArrayList<TimelinePost> listTimelinePost;
    /**
     * Used only to delay the load requests started from the adapter by 500 ms.
     */
    protected Handler handler;
    /**
     * Set to true before any request is built and reset only in onResponse or onErrorResponse.
     * onLoadMore and onStart check it, so overlapping scrolls, refreshes and restarts issue one
     * request at a time.
     */
    private boolean isRetrieving = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_history_timeline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        handler = new Handler();
        listTimelinePost = new ArrayList<>();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width in pixels is passed to the adapter, which lays out rows with it.
        int displayWidth = displayMetrics.widthPixels;

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimelinePostAdapter(this, this, displayWidth, listTimelinePost, recyclerView, swipeRefresh);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getApplicationContext())
                .sizeResId(R.dimen.icon_margin_large).colorResId(R.color.background_light).build());

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final boolean isNewData) {
                // Calls that arrive while a request is pending are dropped, not queued, so the
                // adapter must ask again after setLoaded.
                if (!isRetrieving) {
                    isRetrieving = true;
                    // New data (for example from a refresh) is requested without a placeholder
                    // row. Older data first appends a null row that the adapter shows as a loading
                    // item.
                    if (isNewData) {
                        // getParams is only called when the request is built and sent, so the id
                        // is read from the list as it is at that moment.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stringRequest = new StringRequestBase(getApplicationContext(), HistoryTimelineActivity.this, HistoryTimelineActivity.this) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        return getParamsRetrieveTimeline(true);
                                    }
                                };
                                addRequest(this.getClass().getSimpleName(), false);
                            }
                        }, 500);
                    } else {
                        listTimelinePost.add(null);
                        // The placeholder is the new last element, which is the one
                        // getParamsRetrieveTimeline skips and the callbacks remove.
                        adapter.notifyItemInserted(listTimelinePost.size() - 1);
                        // add delay before retrieving next data
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stringRequest = new StringRequestBase(getApplicationContext(), HistoryTimelineActivity.this, HistoryTimelineActivity.this) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        return getParamsRetrieveTimeline(false);
                                    }
                                };
                                addRequest(this.getClass().getSimpleName(), false);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        Log.d(this.getClass().getSimpleName(), "onStart");
        // Reloads on every onStart, so returning from the comment screen refreshes newer posts;
        // skipped while a request, maybe with its loading row last in the list, is still pending.
        if (!isRetrieving) firstLoadData();
        super.onStart();
    }

    /**
     * Claims the isRetrieving flag itself, because onStart calls this directly instead of going
     * through the adapter's listener.
     */
    private void firstLoadData() {
        isRetrieving = true;
        stringRequest = new StringRequestBase(getApplicationContext(), HistoryTimelineActivity.this, HistoryTimelineActivity.this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return getParamsRetrieveTimeline(true);
            }
        };
        addRequest(this.getClass().getSimpleName(), false);
    }

    /**
     * Builds the form fields for one retrieveActivity call, using the saved token from
     * MainPreference and category "0". The list's current contents decide the paging cursor.
     */
    private Map<String, String> getParamsRetrieveTimeline(boolean isLoadNew) {
        MainPreference pref = new MainPreference(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("app", "timeline");
        params.put("req", "retrieveActivity");
        params.put("token", pref.loadStringPreference("token"));
        params.put("category", "0");

        Log.d(this.getClass().getSimpleName(), "SizeBefore=" + String.valueOf(listTimelinePost.size()));
        int listSize = listTimelinePost.size();
        // An empty list always asks for "loadnew" from idPost "0", whatever isLoadNew says.
        if (listSize == 0) {
            params.put("type", "loadnew");
            params.put("idPost", "0");
            Log.d(this.getClass().getSimpleName(), "listIsNull");
        } else {
            if (isLoadNew) {
                params.put("type", "loadnew");
                // Cursor is the newest post, so only posts newer than it should come back and be
                // prepended.
                params.put("idPost", listTimelinePost.get(0).getIdPost());
            } else {
                // the last item is the loading placeholder, so take the one before it
                params.put("type", "loadmore");
                // Example: ten posts plus the placeholder give size 11. The cursor is get(9), the
                // oldest real post, and listSize drops to 10 so the log line below reads that same
                // post.
                params.put("idPost", listTimelinePost.get(listSize - 2).getIdPost());
                listSize--;
            }
            Log.d(this.getClass().getSimpleName(), "listIsNotNull, Id:" + listTimelinePost.get(listSize - 1).getIdPost());
        }

        return params;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClickListener(int resId, int position) {
        // The position is used to index listTimelinePost directly, so it must not point at the
        // null placeholder row.
        TimelinePost timelinePost = listTimelinePost.get(position);
        if (resId == R.id.iv_recommend) {
            // Only flips the local flag and redraws that row; no request is sent from here.
            listTimelinePost.get(position).setIsRecommended(!timelinePost.getIsRecommended());
            adapter.notifyItemChanged(position);
        } else if (resId == R.id.iv_comment) {
            ParcelTimelinePost parcelTimelinePost = new ParcelTimelinePost(timelinePost);
            Intent intent = new Intent(getApplicationContext(), CommentTimelineActivity.class);
            // The post travels as a Parcelable under "extraParcelTimelinePost". On return, onStart
            // reloads newer posts.
            intent.putExtra("extraParcelTimelinePost", parcelTimelinePost);
            startActivity(intent);
        }

    }

    @Override
    public boolean onItemLongClickListener(int resId, int position) {
        // Returning false lets long clicks pass through without consuming them.
        return false;

    }

    @Override
    public void onResponse(String response) {
        Log.d(this.getClass().getSimpleName(), response);
        int listSize = listTimelinePost.size();
        // Removes the load-more placeholder if one is last. notifyItemRemoved receives the new
        // size, which equals the placeholder's old index.
        if (listSize > 0 && listTimelinePost.get(listSize - 1) == null) {
            listTimelinePost.remove(listTimelinePost.size() - 1);
            adapter.notifyItemRemoved(listTimelinePost.size());
        }
        try {
            JSONObject jObj = new JSONObject(response);
            Boolean success = jObj.getBoolean("success");
            // The reply's own "type" decides where posts go, not the request that was sent. The
            // "type" field is read even when success is false, and a missing one sends the reply
            // to the catch block.
            String type = jObj.getString("type");

            if (success) {
                ArrayList<TimelinePost> listNewTimelinePost = new ArrayList<>();
                // "posts" is read as a string and parsed again as a JSON array, so the field can
                // hold either the array or its text form.
                JSONArray jArray = new JSONArray(jObj.getString("posts"));
                TimelinePost timelinePost;
                for (int i = 0; i < jArray.length(); i++) {
                    jObj = jArray.getJSONObject(i);
                    String idPost = jObj.getString("idPost");
                    String name = jObj.getString("name");
                    String userPhoto = jObj.getString("userPhoto");
                    long dateTime = jObj.getLong("dateTime");
                    int category = jObj.getInt("category");
                    String strContent = jObj.getString("strContent");
                    String picContent = jObj.getString("picContent");
                    int adminStatus = jObj.getInt("adminStatus");
                    int numComment = jObj.getInt("numComment");
                    int numRecommend = jObj.getInt("numRecommend");
                    // The server sends these flags as integers; only 1 counts as true.
                    Boolean isCommented = jObj.getInt("isCommented") == 1;
                    Boolean isRecommended = jObj.getInt("isRecommended") == 1;
                    String latestComment = jObj.getString("latestComment");
                    double latitude = jObj.getDouble("latitude");
                    double longitude = jObj.getDouble("longitude");
                    String address = jObj.getString("address");

                    timelinePost = new TimelinePost(idPost, name, userPhoto, dateTime, category, strContent, picContent, adminStatus,
                            numComment, numRecommend, isCommented, isRecommended, latestComment, latitude, longitude, address, false);
                    listNewTimelinePost.add(timelinePost);
                    Log.d(this.getClass().getSimpleName(), "category:" + String.valueOf(timelinePost.getCategory()));
                }
                if (type.equals("loadnew")) {
                    // Prepends the batch in server order, keeping the newest posts at index 0. The
                    // scroll then brings them into view.
                    listTimelinePost.addAll(0, listNewTimelinePost);
                    adapter.notifyItemRangeInserted(0, listNewTimelinePost.size());
                    recyclerView.scrollToPosition(0);
                } else {
                    listTimelinePost.addAll(listNewTimelinePost);
                    // Example: 10 posts remain after the placeholder is removed and 5 arrive, so
                    // the size becomes 15 and the range inserted starts at 15 - 5 = 10 with count
                    // 5.
                    adapter.notifyItemRangeInserted(listTimelinePost.size() - listNewTimelinePost.size(), listNewTimelinePost.size());
                }
                Log.d(this.getClass().getSimpleName(), "SizeAfter=" + String.valueOf(listTimelinePost.size()));
                adapter.setLoaded();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // if this request from swipe refresh
        if (swipeRefresh.isRefreshing())  swipeRefresh.setRefreshing(false);
        // Runs on every reply, including success=false and malformed JSON, so the adapter can ask
        // for data again.
        adapter.setLoaded();
        // Cleared last, after the list and adapter are consistent, so the next load cannot see a
        // stale placeholder.
        isRetrieving = false;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Same placeholder cleanup as onResponse. The list is otherwise left as it was, and no
        // error is shown to the user here.
        int listSize = listTimelinePost.size();
        if (listSize > 0 && listTimelinePost.get(listSize - 1) == null) {
            listTimelinePost.remove(listTimelinePost.size() - 1);
            adapter.notifyItemRemoved(listTimelinePost.size());
        }
        // if this request from swipe refresh
        if (swipeRefresh.isRefreshing())  swipeRefresh.setRefreshing(false);
        // A failed load ends too, so scrolling and refresh can load again.
        adapter.setLoaded();
        isRetrieving = false;
    }

}
