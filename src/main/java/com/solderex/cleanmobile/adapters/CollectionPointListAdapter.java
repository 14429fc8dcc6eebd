/*
 * Plain list adapter over the components of one collection point, flattened across its stations in
 * station order. The row count is the number passed to the constructor and is not derived from the
 * stations; getItem walks the stations and their components, counting up to the requested
 * position, and returns null past the end. Rows show the stream type icon, the layered stations
 * image and, by reason, a fullness percentage, alert or timer icon with the serial number label. A
 * service-tool icon carries a serial number in its tag and hands it to a CompactorMapActivity host
 * when clicked. getCount and getItem read the adapter's state under one lock.
 */
package com.solderex.cleanmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorMapActivity;
import com.solderex.cleanmobile.models.CollectionPoint;
import com.solderex.cleanmobile.models.Component;
import com.solderex.cleanmobile.models.Station;
import com.solderex.cleanmobile.types.StreamType;

import java.util.List;
import java.util.Locale;

public class CollectionPointListAdapter extends BaseAdapter 
{
    /**
     * Used to build the inflater and as the host checked on service clicks; the Activity field is
     * used for display metrics and string resources.
     */
    protected Context ownerContext;
    private LayoutInflater inflater = null;
    private List<Station> hubs;
    private Activity context;
    private CollectionPoint theCP;
    private int componentCount;
	/**
	 * Guards getCount and getItem; the fields they read are private and are assigned only in the
	 * constructor.
	 */
	private final Object mLock = new Object();

    public CollectionPointListAdapter(Activity inActivity, Context inContext, CollectionPoint inCP, int inCount)
    {
    	ownerContext = inContext;
    	context = inActivity;
    	theCP = inCP;
        hubs = inCP.getStations();
        // Taken as given: positions past the real component total make getItem return null, and
        // components beyond this count are never shown.
        componentCount = inCount;
        inflater = LayoutInflater.from(ownerContext);
    }
    
    @Override
    public int getCount() 
    {
        synchronized (mLock)
        {
            return componentCount;
        }
    }
    
    @Override
    public Component getItem(int inPosition)
    { 
    	synchronized (mLock)
    	{
	    	// Counts components across all stations: with station A holding 2 and station B
	    	// holding 3, position 3 reaches i = 3 at B's second component.
	    	int i = 0;
	    	
	    	if(hubs != null)
	    	{
	    		for(Station tempHub : hubs)
	    		{
	    			// Null stations and null component lists are skipped without advancing the
	    			// count.
	    			if(tempHub != null)
	    			{
	    				List<Component> rawComponents = tempHub.getComponents();
	    			   
	    				if(rawComponents != null)
	    				{
		    				for(Component tempComponent : rawComponents)
		    				{
		    					if(i == inPosition)
		    					{
		    						return tempComponent;
		    					}
		    					
		    					i++;
		    				}
		    			}
	    			}
	    		}
	    	}
	    	
    	}
    	
    	// Reached when hubs is null or the position is past the last component.
    	return null;
    }
    
    @Override
    public long getItemId(int inPosition) 
    {
        return inPosition;
    }
    
