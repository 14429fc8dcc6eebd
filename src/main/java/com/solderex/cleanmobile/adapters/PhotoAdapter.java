package com.solderex.cleanmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.models.PhotoItem;

import java.util.ArrayList;

/**
 * Thumbnails of a photo list in a strip. It keeps the caller's list, so photos the caller adds or
 * removes show after notifyDataSetChanged.
 */
public class PhotoAdapter extends ArrayAdapter<PhotoItem> {
    private final int itemLayout;

    /**
     * Every caller passes false for the last argument, and nothing tells what true would do.
     */
    public PhotoAdapter(Context context, int itemLayout, ArrayList<PhotoItem> photos, boolean unused) {
        super(context, itemLayout, photos);
        this.itemLayout = itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
        }
        ImageView image = (ImageView) view.findViewById(R.id.photo_grid_item_image);
        // Local photos are content Uris, recorded ones http(s) addresses.
        Glide.with(getContext())
                .load(getItem(position).getThumbnailUri())
                .into(image);
        return view;
    }
}
