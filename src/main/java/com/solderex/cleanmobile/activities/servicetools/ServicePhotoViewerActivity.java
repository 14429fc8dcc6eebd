/*
 * Shows one photo full-screen and lets the calling screen decide whether to delete it. The photo,
 * its comment and whether it is local arrive as Intent extras, and the screen answers only through
 * its result code. Local photos get a remove button and no comment, while other photos show their
 * comment and no remove button.
 */
package com.solderex.cleanmobile.activities.servicetools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.bumptech.glide.Glide;

public class ServicePhotoViewerActivity extends InstallActivityBase {

    /**
     * Read from the "PHOTOITEM" extra; its thumbnail URI is the image that gets displayed.
     */
    private PhotoItem thePhoto;
    private boolean isLocal;
    /**
     * Defaults to 0 when the extra is absent.
     */
    private int photoIndex;
    private String photoComment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_photo_viewer);

        // Slides this screen in from the right while the previous screen holds still.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        
        Intent intent = getIntent();
        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;

        thePhoto = intent.getParcelableExtra("PHOTOITEM");

        photoIndex = intent.getIntExtra("photoIndex", 0);
        isLocal = intent.getBooleanExtra("isLocal", false);
        photoComment = intent.getStringExtra("photoComment");

        TextView doneButton = findViewById(R.id.header_service_doneButton);
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Closing from the header reports RESULT_CANCELED, so the caller can tell it
                    // apart from a removal, which reports RESULT_OK.
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
            });
        }

        ImageView photoFullImage = (ImageView) findViewById(R.id.service_photo_viewer_image);
        if (photoFullImage != null) {
            // Glide loads the thumbnail URI asynchronously and shows the download icon until the
            // image arrives.
            Glide
                .with(photoFullImage.getContext())
                .load(thePhoto.getThumbnailUri())
                .placeholder(R.drawable.ic_cloud_download)
                .into(photoFullImage);
        }

        TextView commentText = (TextView) findViewById(R.id.service_photo_viewer_comment_text);
        Button removeButton = (Button) findViewById(R.id.service_photo_viewer_remove_button);
        // INVISIBLE rather than GONE keeps each hidden view's space, so the layout does not shift
        // between the two modes.
        if (isLocal) {
            if (commentText != null)
                commentText.setVisibility(View.INVISIBLE);
            if (removeButton != null)
                removeButton.setVisibility(View.VISIBLE);
        }
        else {
            if (commentText != null) {
                commentText.setVisibility(View.VISIBLE);
                commentText.setText(photoComment);
            }
            if (removeButton != null)
                removeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bound to the layout's remove button. RESULT_OK with an empty Intent is the whole answer, so
     * no index or photo travels back in it.
     */
    public void removePhoto(View view) {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
