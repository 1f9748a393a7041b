/*
 * Screen for writing a timeline post with a category, an optional image and the device location.
 * An image picked from the gallery is copied into one temp file, or the camera writes a photo into
 * it. That file goes through the crop screen, is shown as a preview, and is later uploaded. While
 * the screen is between onStart and onStop, a fused location client feeds onLocationChanged, which
 * keeps the best recent fix in location. Sending posts the text, the category and that location.
 * When the server reports success with a post id, the image is uploaded under that id if the temp
 * file exists, and the activity then closes.
 */
package com.dalratro.x_igent_app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.Bind;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.adapter.SpinneLightAdapter;
import com.dalratro.x_igent_app.background.asynctask.AsyncTaskUploadPhotoTimeline;
import com.dalratro.x_igent_app.background.data_loader.string_request.RequestSendTimeline;
import com.dalratro.x_igent_app.interfaces.AsyncTaskListener;
import com.dalratro.x_igent_app.util.DialogUtil;
import com.dalratro.x_igent_app.util.LocationUtil;
import com.dalratro.x_igent_app.util.StorageUtil;
import com.dalratro.x_igent_app.util.StringUtil;
import com.dalratro.x_igent_app.widget.RescaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Google API connection, Volley response, upload-task and location
 * listener, so all of those callbacks run on this activity.
 */
