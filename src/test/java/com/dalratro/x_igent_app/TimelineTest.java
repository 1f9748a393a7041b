/*
 * Exercises the timeline screens under Robolectric against the running backend: the post list with
 * its category filter, recommending, paging older posts, pulling newer ones, posting with a camera
 * or gallery photo through the crop screen, comments, a push that opens a post, the notification
 * list and the user's own history. The tests read the activities' private lists and retrieving
 * flags by reflection through field, and wait with tick, which advances the main looper's clock
 * because the screens schedule delayed requests. Data set up beforehand goes through the app's own
 * request classes on AppController's queue. Two content providers take MediaStore's authority so
 * the post screen sees one known image.
 */
package com.dalratro.x_igent_app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.CommentTimelineActivity;
import com.dalratro.x_igent_app.activity.CropImageActivity;
import com.dalratro.x_igent_app.activity.HistoryTimelineActivity;
import com.dalratro.x_igent_app.activity.NotificationTimelineActivity;
import com.dalratro.x_igent_app.activity.PostTimelineActivity;
import com.dalratro.x_igent_app.activity.TimelineActivity;
import com.dalratro.x_igent_app.background.AppController;
import com.dalratro.x_igent_app.background.XigentGcmListenerService;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskInternetBase;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskUploadPhotoTimeline;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestSendComment;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestSendTimeline;
import com.dalratro.x_igent_app.data_class.ParcelTimelinePost;
import com.dalratro.x_igent_app.data_class.TimelineNotification;
import com.dalratro.x_igent_app.data_class.TimelinePost;
import com.dalratro.x_igent_app.data_class.TimelinePostComment;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The timeline, posting with a photo, comments, timeline notifications and own history. */
public class TimelineTest extends AppTestBase {

    /** Like waitFor, but lets the main looper's clock run, for the screens' delayed requests. */
    private static void tick(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall time. Each pass advances the looper's clock by 100
        // ms and sleeps 10 ms so replies from network threads can be posted and then run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * getDeclaredField looks only at the owner's exact class, not its superclasses, so the name
     * must be declared there. The unchecked cast leaves any type mismatch to show up at the
     * caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static List<TimelinePost> posts(Activity activity) throws Exception {
        return field(activity, "listTimelinePost");
    }

    /**
     * Scrolling first and then advancing the clock lets the recycler lay out the target, so a
     * holder exists for that position. Scrolling to the last row also lets the screens start
     * loading their next page.
     */
    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_item);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Posts as the logged-in user through the app's own request. */
    private void createPost(String text, int category) throws Exception {
        // A one-element array lets the lambdas store the reply. The error listener stores a
        // marker, so the wait ends whether the request succeeds or fails.
        final String[] reply = new String[1];
        AppController.getInstance(context).addToRequestQueue(new RequestSendTimeline(context,
                response -> reply[0] = response, error -> reply[0] = "error")
                .getStringRequest(text, category, null), "test");
        waitFor(() -> reply[0] != null);
    }

