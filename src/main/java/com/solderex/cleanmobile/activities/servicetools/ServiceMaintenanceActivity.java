package com.solderex.cleanmobile.activities.servicetools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.adapters.MaintenanceListAdapter;
import com.solderex.cleanmobile.models.AlertItem;
import com.solderex.cleanmobile.models.ServiceEvent;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Lists the working station's service events in three groups: alerts (group 0), assigned events
 * ready to work on (group 1) and history (group 2). Selecting a row opens
 * ServiceMaintenanceDetailsActivity.
 */
public class ServiceMaintenanceActivity extends InstallActivityBase
{
    static final int DETAIL_CODE = 1;

    Disposable serviceDisposable;
    Disposable alertsDisposable;
    
    private ExpandableListView theList;
    private MaintenanceListAdapter mAdapter;
    
    private ArrayList<AlertItem> alertIssues;
    private ArrayList<ServiceEvent> readyIssues;
    private ArrayList<ServiceEvent> otherIssues;

    /**
     * Set on each row selection. It is true only for an assigned event, so only returning from one
     * of those reloads the lists.
     */
    private boolean reloadingNeeded = false;

    CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_service_maintenance_list);

	compositeDisposable = new CompositeDisposable();

	overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
	
	CleanMobileLoader theLoader = CleanMobileLoader.getInstance();
        BBSStationInfo workingStation = theLoader.workingStation;

        // get the serial number
        String serialNumber = workingStation.findComponent(0).barCode;
        TextView serialNumberText = findViewById(R.id.service_serialnumber_text);
        if (serialNumber != null)
        {
            serialNumberText.setText(serialNumber);
        }
	reloadingNeeded = false;

        theList = (ExpandableListView)findViewById(R.id.service_maintenance_list);

	 // all the different types
	alertIssues = new ArrayList<AlertItem>();
	readyIssues = new ArrayList<ServiceEvent>();
	otherIssues = new ArrayList<ServiceEvent>();
	
	mAdapter = new MaintenanceListAdapter(this, alertIssues, readyIssues, otherIssues);
	theList.setAdapter(mAdapter);

	// Group indices 0..2 follow the order of the lists given to the adapter. Together with the
	// group click handler below, this keeps all three groups open.
	theList.expandGroup(0);
	theList.expandGroup(1);
	theList.expandGroup(2);

	// keep everything expanded
	theList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
	{
	    @Override
	    public boolean onGroupClick(ExpandableListView v, View view, int i, long l)
	    {
		// Returning true consumes the click, so a group can never be collapsed.
		return true;
	    }
	});

	// selection of a row item
        theList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
	    @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
            {
		AlertItem theAlert = null;
		ServiceEvent theEvent = null;
		boolean doLaunch = false;
		
		// Only positions inside the matching list launch the details screen; any other child click
		// is ignored.
		switch (groupPosition)
		{
		    // This is default rather than case 0, so any group index other than 1 or 2 is treated
		    // as an alert.
		    default:
			// alert selection
			if (childPosition < alertIssues.size())
			{
			    theAlert = alertIssues.get(childPosition);
			    doLaunch = true;		
		    	    reloadingNeeded = false;
			}
			break;
		    case 1:
			// ready (assigned) selection
			if (childPosition < readyIssues.size())
			{
			    theEvent = readyIssues.get(childPosition);
			    doLaunch = true;
			    reloadingNeeded = true;
			}
			break;
		    case 2:
			// other selections
			if (childPosition < otherIssues.size())
			{
			    theEvent = otherIssues.get(childPosition);
			    doLaunch = true;
			    reloadingNeeded = false;
			}
		}
		if (doLaunch)
		{
		    // this is a real selection, actually launch the details
		    Intent myIntent = new Intent(ServiceMaintenanceActivity.this, ServiceMaintenanceDetailsActivity.class);
		    // The details screen reads its event and alert from the shared loader, not from the
		    // intent. Both are written, so the one not picked is null and an earlier selection
		    // does not linger.
		    CleanMobileLoader.getInstance().workingServiceEvent = theEvent;
		    CleanMobileLoader.getInstance().workingAlertItem = theAlert;

		    startActivityForResult(myIntent, DETAIL_CODE);
		}
		return false;
            }
        });

        loadServiceEvents();
    }

    @Override
    protected void onDestroy()
    {
	// Cancels requests still in flight so their callbacks no longer run against this finished
	// activity.
	if (compositeDisposable != null && !compositeDisposable.isDisposed())
	{
	    compositeDisposable.dispose();
	}
	super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a back press from the details screen also triggers
        // the reload.
        if (requestCode == DETAIL_CODE)
        {
	    // return from service details
	    if (reloadingNeeded != false)
	    {
		loadServiceEvents();
	    }
        }
    }

    public void loadServiceEvents()
    {
        // Create and show the progress HUD.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.please_wait)).setDetailsLabel(getString(R.string.getting_service_events)).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).show();

        final Integer accountIndex = CleanMobileApplication.selectedAccountIndex;
        // With no account selected (-1), no request is made and the HUD goes at once.
        if (accountIndex != -1)
        {
	    CleanMobileLoader.getInstance().getServiceEventInfo(this, new NetCallback<String>()
	    {
		@Override
		public void returnResult(String result)
		{
		    // Sort the service events
		    alertIssues.clear();
		    readyIssues.clear();
		    otherIssues.clear();

		    // Only REPORT_ISSUE and FIX_ISSUE types are kept. Events in the ALERT state or an
		    // unlisted state are dropped; the alert group is filled from the separate alert
		    // request instead.
		    for (ServiceEvent theEvent : CleanMobileLoader.getInstance().serviceEventList)
		    {
			 // sort out which one to access
			 String serviceType = theEvent.getServiceType();
			 if (serviceType.equals("REPORT_ISSUE") || serviceType.equals("FIX_ISSUE"))
			 {
			     String state = theEvent.getServiceState();
			     if (state.equals("ALERT"))
			     {
				 // this is an alert -- ignore
			     }
			     else if (state.equals("ASSIGNED"))
			     {
				 // assigned -- active and ready to work on
				 readyIssues.add(theEvent);
			     }
			     else if (state.equals("SUBMITTED") || state.equals("ACCEPTED") || state.equals("FIXED") || state.equals("NOT_FIXED"))
			     {
				 // history
				 otherIssues.add(theEvent);
			     }
			 }
		    }

		    // Alerts load only after service events succeed. The adapter refresh and the HUD
		    // dismissal happen in that second callback.
		    loadAlertInfo();

		    // done with this call
		    if (serviceDisposable != null)
		    {
			serviceDisposable.dispose();
		    }
		}

		@Override
		public void returnError(String errorMsg)
		{
		    // there was a failure -- show the error
		    showAuthAlert(errorMsg);
		    hud.dismiss();

		    // discard this call
		    if (serviceDisposable != null)
		    {
			serviceDisposable.dispose();
		    }
		}

		@Override
		public void returnDisposable(Disposable newDisposable)
		{
		    // Kept so the callbacks can dispose their own request. It is also added to the
		    // composite so onDestroy cancels it if it is still running.
		    serviceDisposable = newDisposable;
		    compositeDisposable.add(newDisposable);
		}
	    });
	}
	else
	{
	    hud.dismiss();
	}
    }

    public void loadAlertInfo()
    {
	if (CleanMobileApplication.selectedAccountIndex != -1)
	{
	    // Alerts are requested by the working component's id string.
	    String componentId = CleanMobileLoader.getInstance().workingStation.getWorkingComponent().getComponentIdString();
	    // loadAlerts appends to the shared list, so it is emptied first.
	    CleanMobileApplication.alertList.clear();

	    CleanMobileLoader.getInstance().loadAlerts(this, componentId, new NetCallback<String>()
	    {
		@Override
		public void returnResult(String result)
		{
		    // Copy the alert list
		    alertIssues.clear();

                    // Iterates over a copy of the shared application list, not the list itself.
                    ArrayList<AlertItem> alertList = new ArrayList<AlertItem>(CleanMobileApplication.alertList);
                    for (final AlertItem theAlert : alertList)
                    {
    			 alertIssues.add(theAlert);
                    }
		    mAdapter.notifyDataSetChanged();

		    // done with this call
		    if (alertsDisposable != null)
		    {
			alertsDisposable.dispose();
		    }
		    hud.dismiss();
		}

		@Override
		public void returnError(String errorMsg)
		{
		    // there was a failure -- show the error
		    showAuthAlert(errorMsg);
		    // the service events already sorted are shown without alerts
		    mAdapter.notifyDataSetChanged();
		    hud.dismiss();

		    // discard this call
		    if (alertsDisposable != null)
		    {
			alertsDisposable.dispose();
		    }
		}

		@Override
		public void returnDisposable(Disposable newDisposable)
		{
		    alertsDisposable = newDisposable;
		    compositeDisposable.add(newDisposable);
		}
	    });
	}
    }
}
