// Stand-in for Google Play services (not available on these machines): a map fragment whose view holds the markers, no map art.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Its view is a plain FrameLayout with one view per marker. getMapAsync hands the GoogleMap to
 * the callback on the main thread once the view exists.
 */
public class SupportMapFragment extends Fragment {
    // The land colour of a map, so the area reads as a map with no tiles drawn
    private static final int MAP_BACKGROUND = Color.rgb(0xE8, 0xE6, 0xDF);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            // If the view went meanwhile, the callbacks wait for the next one
            if (map == null) {
                return;
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(waiting);
            waiting.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        map = new GoogleMap(view);
        if (!waiting.isEmpty()) {
            handler.post(deliver);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null) {
            handler.post(deliver);
        }
    }
}
