package com.solderex.cleanmobile.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solderex.cleanmobile.R;

import java.util.ArrayList;

/**
 * One text row per entry, for the action lists of the settings dialogs and the accounts list.
 * Clicks are handled by the list's item click listener.
 */
public class SettingsAdapter extends ArrayAdapter<String> {

    public SettingsAdapter(Context context, ArrayList<String> list) {
        super(context, R.layout.settings_row, R.id.settings_row_text, list);
    }
}
