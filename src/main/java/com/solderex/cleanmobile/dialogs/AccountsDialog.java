package com.solderex.cleanmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.adapters.SettingsAdapter;
import com.solderex.cleanmobile.models.Account;

import java.util.ArrayList;

/**
 * This dialog lists the user's accounts. Picking one makes it the selected account, keeps its id
 * for the next login and lets the delegate reload its data.
 */
public class AccountsDialog extends Dialog {

  protected Context context = null;

  /**
   * The context must implement AccountsDelegate, since it is cast to that type when an account is
   * picked.
   */
  public AccountsDialog(Context context) {
    super(context);
    this.context = context;

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.accounts_dialog);
  }

  @Override
  protected void onStart() {
    super.onStart();

    ListView listView = (ListView) findViewById(R.id.accounts_list);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Account account = CleanMobileApplication.accountList.get(position);
        CleanMobileApplication.selectedAccountIndex = position;
        // LoginActivity reads this id back to select the same account on the next login.
        SharedPreferences.Editor editor = getContext().getSharedPreferences("cleanmobile", Context.MODE_PRIVATE).edit();
        editor.putString("selectedAccount", account.getId());
        editor.commit();
        dismiss();
        ((AccountsDelegate) context).resetAccountInfo();
      }
    });

    ArrayList<String> names = new ArrayList<String>();
    for (Account account : CleanMobileApplication.accountList) {
      names.add(account.getName());
    }
    listView.setAdapter(new SettingsAdapter(getContext(), names));
    // The selected account is shown checked; -1 checks none.
    listView.setItemChecked(CleanMobileApplication.selectedAccountIndex, true);

    ImageView doneButton = (ImageView) findViewById(R.id.header_layout_doneButton);
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  /**
   * Define the delegate interface to the accounts dialog.
   * The delegate reloads its data for the newly selected account.
   */
  public interface AccountsDelegate {
    public void resetAccountInfo();
    public void showAccountsDialog();
    public void logout();
  }
}
