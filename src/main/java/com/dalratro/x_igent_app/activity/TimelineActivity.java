/*
 * Shows a scrolling timeline of posts for the category picked in the toolbar spinner, loading them
 * with string requests on the app's shared request queue. The activity owns listTimelinePost and
 * hands the same list to TimelinePostAdapter, so every change here is followed by a matching
 * notify call. Timeline loads and recommend toggles share one reply path: onResponse branches on
 * the reply's "req" field. onResponse and onErrorResponse end a timeline load by clearing
 * isRetrieving, which keeps loads to one at a time. A null entry at the end of the list stands for
 * the loading row while older posts are fetched.
 */
package com.dalratro.x_igent_app.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.Bind;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.splunk.mint.Mint;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.SpinnerToolbarAdapter;
import com.dalratro.x_igent_app.adapter.TimelinePostAdapter;
import com.dalratro.x_igent_app.background.AppController;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.data_class.ParcelTimelinePost;
import com.dalratro.x_igent_app.data_class.TimelinePost;
import com.dalratro.x_igent_app.interfaces.OnLoadMoreListener;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.dalratro.x_igent_app.util.RecyclerScrollListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineActivity extends BaseActivity implements RecyclerViewListener, Response.Listener<String>, Response.ErrorListener {

    @Bind(R.id.tb_toolbar)
    Toolbar toolbar;
    @Bind(R.id.sp_category)
    Spinner spCategory;
    @Bind(R.id.recycler_item)
    RecyclerView recyclerView;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.fab_post)
    FloatingActionButton fabPost;

    /**
     * Created in onCreate on the main thread and used to delay each load-more request by 500 ms.
     */
    protected Handler handler;
    /**
     * Holds the newest post first. While older posts load, its last entry is a null placeholder,
     * so code that reads items must skip null.
     */
    private ArrayList<TimelinePost> listTimelinePost;
    private TimelinePostAdapter adapter;
    /**
     * Set before a timeline request is queued and cleared at the end of onResponse and in
     * onErrorResponse. onLoadMore ignores calls while it is set.
     */
    private boolean isRetrieving = false;
    /**
     * Index of the selected spinner item, sent as the category. Because it starts at 0, selecting
     * the spinner's first item needs no reload.
     */
    private int spPosition = 0;
    /**
     * Request code for the comment screen, so onActivityResult handles only that screen's result.
     */
    private final int REQ_COMMENT = 1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_timeline;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(this, getResources().getString(R.string.splunkmint_api_key));

        // The toolbar becomes the action bar only if it was bound. The up arrow it enables arrives
        // as android.R.id.home in onOptionsItemSelected.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        handler = new Handler();
        listTimelinePost = new ArrayList<>();
        ArrayList<String> listSpinner = new ArrayList<>();

        // The order of this string array defines the category numbers, because the selected index
        // is what the server receives.
        listSpinner.addAll(Arrays.asList(getResources().getStringArray(R.array.timeline_post_category_array)));
        SpinnerToolbarAdapter spinnerToolbarAdapter = new SpinnerToolbarAdapter(getApplicationContext(), listSpinner);
        spinnerToolbarAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spCategory.setAdapter(spinnerToolbarAdapter);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int displayWidth = displayMetrics.widthPixels;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list object, so items added or removed here are what it shows
        // once it is notified.
        adapter = new TimelinePostAdapter(this, this, displayWidth,
                listTimelinePost, recyclerView, swipeRefresh);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getApplicationContext())
                .sizeResId(R.dimen.icon_margin_large)
                .colorResId(R.color.background_light)
                .build());

        fabPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PostTimelineActivity.class));
            }
        });

        // The button slides out of view when the listener calls hide and slides back when it calls
        // show.
        recyclerView.addOnScrollListener(new RecyclerScrollListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void show() {
                fabPost.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void hide() {
                // The offset is the button's own height plus the layout_margin dimension. show
                // sets the translation back to 0, so the button always moves between the same two
                // positions.
                fabPost.animate().translationY(fabPost.getHeight() + getResources().getDimension(R.dimen.layout_margin)).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });

        // isNewData true asks for posts newer than the first one, and false asks for older posts
        // after the last one. Both cases wait 500 ms before queueing.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final boolean isNewData) {
                // A second call while a timeline request is pending is dropped, so two placeholder
                // rows are never added.
                if (!isRetrieving) {
                    isRetrieving = true;
                    if (isNewData) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The request is built only when the Runnable runs, and getParams
                                // reads the list and spPosition when Volley asks for them.
                                stringRequest = new StringRequestBase(getApplicationContext(),
                                        TimelineActivity.this, TimelineActivity.this) {

                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        return getParamsRetrieveTimeline(true);
                                    }
                                };
                                AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, getClass().getSimpleName());
                            }
                        }, 500);
                    } else {
                        // The null is added before the request, so
                        // getParamsRetrieveTimeline(false) finds it last and reads the oldest real
                        // post at size - 2. The adapter can also show a loading row in that place.
                        listTimelinePost.add(null);
                        adapter.notifyItemInserted(listTimelinePost.size() - 1);

                        //Load more data for reyclerview
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stringRequest = new StringRequestBase(getApplicationContext(),
                                        TimelineActivity.this, TimelineActivity.this) {

                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        return getParamsRetrieveTimeline(false);
                                    }
                                };
                                AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, getClass().getSimpleName());
                            }
                        }, 500);
                    }
                }
            }
        });

        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reselecting the current category, including position 0 at startup, does nothing.
                if (position != spPosition) {
                    spPosition = position;
                    int listSize = listTimelinePost.size();
                    // The old size is saved first because the removal notice needs the count. The
                    // emptied list then makes firstLoadData ask with idPost "0".
                    listTimelinePost.clear();
                    adapter.notifyItemRangeRemoved(0, listSize);
                    firstLoadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onStart() {
        Log.d(getClass().getSimpleName(), "onStart");
        // This reloads on every onStart, including a return from the post or comment screens.
        // Because it uses "loadnew" against the newest post, only posts newer than that one are
        // added in front. It is skipped while a timeline request, maybe with its loading row last
        // in the list, is still pending.
        if (!isRetrieving) firstLoadData();
        super.onStart();
    }

    /**
     * Builds the retrieveNew form fields, where "type" and "idPost" tell the server which side of
     * the loaded list to extend. Take the list [A(id 50), B(40), C(30), null]: loadmore sends
     * idPost 30, the oldest real post, while loadnew sends 50, the newest. An empty list always
     * sends loadnew with idPost "0", whatever isLoadNew is.
     */
    private Map<String, String> getParamsRetrieveTimeline(boolean isLoadNew) {
        Map<String, String> params = new HashMap<>();
        params.put("app", "timeline");
        params.put("req", "retrieveNew");
        params.put("token", pref.loadStringPreference("token"));
        params.put("category", String.valueOf(spPosition));
        Log.d(getClass().getSimpleName(), "selectedCategory:" + String.valueOf(spPosition));
        Log.d(getClass().getSimpleName(), "SizeBefore=" + String.valueOf(listTimelinePost.size()));
        int listSize = listTimelinePost.size();
        if (listSize == 0) {
            params.put("type", "loadnew");
            params.put("idPost", "0");
            Log.d(getClass().getSimpleName(), "listIsNull");
        } else {
            if (isLoadNew) {
                params.put("type", "loadnew");
                params.put("idPost", listTimelinePost.get(0).getIdPost());
            } else {
                // Requires the placeholder null at the end with at least one post before it, so
                // that size - 2 is the oldest real post.
                params.put("type", "loadmore");
                params.put("idPost", listTimelinePost.get(listSize - 2).getIdPost());
                // The decrement only makes the log below read that same post instead of the null.
                listSize--;
            }
            Log.d(getClass().getSimpleName(), "listIsNotNull, Id:" + listTimelinePost.get(listSize - 1).getIdPost());
        }
        return params;
    }

    /**
     * Returns true for the three items handled here and passes any other id to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_notification) {
            startActivity(new Intent(getApplicationContext(), NotificationTimelineActivity.class));
        } else if (id == R.id.action_activity) {
            startActivity(new Intent(getApplicationContext(), HistoryTimelineActivity.class));
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Queues a loadnew request right away, without the 500 ms delay. On an empty list it fetches
     * the first page; otherwise it fetches only posts newer than the first one.
     */
    private void firstLoadData() {
        isRetrieving = true;
        stringRequest = new StringRequestBase(getApplicationContext(), this, this) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return getParamsRetrieveTimeline(true);
            }
        };
        AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_timeline, menu);
        return true;
    }

    @Override
    public void onItemClickListener(int viewId, int position) {

        // position indexes the shared list directly, so it must match what the adapter shows.
        final TimelinePost timelinePost = listTimelinePost.get(position);
        if (viewId == R.id.iv_recommend) {
            stringRequest = new StringRequestBase(getApplicationContext(), this, this) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("app", "timeline");
                    params.put("req", "sendRecommendPost");
                    params.put("token", pref.loadStringPreference("token"));
                    params.put("idPost", timelinePost.getIdPost());
                    // The request asks for the opposite of the current state. The item itself
                    // changes only when the reply's isRecommend is handled in onResponse.
                    params.put("recommend", String.valueOf(!timelinePost.getIsRecommended()));
                    return params;
                }
            };
            AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, getClass().getSimpleName());
        } else if (viewId == R.id.iv_comment) {
            // The post is wrapped in a parcel to pass it to the comment screen, and
            // onActivityResult reads an edited copy back under the same extra key.
            ParcelTimelinePost parcelTimelinePost = new ParcelTimelinePost(timelinePost);
            Intent intent = new Intent(getApplicationContext(), CommentTimelineActivity.class);
            intent.putExtra("extraParcelTimelinePost", parcelTimelinePost);
            startActivityForResult(intent, REQ_COMMENT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the comment screen is handled; a missing intent, parcel or post
        // ends the method early.
        if (requestCode == REQ_COMMENT && resultCode == RESULT_OK) {
            if (data == null)
                return;

            ParcelTimelinePost parcelTimelinePost = data.getParcelableExtra("extraParcelTimelinePost");
            TimelinePost timelinePost = null;
            if (parcelTimelinePost != null) {
                timelinePost = parcelTimelinePost.getTimelinePost();
            }
            if (timelinePost == null)
                return;

            // The loop does not stop at the first match, so every entry with the same id is
            // replaced by the edited post. It passes over the null loading row of a pending load.
            for (int i = 0; i < listTimelinePost.size(); i++) {
                if (listTimelinePost.get(i) != null && listTimelinePost.get(i).getIdPost().equals(timelinePost.getIdPost())) {
                    listTimelinePost.set(i, timelinePost);
                    adapter.notifyItemChanged(i);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returning false leaves long clicks unconsumed.
     */
    @Override
    public boolean onItemLongClickListener(int viewId, int position) {
        return false;
    }

    @Override
    public void onResponse(String json) {
        responsePrepare(json);
        // The size is taken before any removal, so the placeholder check below still sees the null
        // row if it is there.
        int listSize = listTimelinePost.size();
        try {
            JSONObject jObj = new JSONObject(json);
            String req = jObj.getString("req");
            // The loading placeholder is dropped before parsing so that a "loadmore" page is
            // appended after the real posts and not after the null. A recommend reply leaves it
            // to the timeline request that is still pending.
            if (req.equals("retrieveNew") && listSize > 0 && listTimelinePost.get(listSize - 1) == null) {
                listTimelinePost.remove(listTimelinePost.size() - 1);
                adapter.notifyItemRemoved(listTimelinePost.size());
            }
            // A reply with success false skips parsing and goes straight to the reset at the end.
            Boolean status = jObj.getBoolean("success");
            if (status) {
                if (req.equals("retrieveNew")) {
                    ArrayList<TimelinePost> listNewTimelinePost = new ArrayList<>();
                    // type is read before the loop because jObj is reused for each post inside it.
                    String type = jObj.getString("type");
                    // The posts value is read in string form and parsed again into an array.
                    JSONArray jArray = new JSONArray(jObj.getString("posts"));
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
                        // Only the value 1 counts as true; any other number gives false.
                        Boolean isCommented = jObj.getInt("isCommented") == 1 ? true : false;
                        Boolean isRecommended = jObj.getInt("isRecommended") == 1 ? true : false;
                        String latestComment = jObj.getString("latestComment");
                        double latitude = jObj.getDouble("latitude");
                        double longitude = jObj.getDouble("longitude");
                        String address = jObj.getString("address");
                        TimelinePost timelinePost = new TimelinePost(idPost, name, userPhoto, dateTime,
                                category, strContent, picContent, adminStatus, numComment, numRecommend,
                                isCommented, isRecommended, latestComment, latitude, longitude, address, false);
                        listNewTimelinePost.add(timelinePost);
                    }
                    // loadnew puts the new page in front, in reply order. For the list [A, B] and
                    // the reply [X, Y], the list becomes [X, Y, A, B], two items are inserted from
                    // 0, and the view jumps to the top.
                    if (type.equals("loadnew")) {
                        listTimelinePost.addAll(0, listNewTimelinePost);
                        adapter.notifyItemRangeInserted(0, listNewTimelinePost.size());
                        recyclerView.scrollToPosition(0);
                    } else {
                        // loadmore appends after the real posts. With 3 posts left and 2 new ones,
                        // the insertion starts at 5 - 2 = 3 and covers 2 items.
                        listTimelinePost.addAll(listNewTimelinePost);
                        adapter.notifyItemRangeInserted(listTimelinePost.size() - listNewTimelinePost.size(), listNewTimelinePost.size());
                    }
                } else if (req.equals("sendRecommendPost")) {
                    String idPost = jObj.getString("idPost");
                    boolean isRecommend = jObj.getBoolean("isRecommend");
                    int i;
                    // The first non-null entry with the reply's id is updated. If none is left,
                    // for example after a category change cleared the list, the reply is ignored.
                    for (i = 0; i < listTimelinePost.size(); i++) {
                        if (listTimelinePost.get(i) != null && listTimelinePost.get(i).getIdPost().equals(idPost)) break;
                    }
                    if (i >= listTimelinePost.size()) return;
                    // The state comes from the server's isRecommend, not from the value that was
                    // sent.
                    listTimelinePost.get(i).setIsRecommended(isRecommend);
                    adapter.notifyItemChanged(i);
                    // The refresh, paging and isRetrieving below belong to the timeline requests.
                    return;
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, then falls through so the refresh and loading
            // state are still reset.
            e.printStackTrace();
        }
        // These three steps end a timeline load: they stop the refresh spinner and let the adapter
        // and onLoadMore start another load.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        adapter.setLoaded();
        isRetrieving = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A pending load of older posts leaves its null row last, and removing it hides a loading
        // row that will get no data.
        int listSize = listTimelinePost.size();
        if (listSize > 0 && listTimelinePost.get(listSize - 1) == null) {
            listTimelinePost.remove(listTimelinePost.size() - 1);
            adapter.notifyItemRemoved(listTimelinePost.size());
        }
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // A failed load ends too, so scrolling and refresh can load again.
        adapter.setLoaded();
        isRetrieving = false;
    }

}
