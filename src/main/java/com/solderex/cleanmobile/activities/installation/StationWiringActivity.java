/*
 * Lets the installer mark whether the station is wired centre-left or centre-right, shows the
 * matching text and picture, and then moves on to the location screen. centerLeft and centerRight
 * write the choice straight onto the loader's working station. They serve both as button handlers
 * and as the initial setup from onCreate. An unknown configuration is shown and stored as right.
 */
package com.solderex.cleanmobile.activities.installation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.net.CleanMobileLoader;

public class StationWiringActivity extends InstallActivityBase {
	static final int REQUEST_TAKE_PHOTO = 1;
	private Boolean hasCameraPermission;
	private String mCurrentPhotoPath;
	private Button nextb;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_wiring);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		final BBSStationInfo stationInfo =
				CleanMobileLoader.getInstance().workingStation;
		mImageView = (ImageView)findViewById(R.id.station_wiring_image);
		if (stationInfo != null) {
			// Right and unknown both start as right, so leaving without a tap stores right on the
			// station; any other value shows and stores left.
			if (stationInfo.wiringConfig == BBSStationInfo.station_wiring_right ||
					stationInfo.wiringConfig == BBSStationInfo.station_wiring_unknown)
				centerRight(null);
			else
				centerLeft(null);					
		}
	}
	
	@Override
	public LinearLayout getBaseLayout() {
		return (LinearLayout)findViewById(R.id.station_wiring_linear_layout);
	}

	/**
	 * Wiring needs no validation here, so this only calls the base class's shouldGoNext with true.
	 */
	public void showNextLocationActivity(View view) {	
		shouldGoNext(true);
	}

	@Override
	public void shouldProceed(String response) {
		// The wiring screen always leads to the location screen; the response argument is unused.
		Intent showlocationactivityintent = new Intent(this, InstallationLocationActivity.class);
		startActivity(showlocationactivityintent);		
	}	

	/**
	 * Takes a null view so onCreate can call it directly. It does nothing when there is no working
	 * station. Otherwise it sets the text, its green colour, the stored config and the picture
	 * together.
	 */
	public void centerLeft(View view) {
		final BBSStationInfo stationInfo =
				CleanMobileLoader.getInstance().workingStation;
		if (stationInfo == null)
			return;
		TextView wiringString = (TextView)findViewById(R.id.left_right_wiring_text);
		if (wiringString != null) {
			wiringString.setText(R.string.center_left_wiring);
			wiringString.setTextColor(ContextCompat.getColor(
					wiringString.getContext(),R.color.green));
		}
		stationInfo.wiringConfig = BBSStationInfo.station_wiring_left;
		if (mImageView != null)
			mImageView.setImageResource(R.drawable.wiring_configuration_left);
	}

	/**
	 * Mirror of centerLeft for the right-hand configuration, with the same null handling.
	 */
	public void centerRight(View view) {
		final BBSStationInfo stationInfo =
				CleanMobileLoader.getInstance().workingStation;
		if (stationInfo == null)
			return;
		TextView wiringString = (TextView)findViewById(R.id.left_right_wiring_text);
		if (wiringString != null) {
			wiringString.setText(R.string.center_right_wiring);
			wiringString.setTextColor(ContextCompat.getColor(
					wiringString.getContext(),R.color.green));
		}
		stationInfo.wiringConfig = BBSStationInfo.station_wiring_right;
		if (mImageView != null)
			mImageView.setImageResource(R.drawable.wiring_configuration_right);
	}
}
