/*
 * Feeds a grid of dashboard tiles from a JSONArray, one tile per array element. Each element is
 * read as a JSON object: its "icon" int is set as the tile's image resource, and its "badge" int
 * drives a count label that is shown only when the value is positive.
 */
package com.solderex.cleanmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderex.cleanmobile.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardAdapter extends BaseAdapter {
	private JSONArray buttonArray;
    private Context myContext;

    /**
     * Keeps the array by reference; the context is used only to get a LayoutInflater.
     */
    public DashboardAdapter(Context context, JSONArray dataArray) {
    	myContext = context;
        buttonArray = dataArray;
    }

    @Override
    public int getCount() {
        return buttonArray.length();
    }

    /**
     * Returns the element as a JSONObject, or null when getJSONObject throws because the index has
     * no value or holds something other than an object.
     */
    @Override
    public Object getItem(int i) {
        JSONObject itemObj = null;
        try {
            itemObj = buttonArray.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemObj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public JSONArray getButtonArray() {
    	return buttonArray;
    }
    
    /**
     * Only swaps the reference; the grid redraws from the new array after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setButtonArray(JSONArray newButtonArray) {
    	buttonArray = newButtonArray;
    }	

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Recycled views are reused as they are, so both badge branches below set the label's
    	// visibility explicitly.
    	if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(myContext);
            convertView = inflater.inflate(R.layout.activity_dashboard_grid_item, null);
    	}

        try {
            JSONObject curItem = buttonArray.getJSONObject(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.dashboard_item_image);
            if (image!=null) {
            	image.setImageResource(curItem.getInt("icon"));
            }
            
            int badge = curItem.getInt("badge");
            // A badge of 3 shows "3"; 0 or a negative value hides the label with INVISIBLE, which
            // keeps its space in the layout.
            if (badge>0) {
	            TextView badgeText = (TextView) convertView.findViewById(R.id.dashboard_item_badge);
	            if (badgeText!=null) {
	            	badgeText.setVisibility(View.VISIBLE);
	            	badgeText.setText(String.format(Locale.US, "%d", badge));
	            }
            } else {
	            TextView badgeText = (TextView) convertView.findViewById(R.id.dashboard_item_badge);
	            if (badgeText!=null) {
	            	badgeText.setVisibility(View.INVISIBLE);
	            }
            }
            
        } catch (JSONException e) {
            // A missing "icon" or "badge" key ends the binding here; the view is still returned.
            e.printStackTrace();
        }

        return convertView;
    }
}
