package com.solderex.cleanmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.solderex.cleanmobile.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Displays the Terms and Conditions that the user has to agree to in order to continue.
 */
public class TsAndCsDialog extends Dialog implements View.OnClickListener
{
	private static final String LOG_TAG = TsAndCsDialog.class.getCanonicalName();
	
	protected Context context = null;
	
	/**
	 * The context must implement TsAndCsDelegate. Each button dismisses the dialog and then calls
	 * the matching delegate method.
	 */
	public TsAndCsDialog(Context context)
	{
		super(context);	
		this.context = context;

		// create the View:
		setContentView(R.layout.tsandcs_modal);
		
		// attach onClick behavior to the cancel button.
		Button cancel = (Button) findViewById(R.id.cancelTermsButton);
		if(cancel != null) {
			cancel.setOnClickListener(this);
		}
		
		// attach onClick behavior to the logout button.
		Button logout = (Button) findViewById(R.id.logoutTermsButton);
		if(logout != null) {
			logout.setOnClickListener(this);
		}
		
		// attach onClick behavior to the accept button.
		Button ok = (Button) findViewById(R.id.acceptTermsButton);
		if(ok != null) {
			ok.setOnClickListener(this);
		}
		
		WebView webView = (WebView) findViewById(R.id.tsandcswebview);
		if(webView != null) {
			AssetManager assets = context.getAssets();
			InputStream inputStream;
			String content = "";
			
			StringBuilder buf = new StringBuilder();
			// The language-specific file is tried first, e.g. "agreement-fr.html" for a French
			// locale, then "agreement.html" if that cannot be opened.
			String fileName = "agreement-" + Locale.getDefault().getLanguage() + ".html";
			try {
			  inputStream = assets.open(fileName);
			} catch (IOException ioException) {
			  try {
			    inputStream = assets.open("agreement.html");
			  } catch (IOException ioExceptionException) {
			    ioException.printStackTrace();
			    inputStream = null;
			  }
			}
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
          String str;
          // readLine strips line endings, so the HTML is joined into one string without them.
          while ((str = in.readLine()) != null) {
            buf.append(str);
          }
          content = buf.toString();
          in.close();                                           
        } catch (IOException exception) {
          exception.printStackTrace();
        }
			// Empty content shows the error_loading_content string instead of a blank page.
			if (content.length() == 0) {
			  content = context.getString(R.string.error_loading_content);
			}
			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
	}
	
  /**
   * Click: Triggered when a user clicks on the Accept, Cancel or Logout button in the dialog.
   * 
   * @param  v  View  The button that was clicked.
   */
  public void onClick(View v) {
    if (v.getId() == R.id.cancelTermsButton) {
      dismiss();
      ((TsAndCsDelegate) context).exitTerms();
    } else if (v.getId() == R.id.acceptTermsButton) {
      dismiss();
      ((TsAndCsDelegate) context).acceptTerms();
    } else if (v.getId() == R.id.logoutTermsButton) {
      dismiss();
      ((TsAndCsDelegate) context).logoutTerms();
    }
  }
  
  // the delegate interface for this Dialog:
  public interface TsAndCsDelegate
  {
    public void acceptTerms();
    public void exitTerms();
    public void logoutTerms();
 }

}
