/*
 * Collects a written description and one or more camera photos for the station being installed,
 * then moves on to the groups screen or straight to confirmation. The photos and the text are kept
 * on the working station held by the loader singleton. The photo grid's adapter, the text watcher
 * and the result handler all read that station's photo list. The Next button stays disabled until
 * the description is non-empty and at least one photo exists. That check runs at creation, on
 * every edit and after each capture. A capture runs from takeAPhoto to the camera app to
 * onActivityResult, and the target Uri and path are kept in fields and in the saved state between
 * those steps.
 */
package com.solderex.cleanmobile.activities.installation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.adapters.PhotoAdapter;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.lucasr.twowayview.TwoWayView;

public class StationDescriptionActivity extends InstallActivityBase {
	static final int REQUEST_TAKE_PHOTO = 1;
	private Boolean hasCameraPermission;
	/**
	 * Temp file the camera writes into; reset to null in onCreate and before each capture attempt.
	 */
	private File captureFile;
	/**
	 * The "file:"-prefixed absolute path of the latest capture target. It is copied to the
	 * station's imagePath when moving on, so it holds the last photo started here or restored from
	 * saved state, or null if there was none.
	 */
	private String mCurrentPhotoPath;
	private Button nextb;
	private TwoWayView mphotoGridView;
	private PhotoAdapter mAdapter;
	/**
	 * Content Uri from the FileProvider for the latest capture target; the camera app writes the
	 * picture there and onActivityResult stores it in a PhotoItem.
	 */
	private Uri mCurrentPhotoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_description);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		final BBSStationInfo stationInfo = CleanMobileLoader.getInstance()
				.workingStation;
		// hasGroups decides in shouldProceed whether the groups screen is shown. More than one
		// group always means yes. Otherwise it counts the single group if it isn't UNASSIGNED,
		// plus every ordered route: only UNASSIGNED and no routes gives 0, so the groups screen is
		// skipped.
		if (CleanMobileApplication.sortedGroupList.size() > 1)
			stationInfo.hasGroups = 1;
		else {
			int nRet = 0;
			for (Group curGroup : CleanMobileApplication.sortedGroupList) {
				if (!curGroup.getName().equals("UNASSIGNED")) {
					nRet++;
				}
			}
			nRet += CleanMobileApplication.sortedOrderedRouteList.size();
			if (nRet > 0)
				stationInfo.hasGroups = 1;
			else
				stationInfo.hasGroups = 0;
		}

		captureFile = null;
		// Recreated while the camera app was open: the photo's Uri and path are restored.
		if (savedInstanceState != null) {
			mCurrentPhotoUri = savedInstanceState.getParcelable("photoUri");
			mCurrentPhotoPath = savedInstanceState.getString("photoPath");
		}
		nextb = (Button) findViewById(R.id.install_scan_next_button);
		if (nextb != null) {
			// Starts disabled with the disabled colour; only the description-plus-photo checks
			// below enable it.
			nextb.setEnabled(false);
			nextb.setBackgroundColor(ContextCompat.getColor(
					nextb.getContext(), R.color.button_orange_disabled));
			nextb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showNextGroupsActivity(view);
				}
			});
		}

		mphotoGridView = findViewById(R.id.install_desc_photoGrid);
		// The grid shows the station's photosArray, so photos taken earlier for this station
		// appear again here; tapping one opens the viewer at that position.
		mAdapter = new PhotoAdapter( mphotoGridView.getContext(), R.layout.photo_grid_item, 
				stationInfo.photosArray, false );
		mphotoGridView.setAdapter( mAdapter );
		mphotoGridView.setItemMargin(0);
		mphotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				openPhotoViewer( StationDescriptionActivity.this, stationInfo.photosArray, position );
			}
		});
		// INVISIBLE rather than GONE keeps the grid's space in the layout while there are no
		// photos.
		if (stationInfo.photosArray.size() == 0)
			mphotoGridView.setVisibility(android.view.View.INVISIBLE);
		else
			mphotoGridView.setVisibility(android.view.View.VISIBLE);

		Button takeAPhotoButton = (Button)findViewById(R.id.service_add_photo_button);
		if (takeAPhotoButton != null) {
			takeAPhotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					takeAPhoto(view);
				}
			});
		}
		
		EditText editText = (EditText)findViewById(R.id.station_description_text);
		if (editText != null) {
			String entryString = editText.getText().toString();
			// Covers any text present when the view is created; the watcher below only fires on
			// later edits.
			if (entryString != null &&
					entryString.length() > 0 &&
					stationInfo.photosArray.size() > 0) {
				if (nextb != null) {
					nextb.setEnabled(true);
					nextb.setBackgroundColor( ContextCompat.getColor(
							nextb.getContext(),R.color.button_orange));
				}
			}
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					if (nextb != null) {
						// Re-evaluated on every edit, so clearing the text disables Next again
						// even when photos exist.
						if (s.length() > 0 &&
								stationInfo.photosArray.size() > 0) {
							nextb.setEnabled(true);
							nextb.setBackgroundColor( ContextCompat.getColor(
									nextb.getContext(), R.color.button_orange));
						} else {
							nextb.setEnabled(false);
							nextb.setBackgroundColor( ContextCompat.getColor(
									nextb.getContext(), R.color.button_orange_disabled));
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture target across recreation. Without it, a result that arrives after the
		// activity was rebuilt would create a PhotoItem with a null Uri.
		outState.putParcelable("photoUri", mCurrentPhotoUri);
		outState.putString("photoPath", mCurrentPhotoPath);
	}
	
	@Override
	public LinearLayout getBaseLayout() {
		return (LinearLayout)findViewById(R.id.station_description_linear_layout);
	}
    
    @Override
    public void refreshContent() {
    	// Redraws the photo grid from the current list without rebuilding the adapter.
    	mAdapter.notifyDataSetChanged();
    }   
	
	@Override
	public void takeAPhoto(View view) {
		// verifyCameraPermissions comes from the base class; when it reports false, no capture is
		// started.
		hasCameraPermission = verifyCameraPermissions();
		if(!hasCameraPermission) {
			return;
		}
		
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			captureFile  = null;
			try {
				// The prefix is the current time in milliseconds, and createTempFile adds a random
				// part before ".jpg", so repeated captures get distinct files in the app's
				// external Pictures directory.
				captureFile  = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
				// The camera app receives a content Uri through the FileProvider rather than a raw
				// path; the authority string must match the provider the app declares, or
				// getUriForFile throws.
				mCurrentPhotoUri = FileProvider.getUriForFile(this, "com.solderex.cleanmobile.provider", captureFile);
				mCurrentPhotoPath = "file:" + captureFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			} catch (IOException ex) {
				// On failure the user sees a dialog with a centred custom title and message; OK
				// only dismisses it and no capture state is kept beyond the nulled file.
				this.runOnUiThread(new Runnable() {
					public void run() {
						TextView title = new TextView(StationDescriptionActivity.this);
						title.setText(R.string.photo_error);
						title.setPadding(10, 20, 10, 10);
						title.setGravity(Gravity.CENTER);
						title.setTextSize(20);

						AlertDialog.Builder builder = new AlertDialog.Builder(StationDescriptionActivity.this);
						builder.setCustomTitle(title);
						builder.setMessage(R.string.unable_to_create_file);

						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

						AlertDialog alert = builder.create();
						// The message view exists only once the dialog is shown, which is why its
						// gravity is set after show().
						alert.show();

						((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
					}
				});
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BBSStationInfo stationInfo =  CleanMobileLoader.getInstance().workingStation;
		// Only a successful capture is recorded; a cancelled camera adds nothing to the station.
		if (requestCode == REQUEST_TAKE_PHOTO
                && resultCode == Activity.RESULT_OK) {
	    	
			// The same capture Uri is passed for both Uri arguments, and the comment starts empty;
			// showNextGroupsActivity later sets every photo's comment to the description.
			PhotoItem curPhotoItem = new PhotoItem(mCurrentPhotoUri, mCurrentPhotoUri, "");
			stationInfo.photosArray.add(curPhotoItem);
			mAdapter.notifyDataSetChanged();
			
			EditText editText = (EditText)findViewById(R.id.station_description_text);
			if (editText != null) {
				String entryString = editText.getText().toString();
				// Here Next can only become enabled, never disabled, since the photo count has
				// just grown.
				if (entryString != null &&
						entryString.length() > 0 &&
						stationInfo.photosArray.size() > 0) {
					if (nextb != null) {
						nextb.setEnabled(true);
						nextb.setBackgroundColor( ContextCompat.getColor(
								nextb.getContext(),R.color.button_orange));
					}
				}
			}

			// The first photo switches the grid from INVISIBLE to VISIBLE.
			mphotoGridView.setVisibility(android.view.View.VISIBLE);
			this.runOnUiThread(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		} 
	}

    /**
     * Creates a temp file prefixed JPEG_<timestamp>_ in the app's external Pictures directory and
     * records its "file:" path in mCurrentPhotoPath, the same form takeAPhoto uses. It returns the
     * file and lets IOException propagate.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                                   ".jpg",         /* suffix */
                                   storageDir      /* directory */
        );

       	mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }	
	
	/**
	 * Copies the description into the station and into every photo's comment. The copy is an empty
	 * string when the text field is missing. It then stores the last capture path as imagePath and
	 * calls the base class's shouldGoNext with true.
	 */
	public void showNextGroupsActivity(View view) {
		EditText editText = (EditText)findViewById(R.id.station_description_text);
		final BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
		String entryString = "";
		if (editText != null) {
			entryString = editText.getText().toString();
			stationInfo.description = entryString;
		}
		for(PhotoItem curItem : stationInfo.photosArray) {
			curItem.setPhotoComment(entryString);
		}
		stationInfo.imagePath = mCurrentPhotoPath;
		
		shouldGoNext(true);
	}

	@Override
	public void shouldProceed(String response) {
		final BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
		if (stationInfo.hasGroups == 1) {
			Intent showgroupactivityintent = new Intent(this, StationGroupsActivity.class);
			startActivity(showgroupactivityintent);
		} else {
			Intent showconfirmactivityintent = new Intent(this, ConfirmInstallationActivity.class);
			startActivity(showconfirmactivityintent);
		}		
	}
}
