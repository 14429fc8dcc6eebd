/*
 * Builds a title-less settings dialog that shows the app version and up to three action lists, and
 * forwards each chosen action to the hosting context, which must implement SettingsDelegate
 * because every delegate call casts context to it. The constructor inflates the layout and fills
 * the version label once. onStart runs on each show and attaches click listeners and adapters to
 * the account list, the view-settings list, the mode list and the done button. currentDisplayMode
 * is read only in onStart, so it must be set before show() to decide whether the mode list appears
 * and which exit label it carries.
 */
package com.solderex.cleanmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.adapters.SettingsAdapter;
import com.solderex.cleanmobile.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This dialog shows the user the options for logging out and switching account.
 */
public class SettingsDialog extends Dialog {
	
	private final static String LOG_TAG  = SettingsDialog.class.getCanonicalName();

  /**
   * Kept so the click handlers can cast it to SettingsDelegate and open the default-view dialog on
   * the same context; Dialog's getContext() may be a theme wrapper rather than this object, so it
   * is not used for those casts.
   */
  protected Context context = null;
  
  /**
   * Only INSTALL and SERVICE change the layout, by showing the mode list in onStart; DASHBOARD,
   * FULL_ALERT and any other value hide it.
   */
  public static final int SETTINGS_MODE_DASHBOARD = 0;
  public static final int SETTINGS_MODE_FULL_ALERT = 1;
  public static final int SETTINGS_MODE_INSTALL = 2;
  public static final int SETTINGS_MODE_SERVICE = 3;
  
  /**
   * Public so the caller can pick the mode between construction and show(); it defaults to
   * dashboard, which hides the mode list.
   */
  public int currentDisplayMode = SETTINGS_MODE_DASHBOARD;
  
  private BBSStationInfo inStation;
  
  public SettingsDialog(Context context) {
    super(context);
    this.context = context;

	  // Window features must be requested before content is added, so this has to stay ahead of
	  // setContentView or Android throws.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.settings_new);
    
    // Create a long version message based on version code and version name
    String versionMessage = context.getString(R.string.version_unknown);
    try {
    	PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    	long versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
      // The message is the version prefix string followed by versionName and the long version
      // code, e.g. versionName "1.4" with code 12 ends in "1.4 (12)"; any exception keeps the
      // version_unknown text.
      versionMessage = context.getString(R.string.version) + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " (" + versionCode + ")";
    } catch (Exception exception) {
      // do nothing; version code/name will remain unknown in event of Exception
    }
    
    // Unlike the lists in onStart this lookup is not null-checked, so the settings_new layout must
    // contain settings_versionLabel.
    TextView versionTextView = (TextView) findViewById(R.id.settings_versionLabel);
    versionTextView.setText(versionMessage);
  }
  
