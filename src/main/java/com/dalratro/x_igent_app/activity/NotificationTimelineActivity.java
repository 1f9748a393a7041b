/*
 * Shows the user's timeline notifications in a paged RecyclerView and opens the post behind a
 * tapped notification. Every server call is a StringRequestBase whose getParams builds a form map
 * with app "timeline", a request name and the saved token. Every reply comes back to onResponse,
 * which branches on the echoed "req" field. Paging state lives in listNotification, which the
 * adapter shares: a trailing null entry marks an older-page load in flight, newer items are
 * prepended and older items appended. The isRetrieving flag is set before each list fetch and
 * cleared when onResponse has handled a list reply or onErrorResponse runs, so only one list fetch
 * runs at a time.
 */
package com.dalratro.x_igent_app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.TimelineNotificationAdapter;
import com.dalratro.x_igent_app.background.AppController;
import com.dalratro.x_igent_app.background.StringRequestBase;
import com.dalratro.x_igent_app.data_class.ParcelTimelinePost;
import com.dalratro.x_igent_app.data_class.TimelineNotification;
import com.dalratro.x_igent_app.data_class.TimelinePost;
import com.dalratro.x_igent_app.interfaces.OnLoadMoreListener;
import com.dalratro.x_igent_app.interfaces.RecyclerViewListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTimelineActivity extends BaseActivity implements RecyclerViewListener, Response.Listener<String>, Response.ErrorListener {

    @Bind(R.id.tb_toolbar)
    Toolbar toolbar;
    @Bind(R.id.recycler_item)
    RecyclerView recyclerView;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    private TimelineNotificationAdapter adapter;
    /**
     * The adapter holds this same list object, so every change here must be followed by the
     * matching adapter notify call. While older items load, the list ends with a null placeholder,
     * so readers must check entries for null.
     */
    private ArrayList<TimelineNotification> listNotification;
    protected Handler handler;
    /**
     * Set when a list fetch is scheduled and cleared once its reply or error is handled; load-more
     * callbacks that arrive in between are ignored.
     */
    private boolean isRetrieving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        //Init
        handler = new Handler();
        // Created before the adapter because the adapter is given this exact list and renders from
        // it.
        listNotification = new ArrayList<>();

        //Recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimelineNotificationAdapter(this, listNotification, recyclerView, swipeRefresh);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getApplicationContext())
                .sizeResId(R.dimen.height_divider)
                .marginResId(R.dimen.margin_left_list_whitelist, R.dimen.margin_right_list_whitelist)
                .build());

        //Load more listener
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final boolean isNewData) {
                // Drops overlapping callbacks, for example a swipe refresh fired while an older
                // page is still loading.
                if (!isRetrieving) {
                    isRetrieving = true;
                    // isNewData true fetches newer items with no placeholder row; false first
                    // appends a null row for the loading indicator, then fetches older items.
                    if (isNewData) {
                        // The request is only queued after a 500 ms delay; isRetrieving is already
                        // true, so callbacks during the wait are ignored.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Volley asks for the params only when it sends the request, so
                                // the "loadnew" id is taken from the list as it is at that moment.
                                stringRequest = new StringRequestBase(getApplicationContext(), NotificationTimelineActivity.this, NotificationTimelineActivity.this) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        return getParamsRetrieveNotification(true);
                                    }
                                };
                                Log.d(getClass().getSimpleName(), "LoadNewData");
                                AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, getClass().getSimpleName());
                            }
                        }, 500); //How big to delay to load new data

                    } else {
                        // The null row is what getParamsRetrieveNotification skips with its size
                        // minus two index and what both response handlers strip off the end.
                        listNotification.add(null);
                        adapter.notifyItemInserted(listNotification.size() - 1);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stringRequest = new StringRequestBase(getApplicationContext(), NotificationTimelineActivity.this, NotificationTimelineActivity.this) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        return getParamsRetrieveNotification(false);
                                    }
                                };
                                Log.d(getClass().getSimpleName(), "LoadOldData");
                                AppController.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, getClass().getSimpleName());
                            }
                        }, 500);
                    }
                }
            }
        });

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notification_timeline;
    }

    @Override
    protected void onStart() {
        Log.d(getClass().getSimpleName(), "onStart");
        // Runs on every start, not only the first; once the list holds items, the request asks
        // only for notifications newer than the first one. It is skipped while a list fetch,
        // maybe with its null placeholder last in the list, is still running.
        if (!isRetrieving) firstLoadData();
        super.onStart();
    }

    /**
     * Get params for retrieving list notification from server
     *
     * @param isLoadNew : true if want to get new notifications, false if want to get old notifications
     * @return Object Map<String, String>
     */
    private Map<String, String> getParamsRetrieveNotification(boolean isLoadNew) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app", "timeline");
        params.put("req", "getNotification");
        params.put("token", pref.loadStringPreference("token"));

        Log.d(getClass().getSimpleName(), "SizeBefore=" + String.valueOf(listNotification.size()));

        // An empty list always asks for "loadnew" from id "0", whatever isLoadNew says, so the
        // first fetch gets the newest page.
        int listSize = listNotification.size();
        if (listSize == 0) {
            params.put("type", "loadnew");
            params.put("idNotification", "0");
            Log.d(getClass().getSimpleName(), "listIsNull");
        } else {
            if (isLoadNew) {
                params.put("type", "loadnew");
                // Index 0 holds the newest notification because new pages are prepended.
                params.put("idNotification", listNotification.get(0).getIdNotification());
            } else {
                params.put("type", "loadmore");
                // Index size minus two skips the trailing null placeholder: with 10 real items
                // plus the placeholder, size is 11 and the id comes from index 9, the oldest real
                // item. This relies on onLoadMore having appended that placeholder first.
                params.put("idNotification", listNotification.get(listSize - 2).getIdNotification());
                listSize--; /* just tricky but use for log below */
            }
            Log.d(getClass().getSimpleName(), "listIsNotNull, Id:" + listNotification.get(listSize - 1).getIdPost());
        }

        return params;
    }

    private void firstLoadData() {
        // Set directly: onStart checks isRetrieving before calling this.
        isRetrieving = true;
        stringRequest = new StringRequestBase(getApplicationContext(), this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return getParamsRetrieveNotification(true);
            }
        };
        addRequest(getClass().getSimpleName(), false);
    }

    /**
     * Asks for a single post ("retrieveNew", type "loadone") by the post id of the given row; the
     * "retrieveNew" branch of onResponse then opens the comment screen. The row is read when the
     * request is sent, not when this method is called.
     */
    private void goToPost(final int position) {
        stringRequest = new StringRequestBase(getApplicationContext(), this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app", "timeline");
                params.put("req", "retrieveNew");
                params.put("token", pref.loadStringPreference("token"));
                params.put("type", "loadone");
                params.put("idPost", listNotification.get(position).getIdPost());
                return params;
            }
        };
        addRequest(getClass().getSimpleName(), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_timeline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_delete_all) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.are_you_sure_to_delete_all_notification));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The count is taken before clear, because afterwards size is 0 and the
                    // removed range could not be reported. Only the local list is cleared; no
                    // request is sent here.
                    int notificationSize = listNotification.size();
                    listNotification.clear();
                    adapter.notifyItemRangeRemoved(0, notificationSize);
                }
            });
            builder.setNegativeButton(getString(R.string.no), null);
            alertDialog = builder.create();
            showDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClickListener(int idView, final int position) {
        // The position can point at the null loading row, hence the null check below.
        final TimelineNotification timelineNotification = listNotification.get(position);

        if (timelineNotification != null) {
            switch (idView) {
                case R.id.rl_base: {
                    // A read notification opens its post at once; an unread one first reports
                    // itself as read, and the "sendReadNotification" reply then calls goToPost.
                    if (timelineNotification.getIsRead()) {
                        goToPost(position);
                    } else {
                        stringRequest = new StringRequestBase(getApplicationContext(), this, this) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("app", "timeline");
                                params.put("req", "sendReadNotification");
                                params.put("token", pref.loadStringPreference("token"));
                                params.put("idNotification", timelineNotification.getIdNotification());
                                // This branch only runs when getIsRead is false, so the value sent
                                // is always "true".
                                params.put("isRead", String.valueOf(!timelineNotification.getIsRead()));
                                return params;
                            }
                        };
                        addRequest(getClass().getSimpleName(), false);
                    }
                    break;
                }
            }
        }

    }

    @Override
    public boolean onItemLongClickListener(int idView, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure_to_delete_this_notification));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listNotification.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        alertDialog = builder.create();
        showDialog();
        return true;
    }

    @Override
    public void onResponse(String s) {
        responsePrepare(s);

        int listSize = listNotification.size();

        try {
            JSONObject jObj = new JSONObject(s);
            String req = jObj.getString("req");

            // The placeholder is stripped before a list reply is parsed, so appended items land
            // where the spinner row was. A read or post reply leaves it to the list fetch that is
            // still running.
            if (req.equals("getNotification") && listSize > 0 && listNotification.get(listSize - 1) == null) {
                listNotification.remove(listNotification.size() - 1);
                adapter.notifyItemRemoved(listNotification.size());
            }

            // When success is false the switch is skipped, but control still reaches the shared
            // cleanup after the try block.
            if (jObj.getBoolean("success"))
                switch (req) {
                    case "getNotification": {
                        ArrayList<TimelineNotification> listNewNotification = new ArrayList<TimelineNotification>();
                        String type = jObj.getString("type");

                        JSONArray jArray = new JSONArray(jObj.getString("notification"));
                        for (int i = 0; i < jArray.length(); i++) {
                            // jObj is reused for each array element; "type" was read from the
                            // outer object before the loop.
                            jObj = jArray.getJSONObject(i);

                            String idNotification = jObj.getString("idNotification");
                            String idPost = jObj.getString("idPost");
                            String userName = jObj.getString("userName");
                            String userPhoto = jObj.getString("userPhoto");
                            long dateTime = jObj.getLong("dateTime");
                            String latestComment = jObj.getString("latestComment");
                            boolean isRead = jObj.getBoolean("isRead");

                            TimelineNotification timelineNotification = new TimelineNotification(
                                    idNotification, idPost, new String[]{userName}, userPhoto,
                                    dateTime, latestComment, isRead);

                            listNewNotification.add(timelineNotification);
                        }

                        // Tells the adapter the load finished, so scrolling to the end can trigger
                        // the next page.
                        adapter.setLoaded();
                        swipeRefresh.setRefreshing(false);
                        // "loadnew" items are newer than everything shown, so they go to the front
                        // and the view scrolls back to the top.
                        if (type.equals("loadnew")) {
                            listNotification.addAll(0, listNewNotification);
                            adapter.notifyItemRangeInserted(0, listNewNotification.size());
                            recyclerView.scrollToPosition(0);
                        } else {
                            listNotification.addAll(listNewNotification);
                            // The insertion start is the old size: 10 items plus 5 new gives size
                            // 15, so the adapter is told 5 items were inserted at 10.
                            adapter.notifyItemRangeInserted(listNotification.size() - listNewNotification.size(), listNewNotification.size());
                        }

                        break;
                    }

                    case "sendReadNotification": {
                        String idNotification = jObj.getString("idNotification");
                        boolean isRead = jObj.getBoolean("isRead");
                        int i = 0;

                        // Linear search by notification id, since the reply carries no position;
                        // the loop ends either at the match or at size, passing over a null
                        // placeholder.
                        while (i < listNotification.size() && (listNotification.get(i) == null || !listNotification.get(i).getIdNotification().equals(idNotification))) {
                            i++;
                        }

                        Log.d(getClass().getSimpleName(), "i = " + String.valueOf(i) + "; Size = " + String.valueOf(listNotification.size()));

                        if (i < listNotification.size()) {
                            listNotification.get(i).setIsRead(isRead);
                            adapter.notifyItemChanged(i);
                            // Reuses goToPost with the found index, so marking as read leads
                            // straight into the "retrieveNew" request for that post.
                            goToPost(i);
                            return;
                        }

                        return;
                    }

                    // When click on notification

                    case "retrieveNew": {
                        // Only the first element of "posts" is used; an empty array returns
                        // without opening anything.
                        JSONArray jArray = new JSONArray(jObj.getString("posts"));

                        if (jArray.length() != 0) {
                            jObj = jArray.getJSONObject(0);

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

                            TimelinePost timelinePost = new TimelinePost(idPost, name, userPhoto, dateTime, category, strContent,
                                    picContent, adminStatus, numComment, numRecommend,
                                    isCommented, isRecommended, latestComment,
                                    latitude, longitude, address, false);

                            ParcelTimelinePost parcelTimelinePost = new ParcelTimelinePost(timelinePost);

                            // The post is handed to CommentTimelineActivity as a parcel under the
                            // key "extraParcelTimelinePost".
                            Intent intent = new Intent(getApplicationContext(), CommentTimelineActivity.class);
                            intent.putExtra("extraParcelTimelinePost", parcelTimelinePost);
                            startActivity(intent);
                            return;
                        }
                        return;
                    }

                    default:
                        break;
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shared cleanup after list replies: stops the refresh spinner, marks the adapter loaded
        // and releases isRetrieving so the next load-more can run.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        adapter.setLoaded();
        isRetrieving = false;

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Removes the loading placeholder on failure too, the same way as onResponse, so a failed
        // older-page load leaves no spinner row behind.
        int listSize = listNotification.size();
        if (listSize > 0 && listNotification.get(listSize - 1) == null) {
            listNotification.remove(listNotification.size() - 1);
            adapter.notifyItemRemoved(listNotification.size());
        }

        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // A failed load ends too, so scrolling and refresh can load again.
        adapter.setLoaded();
        isRetrieving = false;
    }
}