	@Override
	public View getView(int inPosition, View inView, ViewGroup inParent) 
	{
		View vi = inView;
		// A recycled row is reused as is, so each field below must be set again on every call.
		if (inView == null) 
			vi = inflater.inflate(R.layout.collection_point_list_row, null);
		 
		Component comp = null;
	
		comp = getItem(inPosition);
		
		// When no component exists at this position, the row is returned without being updated.
		if(comp != null)
		{
			TextView text = (TextView) vi.findViewById(R.id.collection_point_list_fullness_text);
            if(text != null)
            {
            	text.setText(comp.getPosition());
            }
			
            ImageView imageView = (ImageView) vi.findViewById(R.id.collection_point_list_row_type_icon);
            if (imageView != null)
            {
                // An unmatched stream type leaves whatever image the reused row last showed.
                if (comp.getStreamType() == StreamType.BOTTLES_CANS.value())
                {
                    imageView.setImageResource(R.drawable.bottles_waste_stream_icon);
                }
                else if (comp.getStreamType() == StreamType.CLASSIC_RECYCLER.value())
                {
                    imageView.setImageResource(R.drawable.single_waste_stream_icon);
                }
                else if (comp.getStreamType() == StreamType.NONE.value())
                {
                    imageView.setImageResource(R.drawable.trash_waste_stream_icon);
                }
                else if (comp.getStreamType() == StreamType.ORGANICS.value())
                {
                    imageView.setImageResource(R.drawable.compost_waste_stream_icon);
                }
                else if (comp.getStreamType() == StreamType.PAPER.value())
                {
                    imageView.setImageResource(R.drawable.paper_waste_stream_icon);
                }
                else if (comp.getStreamType() == StreamType.SINGLE_STREAM.value())
                {
                    imageView.setImageResource(R.drawable.single_waste_stream_icon);
                }
                else if (comp.getStreamType() == StreamType.TRASH.value())
                {
                    imageView.setImageResource(R.drawable.trash_waste_stream_icon);
                }
            }
            
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// inPosition is passed as the flattened index that getItem used, so the image matches
			// the component found above.
			LayerDrawable layerDrawable = theCP.getImageForComponentAtCollectionPoint(inPosition, vi.getContext(), metrics);
			imageView = (ImageView) vi.findViewById(R.id.collection_point_list_stations_icon);
			if (imageView != null)
			{
				imageView.setImageDrawable(layerDrawable);
			}
			
			ImageView icon = (ImageView) vi.findViewById(R.id.collection_point_list_fullness_icon);
			TextView serialNumberTextLabel = (TextView) vi.findViewById(R.id.component_serial_number_label);
			ImageView alertIconImage = (ImageView) vi.findViewById(R.id.collection_point_list_alert_icon);
			ImageView serviceIcon = (ImageView) vi.findViewById(R.id.collection_point_service_tool_icon);
			serviceIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With any other owner context the click does nothing.
					if(ownerContext instanceof CompactorMapActivity) {
						CompactorMapActivity activity = (CompactorMapActivity) ownerContext;
						activity.gotoService((String)v.getTag());
					}
				}
			});
			
			String serialNumber = getSerialNumber(comp, theCP);
			// The listener reads the tag only when clicked, so setting it after the listener is
			// enough.
			serviceIcon.setTag(getServiceSerialNumber(comp, theCP));
			
		
			// if reason is not ready, then make the icon blank, show the percentage
			// otherwise show an icon
			if (comp.getReadyToCollectDetails().getReason() != null)
			{
			
				// Only the fullness-changed, not-ready, alert and age reasons are shown. Any other
				// reason hides the views, as no reason does.
				if(comp.getReadyToCollectDetails().getReason().equalsIgnoreCase(CleanMobileApplication.FULLNESS_CHANGED_REASON) || 
					comp.getReadyToCollectDetails().getReason().equalsIgnoreCase(CleanMobileApplication.NOT_READY_REASON))
				{
					icon.setVisibility(View.INVISIBLE);
					alertIconImage.setVisibility(View.INVISIBLE);
					text.setVisibility(View.VISIBLE);
					serialNumberTextLabel.setVisibility(View.VISIBLE);
					serialNumberTextLabel.setText(serialNumber);
					int percent = comp.getReadyToCollectDetails().getFullnessLatest() * 10;
					text.setText(String.format(Locale.US, context.getString(R.string.full_perc_perc), percent));
					
					// Equality counts as full: latest 7 and threshold 7 give 70 >= 70, shown red.
					if(percent >= (comp.getReadyToCollectDetails().getFullnessThreshold() * 10))
					{
						text.setBackgroundColor(ContextCompat.getColor(text.getContext(),R.color.fullness_red));
					}
					else
					{
						text.setBackgroundColor(ContextCompat.getColor(text.getContext(),R.color.fullness_blue));
					}
				}
				else if(comp.getReadyToCollectDetails().getReason().equalsIgnoreCase(CleanMobileApplication.ALERT_CHANGED_REASON))
				{
					icon.setVisibility(View.INVISIBLE);
					text.setVisibility(View.INVISIBLE);
					serialNumberTextLabel.setVisibility(View.VISIBLE);
					serialNumberTextLabel.setText(serialNumber);
					alertIconImage.setVisibility(View.VISIBLE);
					comp.getHighestPriorityAlertString(context);
				
				} else if(comp.getReadyToCollectDetails().getReason().equalsIgnoreCase(CleanMobileApplication.AGE_CHANGED_REASON))
				{
					icon.setVisibility(View.VISIBLE);
					icon.setImageResource(R.drawable.collectionmap_timer_icon);
					text.setVisibility(View.INVISIBLE);
					alertIconImage.setVisibility(View.INVISIBLE);
					serialNumberTextLabel.setVisibility(View.VISIBLE);
					serialNumberTextLabel.setText(serialNumber);
				} else {
					icon.setVisibility(View.INVISIBLE);
					alertIconImage.setVisibility(View.INVISIBLE);
					text.setVisibility(View.INVISIBLE);
					serialNumberTextLabel.setVisibility(View.INVISIBLE);
				}
		    } else {
		    	// Each branch sets the visibility of all four views, which a reused row needs.
		    	icon.setVisibility(View.INVISIBLE);
		    	alertIconImage.setVisibility(View.INVISIBLE);
				text.setVisibility(View.INVISIBLE);
				serialNumberTextLabel.setVisibility(View.INVISIBLE);
		    }
		}
		
		return vi;
	}
	
    private String getSerialNumber(Component inComp, CollectionPoint inCP) {
		
	    // Same rule as in the expandable adapter: component serial unless "0", else station serial
	    // with "-L" or "-R" for LEFT or RIGHT, and "" for other positions, a missing station or a
	    // station serial of "0".
	    String stringToReturn = "";
	    
	    // A component with a 0 serial number takes the serial number
	    // of its station instead.
	    if (!inComp.getSerialNumberString().equalsIgnoreCase("0")) {
	    	stringToReturn = inComp.getSerialNumberString();
	    } else {
	    	Station station = inCP.findStationForComponent(inComp);
	    	
	    	if (station != null && !station.getSerialNumberString().equalsIgnoreCase("0")) {
	    		if (inComp.getPosition().equalsIgnoreCase("CENTER")) {
	    			stringToReturn = station.getSerialNumberString();
	    		} else if(inComp.getPosition().equalsIgnoreCase("LEFT")) {
	    			// Append the position to the serial number
	    			stringToReturn = station.getSerialNumberString() + "-L";
	    		} else if(inComp.getPosition().equalsIgnoreCase("RIGHT")) {
	    			// Append the position to the serial number
	    			stringToReturn = station.getSerialNumberString() + "-R";
	    		}
	    	}
	    }
	    
	    return stringToReturn;
	}

/**
 * Serial number for the service tool: the component's or its station's
 * real serial number, or the empty string when both are 0.
 * @param inComp
 * @param inCP
 * @return the serial number, or an empty string
 */
private String getServiceSerialNumber(Component inComp, CollectionPoint inCP) {
	String stringToReturn = "";
    
	if (!inComp.getSerialNumberString().equalsIgnoreCase("0")) {
    	stringToReturn = inComp.getSerialNumberString();
    } else {
    	Station station = inCP.findStationForComponent(inComp);
    	
    	// No position suffix here, so both sides of one station give the same service serial
    	// number.
    	if (station != null && !station.getSerialNumberString().equalsIgnoreCase("0")) {
    		stringToReturn = station.getSerialNumberString();
	    } 
    }

    return stringToReturn;
}

}
