package com.solderex.cleanmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solderex.cleanmobile.R;

/**
 * This dialog lets the user choose whether fullness and alerts open on the map or as a list.
 * The choice is saved as the int "defaultView": 0 map, 1 list.
 */
public class SettingsDefaultViewDialog extends Dialog implements View.OnClickListener {

  protected Context context = null;

  public SettingsDefaultViewDialog(Context context) {
    super(context);
    this.context = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.settings_default_view);
    findViewById(R.id.default_view_map_checkBox).setOnClickListener(this);
    findViewById(R.id.default_view_list_checkBox).setOnClickListener(this);
    ((ImageView) findViewById(R.id.header_layout_doneButton)).setOnClickListener(this);
  }

  /**
   * Ticks the box of the saved view; no saved value means map.
   */
  @Override
  protected void onStart() {
    super.onStart();
    int mode = getContext().getSharedPreferences("cleanmobile", Context.MODE_PRIVATE).getInt("defaultView", 0);
    ((CheckBox) findViewById(R.id.default_view_map_checkBox)).setChecked(mode == 0);
    ((CheckBox) findViewById(R.id.default_view_list_checkBox)).setChecked(mode != 0);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.default_view_map_checkBox || v.getId() == R.id.default_view_list_checkBox) {
      SharedPreferences.Editor editor = getContext().getSharedPreferences("cleanmobile", Context.MODE_PRIVATE).edit();
      editor.putInt("defaultView", v.getId() == R.id.default_view_map_checkBox ? 0 : 1);
      editor.commit();
    }
    dismiss();
  }
}
