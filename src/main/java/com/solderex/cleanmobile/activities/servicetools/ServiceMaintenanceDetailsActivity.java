/*
 * Shows the service event or alert that the list screen put in the shared CleanMobileLoader, with
 * the station's serial number, a photo grid and an HTML description in a WebView. When an ASSIGNED
 * event is shown, the add-photo button starts the camera into a FileProvider temp file. The
 * capture's URI is kept in a field and in the saved state, so the camera's return can still find
 * the file. A successful capture is added to the working station's photo list, and the flow moves
 * on to ServiceMaintenancePhotosActivity. Going back always returns RESULT_OK to the list screen.
 */
package com.solderex.cleanmobile.activities.servicetools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.adapters.PhotoAdapter;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.PhotoItem;
import com.solderex.cleanmobile.models.PhotoList;
import com.solderex.cleanmobile.models.ServiceEvent;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class ServiceMaintenanceDetailsActivity extends InstallActivityBase
{
    /**
     * Exactly one of these two is expected to be non-null; both come from the loader in onCreate.
     */
    ServiceEvent theEvent;
    AlertItem theAlert;

    // service photos
    private TwoWayView mphotoGridView;
    
    /**
     * Built only for an event, with one entry per PhotoList in the order the event holds them; the
     * grid's click position indexes straight into it.
     */
    private ArrayList<PhotoItem> maintPhotoList;
    private PhotoAdapter mAdapter;
    
    /**
     * The content URI handed to the camera; it is read back in onActivityResult and survives
     * recreation through onSaveInstanceState.
     */
    private Uri mCurrentPhotoUri;
    private File captureFile;
    /**
     * Refreshed from verifyCameraPermissions on each takeAPhoto call.
     */
    private Boolean hasCameraPermission;

    /**
     * Request code that onActivityResult matches, together with RESULT_OK, before it handles a
     * capture.
     */
    static final int REQUEST_TAKE_PHOTO = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_service_maintenance_details);

	overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

	CleanMobileLoader theLoader = CleanMobileLoader.getInstance();
	BBSStationInfo workingStation = theLoader.workingStation;

	// The list screen sets the one it picked and nulls the other. A non-null theAlert selects the
	// alert layout below.
	theEvent = theLoader.workingServiceEvent;
	theAlert = theLoader.workingAlertItem;
	
	captureFile = null;
	if (savedInstanceState != null)
	{
	    // Restores the capture URI if the activity was recreated while the camera app was in
	    // front.
	    mCurrentPhotoUri = savedInstanceState.getParcelable("photoUri");
	}

        // get the serial number
        String serialNumber = workingStation.findComponent(0).barCode;
        // Component 0's bar code is shown as the serial number; a null bar code leaves the view's
        // layout text as it is.
        TextView serialNumberText = findViewById(R.id.service_serialnumber_text);
        if (serialNumber != null)
        {
            serialNumberText.setText(serialNumber);
        }
        
        // get the grid set up	
	mphotoGridView = (TwoWayView) findViewById(R.id.service_maintenance_photoGrid);
	// An alert has no photos, so the grid is hidden for it.
	if (theEvent != null)
        {
            maintPhotoList = new ArrayList<>();
	    List<PhotoList> eventPhotos = theEvent.getPhotoList();
	    
            for (PhotoList photoEntry : eventPhotos)
            {
		Uri photoURI = Uri.parse(photoEntry.getPhoto());
                // The same parsed URI is passed for both URI arguments of the item.
                PhotoItem newItem = new PhotoItem(photoURI, photoURI, photoEntry.getComment());
                maintPhotoList.add(newItem);
            }
	
	    // only if photos are there
	    if (eventPhotos.size() > 0)
	    {
		// The adapter is only created when there is at least one photo, so mAdapter stays null for
		// an alert or an event with no photos.
		mAdapter = new PhotoAdapter(mphotoGridView.getContext(), R.layout.photo_grid_item, maintPhotoList, false);
		mphotoGridView.setAdapter(mAdapter);
		mphotoGridView.setItemMargin(0);

		mphotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
			// see if there's a photo to view
			openPhotoViewer(ServiceMaintenanceDetailsActivity.this, maintPhotoList, position);
		    }
		});
		mphotoGridView.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		mphotoGridView.setVisibility(View.INVISIBLE);
	    }
        }
	else
	{
	    // they don't have any photos
	    mphotoGridView.setVisibility(View.INVISIBLE);
	}

       // see if we should be able to get the next step
        Button button = findViewById(R.id.service_add_photo_button);
        if (button != null)
        {
	    // Disabled first so that only the ASSIGNED-event case below turns it on; every other case
	    // also hides it.
	    button.setEnabled(false);
	    if (theAlert == null)
	    {
		String state = theEvent.getServiceState();
		if (state.equals("ASSIGNED"))
		{		
		   button.setEnabled(true);
		   button.setVisibility(View.VISIBLE);
	       }
		else
		{
		   button.setVisibility(View.INVISIBLE);
		}
	    }
	    else
	    {
		button.setVisibility(View.INVISIBLE);
	    }
	}

	// set the description
        WebView webView = (WebView) findViewById(R.id.maintenance_details_webview);
        if (webView != null)
        {
	    StringBuilder updateString = new StringBuilder();
	    // The opening heading span is left open here, and each branch below closes it.
	    String initialContent = "<html><head><style type=\"text/css\">body{font-family:'SFPro','-apple-system','HelveticaNeue';}p{font-size:14px;}span.heading{font-size:20px;padding-left: 0;}span.subtext{padding-left: 20px;}td{font-size:10px;}th{text-align: left;}th.wide{padding-right:5px;}table{border-spacing:10px;border-collapse:separate;margin-left:-10px;}</style></head><body><p><span class=\"heading\">";
	    updateString.append(initialContent);
	    if (theAlert != null)
	    {
		String categoryLabel = getApplicationContext().getString(R.string.alert_category);
		String currentAlertCategory = theAlert.getAlertCategory();

		// Any category other than URGENT or INFORMATIONAL is shown as minor.
		String severity = getApplicationContext().getString(R.string.alert_minor);
		if (currentAlertCategory.equals("URGENT"))
		{
		    severity = getApplicationContext().getString(R.string.alert_urgent);
		}
		else if (currentAlertCategory.equals("INFORMATIONAL"))
		{
		    severity = getApplicationContext().getString(R.string.alert_informational);            		
		}
		
		String alertTypeKey = theAlert.getAlertType();
		// The alert type is used as a string resource name looked up at run time; for example, a
		// type "X" resolves to R.string.X. A type without one is shown as it is.
		int resourceID = getApplicationContext().getResources().getIdentifier(alertTypeKey, "string", getApplicationContext().getPackageName());
		String alertType = resourceID != 0 ? getApplicationContext().getString(resourceID) : alertTypeKey;
		String typeLabel = getApplicationContext().getString(R.string.alert_type);
		
		updateString.append(categoryLabel);
		updateString.append("</span>");
		updateString.append("<br ");
		updateString.append("/><span class=\"subtext\">");
		updateString.append(severity);
		updateString.append("</span></p><p><span class=\"heading\">");
		updateString.append(typeLabel);
		updateString.append("</span>");
		updateString.append("<br ");
		updateString.append("/><span class=\"subtext\">");
		updateString.append(alertType);
		updateString.append("</span></p></body></html>");
	    }
	    else
	    {
		// Built on its own so it can be appended after the reason paragraph; one header row, then
		// one row per photo entry.
		StringBuilder updateTable = new StringBuilder();
	        updateTable.append("</p><table><tr><th>");	    
	        updateTable.append(getString(R.string.user_in_table));
	        updateTable.append("</th><th class=\"wide\">");
	        updateTable.append(getString(R.string.date_in_table));
	        updateTable.append("</th><th>");
	        updateTable.append(getString(R.string.notes));
	        updateTable.append("</th>");
	        updateTable.append("</tr>");
	        String reason = theEvent.getLocalizedServiceReason(this);

		List<PhotoList> photoList = theEvent.getPhotoList();
                for (PhotoList photoEntry : photoList)
                {
	    	    String user = photoEntry.getUserName();
	    	    // An empty user name shows as "Unknown" in that row.
	    	    if (user.isEmpty())
	    	    {
			// presume unknown
			user = "Unknown";
	    	    }
	    	    long millis = photoEntry.getTimestamp();
		    Date date = new Date(millis);
		    // Formats month/day/year in the device's default time zone; the result holds only
		    // digits and slashes, so it goes into the HTML without escaping.
		    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		    String dateString = sdf.format(date);
	    	    String photoDescription = photoEntry.getComment();

		    // user-entered text is escaped before going into the HTML
		    updateTable.append("<tr><td>");
		    updateTable.append(TextUtils.htmlEncode(user));
		    updateTable.append("</td><td>");
		    updateTable.append(dateString);
		    updateTable.append("</td><td>");
		    updateTable.append(photoDescription != null ? TextUtils.htmlEncode(photoDescription) : "");
		    updateTable.append("</td></tr>");
	        }
	        updateTable.append("</table>");
	        // The description label is appended after the closing table tag.
	        updateTable.append(getString(R.string.description_in_table));

		updateString.append("</span><br /><span class=\"subtext\">");
		updateString.append(reason);
		updateString.append("</span></p><p>");
		updateString.append(updateTable.toString());
		updateString.append("</p></body></html>");
	    }

	    // Taken as it is: loadData would read it URL-encoded, cut at a '#' and garbled at a '%'.
	    webView.loadDataWithBaseURL(null, updateString.toString(), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
	super.onSaveInstanceState(outState);
	// The camera app may outlive this screen; onActivityResult still needs the capture's URI.
	outState.putParcelable("photoUri", mCurrentPhotoUri);
    }

    @Override
    public void refreshContent()
    {
	// Redraws the photo grid from maintPhotoList.
	mAdapter.notifyDataSetChanged();
    }
    @Override
    public void onBackPressed()
    {
    	Intent returnIntent = new Intent();
    	// The list screen ignores both the result code and this extra; it reloads only when the
    	// row it opened was an assigned event.
    	returnIntent.putExtra("MyData", "not used");
    	setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void takeAPhoto(View view)
    {
    	// When permission is not granted yet, nothing is launched and the user has to tap again.
    	hasCameraPermission = verifyCameraPermissions();
    	if (hasCameraPermission != true)
    	{
	    return;
    	}

    	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	// Ensure that there's a camera activity to handle the intent
    	if (takePictureIntent.resolveActivity(getPackageManager()) != null)
	{
    	    // Continue only if the File was successfully created
    	    Uri photoURI = null;
    	    // Cleared so a failed creation does not leave an earlier capture's file in place.
    	    captureFile = null;
    	    try
	    {
		// create a temporary file to hold the picture
    		captureFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

		// The authority string has to match the FileProvider the app declares, or getUriForFile
		// throws.
		photoURI = FileProvider.getUriForFile(ServiceMaintenanceDetailsActivity.this, "com.solderex.cleanmobile.provider", captureFile);
		// With EXTRA_OUTPUT set, the camera writes into this URI and its result intent need not
		// carry the image, so the URI is kept here for onActivityResult.
		mCurrentPhotoUri = photoURI;
   		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
    		startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    	    }
    	    catch (IOException ex)
	    {
		// show the error on the UI thread
		runOnUiThread(new Runnable() 
		{
		    @Override
		    public void run()
		    {
			TextView msg = new TextView(ServiceMaintenanceDetailsActivity.this);

			msg.setText(R.string.photo_error);
			msg.setPadding(10, 20, 10, 10);
			msg.setGravity(Gravity.CENTER);
			msg.setTextSize(20);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ServiceMaintenanceDetailsActivity.this);
			builder.setCustomTitle(msg);
			builder.setMessage(R.string.unable_to_create_file);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int whichButton)
			    {
			    }
			});
			final AlertDialog dlg = builder.create();
			dlg.show();
			// The message view only exists once the dialog is shown, so it is centred after
			// show().
			TextView textView = (TextView) dlg.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
    		    }
		});
	    }
    	}
    }

    /**
     * Needs a non-null theEvent. It is reached from the button, which is enabled only for an
     * ASSIGNED event, and after a capture, which the button also starts.
     */
    public void showNextScanActivity(View view)
    {
	// go to the information page
	Intent photoIntent = new Intent(this, ServiceMaintenancePhotosActivity.class);
	
	CleanMobileLoader theLoader = CleanMobileLoader.getInstance();
	theLoader.workingServiceEvent = theEvent;

	// The station carries the event id along with the loader's working event into the photos
	// screen.
	theLoader.workingStation.serviceEventId = theEvent.getServiceEventId();

	startActivity(photoIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled or failed capture falls through with nothing added.
	if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK)
	{
    	    BBSStationInfo workingStation = CleanMobileLoader.getInstance().workingStation;

    	    // rotate it appropriately for the up/down/left/right position
	    try
	    {
    		getCorrectlyOrientedImageFromUri(this, mCurrentPhotoUri);
    	    }
    	    catch (IOException e)
	    {
		// A failure here is only logged, and the photo is still added below.
		e.printStackTrace();
    	    }
	    			
	    // save the photo with a no comment tag
            PhotoItem newPhotoItem = new PhotoItem(mCurrentPhotoUri, mCurrentPhotoUri, "");
            // Stored with an empty comment in the working station's shared photo list; the view
            // argument to showNextScanActivity is not used, so null is passed.
            workingStation.photosArray.add(newPhotoItem);
	    			
	    // go to the information page
	    showNextScanActivity(null);
	}
    }
}