  /**
   * This onStart creates the list of items that will be displayed in the
   * settings page, and attaches the click behavior to a ListView
   * also attaches click behavior to the done button. 
   */
  @Override
  protected void onStart() {
    super.onStart();
    
    // Each list is null-checked, so a layout without that list simply skips its setup.
    ListView listView = (ListView) findViewById(R.id.settings_account_action_list);
    if(listView != null) {
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	        switch(position) {
	          case 0 : {
	            // Logging out clears the in-memory selection and the saved "selectedAccount"
	            // preference before telling the delegate, so no account is restored afterwards.
	            CleanMobileApplication.selectedAccountIndex = -1;
	            SharedPreferences selectedAccountPreferences = getContext().getSharedPreferences("cleanmobile", Context.MODE_PRIVATE);
	            SharedPreferences.Editor editor = selectedAccountPreferences.edit();
	            editor.remove("selectedAccount");
	            // commit writes synchronously, so the preference is already removed when logout
	            // runs.
	            editor.commit();
		          ((SettingsDelegate) context).logout();
		          dismiss(); 
	            break;
	          }
	          case 1 : {
	            // With zero or one account the click does nothing and the dialog stays open.
	            if (CleanMobileApplication.accountList.size() > 1) {
		            ((SettingsDelegate) context).showAccountsDialog();
		            dismiss();
	            }
		          break;
	          }
	          default :
	            break;
	        }
	      }
	    });
	    // Entry order must match the switch above: index 0 is log out, index 1 is switch account.
	    String[] accountActions = {	        listView.getContext().getString(R.string.log_out),
	    		                          listView.getContext().getString(R.string.switch_account)						
	    };
	
	    ArrayList<String> list = new ArrayList<String>(Arrays.asList(accountActions));
	    listView.setAdapter(new SettingsAdapter(getContext(), list));
    }
    
    ListView settingsListView = (ListView) findViewById(R.id.settings_fullness_action_list);
    if(settingsListView != null) {
    	settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	        switch(position) {
	          case 0 : {
	        	  // Opens the default-view dialog full-screen with a transparent background on top
	        	  // of this one, without dismissing this dialog.
	        	  SettingsDefaultViewDialog dialog = new SettingsDefaultViewDialog(SettingsDialog.this.context);
	        	  dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	        	  dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
	        	  dialog.show(); 
	            break;
	          }
	          default :
	            break;
	        }
	      }
	    });
    
	    // Only one entry exists, so position 0 is the only handled click.
	    String[] settingsActions = {	        settingsListView.getContext().getString(R.string.default_view)						
	    };

	    ArrayList<String> settingsactionList = new ArrayList<String>(Arrays.asList(settingsActions));
	    settingsListView.setAdapter(new SettingsAdapter(getContext(), settingsactionList));
    }
    
    ListView modeListView = (ListView) findViewById(R.id.settings_mode_action_list);
    // Install and service modes share this branch; both entries call exitInstall, and only the
    // label differs.
    if ((currentDisplayMode == SettingsDialog.SETTINGS_MODE_INSTALL) || (currentDisplayMode == SettingsDialog.SETTINGS_MODE_SERVICE)) {
	    // Shown again, as an earlier show in another mode may have hidden them.
	    findViewById(R.id.settings_mode_text).setVisibility(View.VISIBLE);
	    if(modeListView != null) {
	    	modeListView.setVisibility(View.VISIBLE);
	    	modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		        switch(position) {
		          case 0 : {
		        	  // This dialog is dismissed first, then the delegate leaves the mode.
		        	  SettingsDialog.this.dismiss();
		        	  ((SettingsDelegate) SettingsDialog.this.context).exitInstall();
		            break;
		          }
		          default :
		            break;
		        }
		      }
		    });
	    
		    String[] modeActions;
		    if (currentDisplayMode == SettingsDialog.SETTINGS_MODE_INSTALL) {
		        modeActions = new String[] {modeListView.getContext().getString(R.string.exit_install_mode)};	    	
		    } else {
		        modeActions = new String[] {modeListView.getContext().getString(R.string.exit_service_mode)};	    	
		    }
		
		    ArrayList<String> modeActionList = new ArrayList<String>(Arrays.asList(modeActions));
		    modeListView.setAdapter(new SettingsAdapter(getContext(), modeActionList));
	    }
    } else {
    	// Every other mode hides the heading and the list, and a view missing from the layout is
    	// skipped.
    	TextView modeTextView = (TextView) findViewById(R.id.settings_mode_text);
    	if(modeTextView != null) {
    		modeTextView.setVisibility(View.GONE);
    	}
    	if(modeListView != null) {
    		modeListView.setVisibility(View.GONE);
    	}
    }
    
    // The done button only dismisses; it sends nothing to the delegate.
    ImageView doneButton = (ImageView) findViewById(R.id.header_layout_doneButton);
    if(doneButton != null) {
	    doneButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {  
	        dismiss();
	      }
	    });
    }
  }

  public void setInstallObject(BBSStationInfo incomingStation)
  {
	  inStation = incomingStation;
  }

  /**
   * Define the delegate interface to the settings dialog.
   * The delegate is responsible for handling the different events that can be generated by the dialog.
   */
  public interface SettingsDelegate {
    public void logout();
    public void showAccountsDialog();
    public void exitInstall();
  }
  
	@Override
	protected void finalize() throws Throwable {
		Log.i(LOG_TAG, "SettingsDialog  finalize");
		super.finalize();
	}
}
