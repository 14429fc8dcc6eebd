package com.solderex.cleanmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.utils.Log;

/**
 * This dialog shows the user the options for sorting the list.
 */
public class SortDialog extends Dialog implements View.OnClickListener {
	
	private final static String LOG_TAG  = SortDialog.class.getCanonicalName();

	protected Context context = null;
  /**
   * Active sort mode checked on start: 0 is fullness, 1 is description, and any other value is
   * order.
   */
  public int currentMode = 0;
  public boolean showingFullness = true;
	
  // Called when an option is selected.
  @Override
  public void onClick(View v) {
    // Each option dismisses first, then the context, which must implement SortDelegate, applies
    // the chosen sort.
    if (v.getId() == R.id.sort_options_row_desc_checkBox) {
      dismiss();
      ((SortDelegate) context).descriptionSelected();
    } else if (v.getId() == R.id.sort_options_row_fullness_checkBox) {
      dismiss();
      ((SortDelegate) context).fullnessSelected();
    } else if (v.getId() == R.id.sort_options_row_order_checkBox) {
      dismiss();
      ((SortDelegate) context).sortOrderSelected();
    }
  }
  
  public SortDialog(Context context) {
    super(context);
    this.context = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.sort_options);
    CheckBox fullness = (CheckBox) findViewById(R.id.sort_options_row_fullness_checkBox);
    fullness.setOnClickListener(this);
  
    CheckBox desc = (CheckBox) findViewById(R.id.sort_options_row_desc_checkBox);
    desc.setOnClickListener(this);
    
    // The order box gets a listener if the route is ordered when the dialog is built, or when
    // onStart finds it ordered. Otherwise onStart disables it.
    if(CleanMobileLoader.getInstance().isOrderedRoute) {
    	CheckBox order = (CheckBox) findViewById(R.id.sort_options_row_order_checkBox);
    	order.setOnClickListener(this);
    }
  }
  
  /**
   * This onStart explicitly sets one of the checkBoxes to check and the others to uncheck.
   * The sort options row that is checked is the currently active sort mode.
   * 
   * If all else fails, this defaults the checked box to order. 
   */
  @Override
  protected void onStart() {
    super.onStart();
    
    final CheckBox fullness = (CheckBox) findViewById(R.id.sort_options_row_fullness_checkBox);
    final CheckBox desc = (CheckBox) findViewById(R.id.sort_options_row_desc_checkBox);
    final CheckBox order = (CheckBox) findViewById(R.id.sort_options_row_order_checkBox);
    
    // Exactly one box is checked. Any unknown mode falls to order, even when the order box is
    // disabled.
    if (currentMode == 0){
      fullness.setChecked(true);
      desc.setChecked(false);
      order.setChecked(false);
    } else if (currentMode == 1){
      fullness.setChecked(false);
      desc.setChecked(true);
      order.setChecked(false);
    } else {
      fullness.setChecked(false);
      desc.setChecked(false);
      order.setChecked(true);
    }
    
    if (CleanMobileLoader.getInstance().isOrderedRoute) {
      order.setEnabled(true);
      order.setOnClickListener(this);
    }
    else {
      order.setEnabled(false);
    }
    
    // When fullness is hidden, this box is labelled as the default sort order but still triggers
    // fullnessSelected.
    if (CleanMobileApplication.showFullness) {
      fullness.setText(context.getString(R.string.fullness_title));
    } else {
      fullness.setText(R.string.default_sort_order);
    }
  }
  
  /**
   * Define the delegate interface of the sort dialog.
   * The delegate is responsible for updating the listview when a sort
   * mode is selected from this dialog.
   */
  public interface SortDelegate {
    public void fullnessSelected();
    public void descriptionSelected();
    public void sortOrderSelected();
  }
  
	@Override
	protected void finalize() throws Throwable {
		Log.i(LOG_TAG, "SortDialog  finalize");
		super.finalize();
	}
}