public class PostTimelineActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, Response.Listener<String>, Response.ErrorListener,
        AsyncTaskListener, LocationListener {

    @Bind(R.id.tb_toolbar) Toolbar toolbar;
    @Bind(R.id.sp_category) Spinner spCategory;
    @Bind(R.id.et_post) AppCompatEditText etPost;
    @Bind(R.id.ib_image) ImageButton ibImage;
    @Bind(R.id.ib_camera) ImageButton ibCamera;
    @Bind(R.id.rl_image) RelativeLayout rlImage;
    @Bind(R.id.ll_delete_image) LinearLayout llDeleteImage;
    @Bind(R.id.iv_image) RescaleImageView ivImage;

    // Latest accepted location, sent along with the post
    private Location location = null;

    /**
     * Built in onCreate and connected in onStart. It is dropped in onStop, or earlier once a fix
     * of 100 m or better is kept.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Post id returned by the server on success. The image upload is tied to it, so it stays empty
     * until onResponse sets it.
     */
    private String idPostImage;
    /**
     * A single scratch file shared by the gallery copy, the camera output, cropping and the
     * upload. It is deleted on a cancelled crop, on image removal and in onDestroy.
     */
    private File fileTemp;

    private static final String IMAGE_NAME = "postImage";

    /**
     * Request codes that tell the three activity results apart in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;
    private static final int PICK_CAMERA = 2;
    private static final int CROP_IMAGE = 3;

    /**
     * Highest speed, in metres per second, that a new fix may imply compared with the kept one. A
     * jump of 2 km in 10 s is 200 m/s and is rejected.
     */
    private static final int VELOCITY_THRESHOLD = 100;
    /**
     * Ten minutes in milliseconds: 1000 × 60 × 10 = 600000. Once the kept fix is older than this,
     * a new fix may replace it even if it is less accurate.
     */
    private static final int TIME_THRESHOLD = 1000 * 60 * 10;
    /**
     * Divisor for the accuracy margin. A worse fix still qualifies if its radius grows by no more
     * than the previous radius divided by 15.
     */
    private static final int ACCURACY_PERCENT = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idPostImage = "";
        if(toolbar != null) {
            setSupportActionBar(toolbar);

            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // The category string array must hold at least four entries, or subList throws.
        ArrayList<String> listSpinner = new ArrayList<>();
        // Only the first four categories are offered
        listSpinner.addAll(Arrays.asList(getResources().getStringArray(R.array.timeline_category_array)).subList(0, 4));
        SpinneLightAdapter adapter = new SpinneLightAdapter(getApplicationContext(), listSpinner);
        spCategory.setAdapter(adapter);

        ibImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks from the shared image store. The result comes back as a content URI, which
                // is handled under PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        ibCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureImage();
            }
        });

        llDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PostTimelineActivity.this);
                builder.setMessage(getString(R.string.are_you_sure_to_delete_this_image));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the preview and deleting the file means onResponse, which
                        // uploads only an existing file, no longer sends this image.
                        ivImage.setImageBitmap(null);
                        rlImage.setVisibility(View.GONE);
                        if (fileTemp != null && fileTemp.exists()) {
                            fileTemp.delete();
                        }
                        // A fresh file is generated so that a later pick or capture still has a
                        // target path.
                        fileTemp = StorageUtil.generateImageFile(true, "temp", IMAGE_NAME);
                }});
                builder.setNegativeButton(getString(R.string.no), null);

                alertDialog = builder.create();
                showDialog();
            }
        });

        // Building the GoogleApi client
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        // Sets the path that both the camera and the gallery copy write into.
        fileTemp = StorageUtil.generateImageFile(true, "temp", IMAGE_NAME);
    }

    @Override
    protected int getContentViewId() { return R.layout.activity_post_timeline;}

    @Override
    protected void onStart() {
        super.onStart();
        // Connect client
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Disconnecting here stops location updates while the screen is hidden. onStart
        // reconnects, and onConnected requests updates again.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight into fileTemp, which is why the PICK_CAMERA branch reads no
        // data from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTemp));
        startActivityForResult(intent, PICK_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and camera results both lead to the crop screen on fileTemp, and only an OK crop
        // result shows the image.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Resolves the content URI to a file path through the MediaStore DATA column.
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_capture_photo), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first row is read; the path column gives a local file, and the copy
                    // fails for images that are not stored on the device, or that have no row.
                    boolean hasRow = cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = hasRow ? cursor.getString(columnIndex) : "";
                    cursor.close();
                    // The image is copied into fileTemp, so cropping and the upload work on the
                    // copy rather than on the gallery file.
                    if (!StorageUtil.copyFile(picturePath, null, fileTemp.getPath(), true)) {
                        showWarningDialog(getString(R.string.image_not_found), getString(R.string.you_can_only_retrieve_image_from_device));
                    } else {
                        Intent intentCropImageIntent = new Intent(getApplicationContext(), CropImageActivity.class);
                        // The crop screen gets the same file URI. On an OK result, loadImage shows
                        // whatever fileTemp then holds.
                        intentCropImageIntent.setData(Uri.fromFile(fileTemp));
                        startActivityForResult(intentCropImageIntent, CROP_IMAGE);
                    }
                }
            }
        } else if (requestCode == PICK_CAMERA) {
            Log.d(getClass().getSimpleName(), "Masuk Intent");
            // Any result other than OK opens no crop screen and leaves the preview unchanged.
            if (resultCode == RESULT_OK) {
                Intent intentCropImageIntent = new Intent(getApplicationContext(), CropImageActivity.class);
                intentCropImageIntent.setData(Uri.fromFile(fileTemp));
                startActivityForResult(intentCropImageIntent, CROP_IMAGE);
            }
        } else if (requestCode == CROP_IMAGE){
            Logger.d("ActivityResult CropImage");
            if(resultCode == RESULT_OK){
                Logger.d("ActivityResult Result_Ok");
                loadImage(true);
            } else {
                // The copied or captured image was not confirmed, and it has replaced any earlier
                // one: it is dropped, so it is neither shown nor uploaded.
                fileTemp.delete();
                rlImage.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.change_photo_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the file case does anything. With false, or when fileTemp is missing, the preview is
     * left as it was.
     */
    private void loadImage(boolean isFromFile){
        Picasso picasso = Picasso.with(getApplicationContext());
        if(isFromFile){
            if(fileTemp != null && fileTemp.exists()){
                // Picasso cache
                picasso.invalidate(Uri.fromFile(fileTemp));
                picasso.load(Uri.fromFile(fileTemp))
                        .placeholder(R.drawable.ic_panorama_cust_grey600_48dp)
                        .error(R.drawable.ic_panorama_cust_grey600_48dp)
                        .fit()
                        .centerInside()
                        .into(ivImage);

                rlImage.setVisibility(View.VISIBLE);
                Logger.d("Image Visible");
            }else{
                Logger.d("Null File");
            }
        }
    }

    private void sendPost(){
        // Only the text is required; the image and the location are optional.
        if(StringUtil.isEmpty(etPost.getText().toString())){
            showWarningDialog(getString(R.string.post_timeline_failed), getString(R.string.please_complete_data_fields));
        } else{
            // Spinner positions start at 0, so the category sent is one-based: the first entry
            // sends 1. location is sent as it stands, which includes null before any fix.
            stringRequest = new RequestSendTimeline(getApplicationContext(), this, this)
                    .getStringRequest(etPost.getText().toString(),
                            spCategory.getSelectedItemPosition()+1, location);
            // This activity was passed as both the success and the error listener, so the outcome
            // arrives in onResponse or onErrorResponse.
            addRequest(getClass().getSimpleName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post_timeline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and send count as handled and return true. Any other item goes to the superclass.
        boolean resp = true;
        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
        } else if(id == R.id.action_send){
            sendPost();
        } else {
            resp = super.onOptionsItemSelected(item);
        }

        return resp;
    }

    @Override
    protected void onDestroy() {
        // The deletion is wrapped so that an exception cannot skip the GPS disconnect or
        // super.onDestroy.
        try {
            if (fileTemp != null && fileTemp.exists()) {
                fileTemp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        disconnectGpsServices();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location != null) {
            // The first fix is kept without any checks.
            if(this.location == null)
                this.location = location;
            else {
                // Acuracy means the radius of location
                float currentAcc = location.getAccuracy();
                float previousAcc = this.location.getAccuracy();
                float accDifferent = Math.abs(previousAcc - currentAcc);
                // Example: with a previous radius of 30 m and a new one of 31.5 m, the difference
                // of 1.5 is within 30/15 = 2, so the slightly worse fix qualifies. At 33 m it does
                // not.
                boolean withinAccuracyMargin = currentAcc > previousAcc && accDifferent <= previousAcc/ACCURACY_PERCENT;

                // Calculate distance to check velocity
                float[] results = new float[1];
                Location.distanceBetween(this.location.getLatitude(), this.location.getLongitude(),
                        location.getLatitude(), location.getLongitude(),
                        results);
                // Straight-line distance in metres between the kept fix and the new one.
                float distance = results[0];

                // Calculate velocity
                long timeDifference = (location.getTime() - this.location.getTime()) / 1000; // sec
                // Example: 500 m covered over 10 s gives 50 m/s, which is under the threshold. The
                // time difference is whole seconds, because the milliseconds are divided as longs.
                float velocity = distance / timeDifference; // m/sec


                // Accept the new location when its velocity is under the threshold and
                // 1. it is more accurate than the previous location, or
                // 2. the time difference is more than 10 minutes, or
                // 3. it is only slightly less accurate than the previous location

                if(currentAcc < previousAcc || location.getTime() - this.location.getTime() > TIME_THRESHOLD
                        || withinAccuracyMargin) {
                    // A fix that meets the accuracy or age rules is still dropped if the speed it
                    // implies exceeds 100 m/s.
                    if(velocity <= VELOCITY_THRESHOLD) {
                        this.location = location;
                        // Stop google location service when location accuracy is within 100 meters
                        if(this.location.getAccuracy() <= 100) {
                            // Once a fix within 100 m is kept, updates stop and the client
                            // disconnects, so location no longer changes until onStart reconnects.
                            disconnectGpsServices();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reset location
        location = LocationUtil.getBestLastKnownLocationProviders(googleApiClient);
        // Updates every 3 s, but no more often than every 1 s, only after 10 m of movement, with
        // high-accuracy priority.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(10);
        // This activity is the listener, so fixes arrive in onLocationChanged.
        // disconnectGpsServices removes the same listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        Log.d("GPS", "Connected");
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    private void disconnectGpsServices(){
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onResponse(String response) {
        // Base-class handling of the response runs before the body is parsed.
        responsePrepare(response);
        try {
            JSONObject jObj = new JSONObject(response);
            // A missing key throws JSONException, which is reported below with the internet error
            // message.
            Boolean success = jObj.getBoolean("success");

            if (success) {
                idPostImage = jObj.getString("idPost");
                // The upload runs only when the temp file exists. A file deleted after a cancelled
                // crop skips it, and the post finishes without an image.
                if(!StringUtil.isEmpty(fileTemp.getPath()) && fileTemp.exists()){
                    uploadImage();
                } else {
                    // This is skipped when the activity is already finishing, so no dismiss or
                    // finish call reaches a closing screen.
                    if(!DialogUtil.isActivityFinishing(weakReference)) {
                        dismissDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.post_timeline_successfull), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.err_internet), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        errorResponsePrepare(error, null);
    }

    private void uploadImage() throws Exception {
        // The task runs with the file path and then the server post id. This activity is its
        // AsyncTaskListener for the two callbacks below.
        new AsyncTaskUploadPhotoTimeline(getApplicationContext(), this).execute(fileTemp.getPath(), idPostImage);
    }

    @Override
    public void onPreExecute() {
        showWaitingDialog();
    }

    @Override
    public void onPostExecute(Object... objects) {
        // The upload results in objects are not read. The screen closes with the success message
        // whenever it is not already finishing.
        if(!DialogUtil.isActivityFinishing(weakReference)) {
            dismissDialog();
            Toast.makeText(getApplicationContext(), getString(R.string.post_timeline_successfull), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