    private ActivityController<TimelineActivity> openTimeline() throws Exception {
        loginAs("sari@example.com", "sari123");
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class).setup();
        TimelineActivity timeline = controller.get();
        // Both a non-empty list and a cleared isRetrieving flag are required, so the returned
        // screen has no request still in flight.
        tick(() -> posts(timeline).size() > 0 && !(Boolean) field(timeline, "isRetrieving"));
        return controller;
    }

    @Test
    public void timelineShowsNewestFirstFiltersByCategoryAndTogglesRecommend() throws Exception {
        ActivityController<TimelineActivity> controller = openTimeline();
        TimelineActivity timeline = controller.get();
        List<TimelinePost> list = posts(timeline);
        // The backend starts with five posts, shown newest first, with strictly falling date
        // times.
        assertEquals(5, list.size());
        for (int i = 1; i < list.size(); i++) assertTrue(list.get(i - 1).getDateTime() > list.get(i).getDateTime());

        // Category 3 (traffic): only the seeded accident post.
        ((android.widget.Spinner) timeline.findViewById(R.id.sp_category)).setSelection(3);
        // Spinner index 3 reloads the list with matching posts only. The wait ends when one
        // remains and no request is pending.
        tick(() -> posts(timeline).size() == 1 && !(Boolean) field(timeline, "isRetrieving"));
        assertEquals(3, posts(timeline).get(0).getCategory());

        // Recommend the post, then take the recommendation back.
        row(timeline, 0).findViewById(R.id.ll_recommend).performClick();
        // The recommended flag changes only once the backend answers, so each toggle is waited
        // for.
        tick(() -> posts(timeline).get(0).getIsRecommended());
        row(timeline, 0).findViewById(R.id.ll_recommend).performClick();
        tick(() -> !posts(timeline).get(0).getIsRecommended());
    }

    @Test
    public void loadMoreAndPullToRefreshPageFromTheRightPosts() throws Exception {
        loginAs("sari@example.com", "sari123");
        // Eight new posts on top of the five seeded ones make thirteen, so the first page holds
        // ten and the next older page the remaining three.
        for (int i = 1; i <= 8; i++) createPost("Post " + i, 1);
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class).setup();
        TimelineActivity timeline = controller.get();
        tick(() -> posts(timeline).size() == 10 && !(Boolean) field(timeline, "isRetrieving"));

        // Scrolling to the end asks for the posts older than the last real one.
        row(timeline, 9);
        // Three older posts arrive. Strictly falling ids show that no post is repeated or out of
        // order across the page boundary.
        tick(() -> posts(timeline).size() == 13 && !(Boolean) field(timeline, "isRetrieving"));
        List<TimelinePost> list = posts(timeline);
        for (int i = 1; i < list.size(); i++)
            assertTrue(Integer.parseInt(list.get(i - 1).getIdPost()) > Integer.parseInt(list.get(i).getIdPost()));

        // Pull-to-refresh asks for the posts newer than the first one.
        createPost("Newest", 2);
        // The listener is taken from SwipeRefreshLayout's private mListener and called directly,
        // the same call a pull gesture makes.
        SwipeRefreshLayout.OnRefreshListener refresh = field(timeline.findViewById(R.id.swipe_refresh), "mListener");
        refresh.onRefresh();
        tick(() -> posts(timeline).size() == 14 && !(Boolean) field(timeline, "isRetrieving"));
        // Only the one newer post is added, on top, for fourteen in all.
        assertEquals("Newest", posts(timeline).get(0).getStrContent());
    }

    /** Restarts the screen while a load is pending, gives a failed request time to come back, then lets the load end. */
    private static void restartAndSettle(ActivityController<?> controller, RecyclerView.Adapter adapter) throws Exception {
        // A full stop and restart while a page is still loading. The sleep gives a failing request
        // time to call back before idle runs what was posted.
        controller.pause().stop().restart().resume();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Done once the adapter's private loading flag is false.
        tick(() -> !(Boolean) field(adapter, "loading"));
    }

    /**
     * Checks the size and strictly falling ids together, so neither a duplicate nor a leftover
     * null loading row can pass.
     */
    private static void assertDistinctPosts(List<TimelinePost> list, int size) {
        assertEquals(size, list.size());
        for (int i = 1; i < size; i++)
            assertTrue(Integer.parseInt(list.get(i - 1).getIdPost()) > Integer.parseInt(list.get(i).getIdPost()));
    }

    @Test
    public void aPendingOlderPageKeepsItsLoadingRowThroughOtherRepliesAndRestarts() throws Exception {
        ActivityController<TimelineActivity> controller = openTimeline();
        TimelineActivity timeline = controller.get();
        List<TimelinePost> list = posts(timeline);
        RecyclerView recycler = timeline.findViewById(R.id.recycler_item);
        // Opening the comments of row 1 is recorded as a start for result, which is answered later
        // with an edited post.
        row(timeline, 1).findViewById(R.id.ll_comment).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(timeline).getNextStartedActivityForResult();

        // The recommend reply comes while the user scrolls to the end: it leaves the older page's
        // loading row and flag.
        row(timeline, 0).findViewById(R.id.ll_recommend).performClick();
        // The short sleep lets the recommend request get underway before the scroll asks for the
        // older page.
        Thread.sleep(300);
        // Scrolling far past the end adds the null loading row after the five posts, at index 5.
        recycler.scrollBy(0, 10000);
        assertEquals(null, list.get(5));
        waitFor(() -> list.get(0).getIsRecommended());
        // After the recommend reply has landed, the loading row is still last and the screen still
        // reports that it is retrieving.
        assertEquals(null, list.get(5));
        assertTrue((Boolean) field(timeline, "isRetrieving"));

        // Back from the comment screen, and then a restart, with the loading row still last.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // The post is written to a Parcel and read back, so the result carries a separate object,
        // as a result from another screen would.
        new ParcelTimelinePost(list.get(1)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TimelinePost edited = ParcelTimelinePost.CREATOR.createFromParcel(parcel).getTimelinePost();
        edited.setNumComment(2);
        // The returned post replaces the one at index 1, which now has two comments.
        shadowOf(timeline).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putExtra("extraParcelTimelinePost", new ParcelTimelinePost(edited)));
        assertEquals(2, list.get(1).getNumComment());
        // The older page adds no posts, so after the restart the list settles back to the five
        // distinct posts without the loading row.
        restartAndSettle(controller, recycler.getAdapter());
        assertDistinctPosts(list, 5);
    }

    /** The device's media store as far as the post screen uses it: one image, scanned or picked, and its path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The single uri this provider hands out for its image. takePhoto checks that the camera
         * was given this uri.
         */
        static final Uri IMAGE = Uri.parse("content://media/external/images/media/1");
        /**
         * Static so that the test and the provider instance Robolectric creates share the file
         * path.
         */
        static String path;

        /** A file scan (the camera intent's output): the file becomes the store's image. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is kept as the image's file path, so later queries return it.
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, IMAGE);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row whose DATA column is the kept path, whatever uri or
            // selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Stands in for the camera: writes a landscape photo to the store's image the app asked for. */
    private static void takePhoto(Uri output) throws Exception {
        // Fails unless the app asked the camera to write to the provider's image uri.
        assertEquals(MediaProvider.IMAGE, output);
        // An 800 by 600 image, wider than it is high. The crop later has to produce a square 500
        // by 500 file from it.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // Written to the path the provider returns from its query, which is where the app reads
        // the image from.
        FileOutputStream out = new FileOutputStream(MediaProvider.path);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void postWithCameraPhotoIsCroppedUploadedAndShownWithLocation() throws Exception {
        ActivityController<TimelineActivity> controller = openTimeline();
        TimelineActivity timeline = controller.get();
        // A current GPS fix with a set accuracy. The new post is expected to carry its latitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2);
        fix.setLongitude(106.8);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Registers the provider under MediaStore's authority before the post screen first uses
        // the store.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        timeline.findViewById(R.id.fab_post).performClick();
        PostTimelineActivity post = Robolectric.buildActivity(PostTimelineActivity.class,
                shadowOf(timeline).getNextStartedActivity()).setup().get();
        ShadowActivity shadowPost = shadowOf(post);
        // Sending with no text is refused with a dialog, which is dismissed before the real
        // attempt.
        shadowPost.clickMenuItem(R.id.action_send);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) post.findViewById(R.id.et_post)).setText("Tree down on the road");
        post.findViewById(R.id.ib_camera).performClick();
        Intent camera = shadowPost.getNextStartedActivityForResult().intent;
        // The camera intent's EXTRA_OUTPUT must be the provider's image. The photo is written
        // there before the OK result is delivered.
        takePhoto((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowPost.receiveResult(camera, Activity.RESULT_OK, null);

        // An OK camera result makes the post screen start the crop screen next, with the image
        // file as its data.
        Intent crop = shadowPost.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.bt_crop_and_save).performClick();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(crop.getData().getPath(), size);
        // The cropped file is decoded for its bounds only, and it measures 500 by 500 from the 800
        // by 600 source.
        assertEquals(500, size.outWidth);
        assertEquals(500, size.outHeight);
        // The crop screen's own result code is handed back, after which the image preview is
        // visible.
        shadowPost.receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        assertEquals(View.VISIBLE, post.findViewById(R.id.rl_image).getVisibility());

        shadowPost.clickMenuItem(R.id.action_send);
        // Sending uploads the post and its photo, then finishes the screen. The toast confirms
        // success.
        waitFor(post::isFinishing);
        assertEquals(context.getString(R.string.post_timeline_successfull), ShadowToast.getTextOfLatestToast());

        // Back on the timeline the new post is on top, with the uploaded photo's URL and the fix.
        controller.pause().stop().restart().resume();
        // Coming back to the screen reloads it, now with six posts.
        tick(() -> posts(timeline).size() == 6 && !(Boolean) field(timeline, "isRetrieving"));
        TimelinePost newest = posts(timeline).get(0);
        assertEquals("Tree down on the road", newest.getStrContent());
        assertEquals(1, newest.getCategory());
        assertEquals(-6.2, newest.getLatitude(), 1e-9);
        // The photo url ends with the post's own id, tying the uploaded file to this post.
        assertTrue(newest.getPicContent().endsWith("/images/" + newest.getIdPost() + ".jpg"));
        ImageView photo = row(timeline, 0).findViewById(R.id.iv_content);
        // Waiting for a bitmap wider than 100 pixels means the check passes on the downloaded
        // photo, not on any smaller drawable shown earlier.
        tick(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 100);
    }

    /**
     * A list view that is not present counts as zero comments.
     */
    private static int comments(CommentTimelineActivity activity) {
        ListView list = activity.findViewById(R.id.lv_comment);
        return list == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void commentGoesOnTopAndTheTimelineShowsTheNewCount() throws Exception {
        ActivityController<TimelineActivity> controller = openTimeline();
        TimelineActivity timeline = controller.get();
        // The second seeded post starts with one comment.
        assertEquals(1, posts(timeline).get(1).getNumComment());
        row(timeline, 1).findViewById(R.id.ll_comment).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(timeline).getNextStartedActivityForResult();
        CommentTimelineActivity comment = Robolectric.buildActivity(CommentTimelineActivity.class, opened.intent).setup().get();
        tick(() -> comments(comment) == 1);

        // Sending an empty comment shows a dialog and adds nothing, as the unchanged count below
        // shows.
        comment.findViewById(R.id.ib_send).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, comments(comment));

        ((TextView) comment.findViewById(R.id.et_comment)).setText("Water is going down now");
        comment.findViewById(R.id.ib_send).performClick();
        // The new comment goes first in the list, and the count text on the comment screen starts
        // with 2.
        tick(() -> comments(comment) == 2);
        ListView list = comment.findViewById(R.id.lv_comment);
        assertEquals("Water is going down now", ((TimelinePostComment) list.getAdapter().getItem(0)).getComment());
        assertTrue(text(comment, R.id.tv_comment).startsWith("2 "));

        // Back sets the result carrying the updated post. The test hands it to the timeline, as
        // finishing the screen would.
        comment.onBackPressed();
        shadowOf(timeline).receiveResult(opened.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        // The timeline updates both its data and the visible row's counter.
        assertEquals(2, posts(timeline).get(1).getNumComment());
        assertTrue(((TextView) row(timeline, 1).findViewById(R.id.tv_comment)).getText().toString().startsWith("2 "));
    }

    @Test
    public void timelinePushOpensThePostByItsIdWithItsComments() throws Exception {
        loginAs("sari@example.com", "sari123");
        // A push bundle for a comment on post 1. onMessageReceived turns it into a system
        // notification.
        Bundle push = new Bundle();
        push.putString("app", "timeline");
        push.putString("req", "notification");
        push.putString("type", "comment");
        push.putString("idPost", "1");
        push.putString("userName", "Andi Wijaya");
        Robolectric.buildService(XigentGcmListenerService.class).create().get().onMessageReceived("gcm", push);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent holds an intent stack. The last intent is the screen
        // that opens, here the comment screen.
        Intent[] stack = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        CommentTimelineActivity comment = Robolectric.buildActivity(CommentTimelineActivity.class, open).setup().get();
        // The screen loads the post by its id, then shows its one comment and its text.
        tick(() -> comments(comment) == 1);
        assertTrue(text(comment, R.id.tv_content).startsWith("Two motorbikes collided"));
    }

    /** Budi comments 11 times on Sari's first post: with the seeded one Sari has 12 notifications. */
    private void sariWithTwelveNotifications() throws Exception {
        // A second account writes the comments, so each one makes a notification for the post's
        // owner.
        loginAs("budi@example.com", "budi123");
        for (int i = 1; i <= 11; i++) {
            final String[] reply = new String[1];
            AppController.getInstance(context).addToRequestQueue(new RequestSendComment(context,
                    response -> reply[0] = response, error -> reply[0] = "error")
                    .getStringRequest("1", "Comment " + i), "test");
            // Each comment waits for its reply, so the notifications are created one after another
            // in order.
            waitFor(() -> reply[0] != null);
        }
        // Logging back in as the owner makes the screens that follow load the owner's
        // notifications.
        loginAs("sari@example.com", "sari123");
    }

    @Test
    public void notificationsPageAndATapMarksReadAndOpensThePost() throws Exception {
        sariWithTwelveNotifications();
        NotificationTimelineActivity activity = Robolectric.buildActivity(NotificationTimelineActivity.class).setup().get();
        List<TimelineNotification> list = field(activity, "listNotification");
        // The first page holds ten of the twelve notifications.
        tick(() -> list.size() == 10);
        row(activity, 9);
        // Reaching row 9 loads the older page with the last two. The oldest has the text checked
        // next.
        tick(() -> list.size() == 12 && list.get(11) != null && !(Boolean) field(activity, "isRetrieving"));
        assertEquals("Thanks, I will take another road.", list.get(11).getStrContent());

        // Tapping an unread notification marks it read and then opens its post, whose comment
        // count is 12: the 1 seeded comment plus the 11 new ones.
        assertFalse(list.get(0).getIsRead());
        row(activity, 0).performClick();
        // The post opens only after the read request returns, so the test waits for a started
        // activity.
        tick(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(list.get(0).getIsRead());
        ParcelTimelinePost opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("extraParcelTimelinePost");
        assertEquals("1", opened.getTimelinePost().getIdPost());
        assertEquals(12, opened.getTimelinePost().getNumComment());
    }

    @Test
    public void notificationsKeepPagingAfterADeleteAndThroughAReadReplyAndARestart() throws Exception {
        sariWithTwelveNotifications();
        ActivityController<NotificationTimelineActivity> controller = Robolectric.buildActivity(NotificationTimelineActivity.class).setup();
        NotificationTimelineActivity activity = controller.get();
        List<TimelineNotification> list = field(activity, "listNotification");
        RecyclerView recycler = activity.findViewById(R.id.recycler_item);
        tick(() -> list.size() == 10 && !(Boolean) field(activity, "isRetrieving"));
        // A long click asks to delete the row. Confirming removes it at once, leaving nine.
        row(activity, 0).performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, list.size());

        // After the delete, the end of the list still loads the older page. The read reply of a
        // tapped row that comes meanwhile leaves that page's loading row and flag, and a restart
        // waits for it.
        row(activity, 0).performClick();
        // The sleep lets the tap's read request get underway before the scroll asks for the older
        // page.
        Thread.sleep(300);
        recycler.scrollBy(0, 10000);
        // The null at index 9 is the loading row behind the nine remaining notifications.
        assertEquals(null, list.get(9));
        waitFor(() -> list.get(0).getIsRead());
        assertEquals(null, list.get(9));
        assertTrue((Boolean) field(activity, "isRetrieving"));
        restartAndSettle(controller, recycler.getAdapter());
        // The older page brings the last two, eleven in all (twelve minus the deleted one).
        // Strictly falling ids show the delete caused no repeat or gap in order.
        assertEquals(11, list.size());
        for (int i = 1; i < list.size(); i++)
            assertTrue(Integer.parseInt(list.get(i - 1).getIdNotification()) > Integer.parseInt(list.get(i).getIdNotification()));
    }

    @Test
    public void historyListsOnlyTheUsersOwnPosts() throws Exception {
        loginAs("sari@example.com", "sari123");
        HistoryTimelineActivity history = Robolectric.buildActivity(HistoryTimelineActivity.class).setup().get();
        // Two of the five seeded posts belong to this account.
        tick(() -> posts(history).size() == 2 && !(Boolean) field(history, "isRetrieving"));
        // Every post in the history carries the logged-in account's display name.
        for (TimelinePost post : posts(history)) assertEquals("Sari Lestari", post.getName());
        assertTrue(posts(history).get(0).getDateTime() > posts(history).get(1).getDateTime());
    }

    @Test
    public void historyRestartWaitsForThePendingOlderPage() throws Exception {
        loginAs("sari@example.com", "sari123");
        ActivityController<HistoryTimelineActivity> controller = Robolectric.buildActivity(HistoryTimelineActivity.class).setup();
        HistoryTimelineActivity history = controller.get();
        List<TimelinePost> list = posts(history);
        // Both posts fit on the screen, so the older page starts loading at once.
        waitFor(() -> list.size() == 3 && list.get(2) == null);
        restartAndSettle(controller, ((RecyclerView) history.findViewById(R.id.recycler_item)).getAdapter());
        // The older page is empty, so after the restart the loading row is gone and the two posts
        // remain.
        assertDistinctPosts(list, 2);
    }

    @Test
    public void uploadReportsTheBackendsFailureAnswer() throws Exception {
        loginAs("sari@example.com", "sari123");
        // A small JPEG in the cache directory is enough to upload.
        File image = new File(context.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The listener keeps the array the task passes to onPostExecute, so the wait ends when the
        // task completes.
        final Object[][] result = new Object[1][];
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object... objects) {
                result[0] = objects;
            }
        };
        // No post 999 on the backend: it answers success false with its message.
        new AsyncTaskUploadPhotoTimeline(context, listener).execute(image.getPath(), "999");
        waitFor(() -> result[0] != null);
        // The first result element is the task's status code and the second is the backend's
        // message text.
        assertEquals(AsyncTaskInternetBase.RESULT_NOT_SUCCESS, result[0][0]);
        assertEquals("No Data Found", result[0][1]);
    }

    @Test
    public void galleryPhotoIsCopiedForCropAndCanBeRemovedBeforeSending() throws Exception {
        loginAs("sari@example.com", "sari123");
        // For the gallery path the image file is written first, and the provider's single row
        // points at it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File original = new File(context.getCacheDir(), "gallery.jpg");
        MediaProvider.path = original.getPath();
        takePhoto(MediaProvider.IMAGE);
        PostTimelineActivity post = Robolectric.buildActivity(PostTimelineActivity.class).setup().get();
        ShadowActivity shadowPost = shadowOf(post);

        post.findViewById(R.id.ib_image).performClick();
        Intent pick = shadowPost.getNextStartedActivityForResult().intent;
        // The image button starts a pick intent, which is answered with the provider's uri.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowPost.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaProvider.IMAGE));
        Intent crop = shadowPost.getNextStartedActivityForResult().intent;
        // The crop screen works on a copy with the same byte length as the picked file, and the
        // original still exists after the crop.
        File copy = new File(crop.getData().getPath());
        assertEquals(original.length(), copy.length());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.bt_crop_and_save).performClick();
        shadowPost.receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        assertTrue(original.exists());

        // Removing the image asks for confirmation. Once confirmed, the preview hides and the copy
        // is deleted.
        post.findViewById(R.id.ll_delete_image).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, post.findViewById(R.id.rl_image).getVisibility());
        assertFalse(copy.exists());

        ((TextView) post.findViewById(R.id.et_post)).setText("Found a set of keys");
        ((android.widget.Spinner) post.findViewById(R.id.sp_category)).setSelection(1);
        // Spinner index 1 gives the post category 2, as the history check below shows.
        shadowPost.clickMenuItem(R.id.action_send);
        waitFor(post::isFinishing);
        HistoryTimelineActivity history = Robolectric.buildActivity(HistoryTimelineActivity.class).setup().get();
        tick(() -> posts(history).size() == 3);
        assertEquals("Found a set of keys", posts(history).get(0).getStrContent());
        assertEquals(2, posts(history).get(0).getCategory());
        // An empty picture field shows that the post was sent without a photo.
        assertEquals("", posts(history).get(0).getPicContent());
    }

    /** A media store whose query finds no row for the picked image. */
    public static class EmptyMediaProvider extends MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with the DATA column but no rows, so the picked image resolves to no file.
            return new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        }
    }

    @Test
    public void aCancelledCropSendsNoImageAndAPickWithoutARowIsRefused() throws Exception {
        loginAs("sari@example.com", "sari123");
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.path = new File(context.getCacheDir(), "gallery.jpg").getPath();
        takePhoto(MediaProvider.IMAGE);
        PostTimelineActivity post = Robolectric.buildActivity(PostTimelineActivity.class).setup().get();
        ShadowActivity shadowPost = shadowOf(post);
        post.findViewById(R.id.ib_image).performClick();
        Intent pick = shadowPost.getNextStartedActivityForResult().intent;
        shadowPost.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaProvider.IMAGE));
        Intent crop = shadowPost.getNextStartedActivityForResult().intent;
        // A cancelled crop leaves no image attached, so the post goes out with an empty picture
        // field.
        shadowPost.receiveResult(crop, Activity.RESULT_CANCELED, null);
        ((TextView) post.findViewById(R.id.et_post)).setText("Found a set of keys");
        shadowPost.clickMenuItem(R.id.action_send);
        waitFor(post::isFinishing);
        HistoryTimelineActivity history = Robolectric.buildActivity(HistoryTimelineActivity.class).setup().get();
        tick(() -> posts(history).size() == 3);
        assertEquals("", posts(history).get(0).getPicContent());

        // With this provider registered, the next pick's query finds no row, and the post screen
        // shows a dialog instead of starting a crop.
        Robolectric.setupContentProvider(EmptyMediaProvider.class, MediaStore.AUTHORITY);
        PostTimelineActivity second = Robolectric.buildActivity(PostTimelineActivity.class).setup().get();
        second.findViewById(R.id.ib_image).performClick();
        pick = shadowOf(second).getNextStartedActivityForResult().intent;
        shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaProvider.IMAGE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRecycledPostRowWithoutAUserPhotoShowsNoOtherUsersPhoto() throws Exception {
        loginAs("sari@example.com", "sari123");
        // The adapter is built by hand around two rows that differ only in the user photo: the
        // first has a file uri, the second an empty string.
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        File file = new File(context.getCacheDir(), "user.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        java.util.ArrayList<TimelinePost> rows = new java.util.ArrayList<>();
        // Ids come from the list size plus one and names from the size, giving ids 1 and 2 and
        // names User 0 and User 1.
        for (String photo : new String[]{Uri.fromFile(file).toString(), ""})
            rows.add(new TimelinePost(String.valueOf(rows.size() + 1), "User " + rows.size(), photo, 1000L, 1,
                    "Text", "", 0, 0, 0, false, false, "", 0, 0, "", false));
        RecyclerView recycler = timeline.findViewById(R.id.recycler_item);
        com.dalratro.x_igent_app.adapter.TimelinePostAdapter adapter = new com.dalratro.x_igent_app.adapter.TimelinePostAdapter(
                timeline, null, 480, rows, new RecyclerView(timeline), null);
        // One holder is created and bound twice, as happens when a row scrolls out and is reused
        // for another post.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 1);
        ImageView photo = holder.itemView.findViewById(R.id.ci_photo_user);
        adapter.bindViewHolder(holder, 0);
        // Waits for the 300 pixel photo from the first binding.
        tick(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 300);
        adapter.bindViewHolder(holder, 1);
        // After rebinding to the row without a photo, half a second of loader time must not bring
        // the previous 300 pixel image back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 300);
    }

    @Test
    public void afterAFailedOlderPagePullToRefreshStillLoads() throws Exception {
        ActivityController<TimelineActivity> controller = openTimeline();
        TimelineActivity timeline = controller.get();
        // With the backend stopped, the scroll's older-page request fails. The list must return to
        // its five posts and clear the retrieving flag.
        backend.stop();
        ((RecyclerView) timeline.findViewById(R.id.recycler_item)).scrollBy(0, 10000);
        tick(() -> posts(timeline).size() == 5 && !(Boolean) field(timeline, "isRetrieving"));
        // The backend is started again on the same port, and the test logs in again before
        // creating the newer post.
        backend = BackendServer.start(BackendServer.PORT);
        loginAs("sari@example.com", "sari123");
        createPost("Newest", 2);
        SwipeRefreshLayout.OnRefreshListener refresh = field(timeline.findViewById(R.id.swipe_refresh), "mListener");
        // A pull after the failed page still loads the newer post, making six with it on top.
        refresh.onRefresh();
        tick(() -> posts(timeline).size() == 6 && !(Boolean) field(timeline, "isRetrieving"));
        assertEquals("Newest", posts(timeline).get(0).getStrContent());
    }
}
