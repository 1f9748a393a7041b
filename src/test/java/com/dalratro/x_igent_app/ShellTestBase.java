package com.dalratro.x_igent_app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.MainActivity;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tutorial, shell, whitelist, settings and help tests. */
public abstract class ShellTestBase extends AppTestBase {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a second of frames: the drawer and the pagers move only while they are drawn. */
    static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Presses the positive button of a dialog. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** MainActivity opened as the login (or a notification with the extra) opens it. */
    static MainActivity main(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Applies a drawer item as MainActivity does once the drawer has closed. */
    static void drawerItem(MainActivity activity, int itemId) {
        activity.selectDrawerItem(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(itemId));
        idle();
    }

    static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fr_content);
    }

    /** Taps a row of the screen's list. */
    static void tapRow(MainActivity activity, int position) {
        row(activity, position).performClick();
        idle();
    }

    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.lv_item);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
