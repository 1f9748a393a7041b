/*
 * Lets the user crop, at a fixed 1:1 aspect ratio, the image file named by the launching intent's
 * data URI. On button press it overwrites that same file with the cropped bitmap, after passing it
 * through ImageUtil.setMaxDimWithBounds with 500. The activity then closes and reports through its
 * result code whether the save finished.
 */
package com.dalratro.x_igent_app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.dalratro.x_igent_app.R;
import com.dalratro.x_igent_app.util.ImageUtil;

public class CropImageActivity extends BaseActivity {

    @Bind(R.id.icv_main)
    ImageCropView icvMain;
    @Bind(R.id.bt_crop_and_save)
    Button btCropAndSave;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Cancelled is the default, so leaving with back, or a save that throws, reports
        // RESULT_CANCELED; only the end of a completed save sets RESULT_OK.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        // The intent must carry a data URI; its path is both the source read here and the
        // destination written on save.
        final Uri uri = intent.getData();
        icvMain.setImageFilePath(uri.getPath());
        icvMain.setAspectRatio(1,1);

        btCropAndSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bitmap bitmap = icvMain.getCroppedImage();
                    bitmap = ImageUtil.setMaxDimWithBounds(bitmap, 500);
                    ImageUtil.compressBitmap(bitmap,100, uri.getPath());
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the save threw, so the activity always closes after one
                // press.
                finish();
            }
        });

    }

}
