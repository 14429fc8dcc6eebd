/*
 * Shows the loader's issue list as a single-choice checked list of descriptions, pre-checks the
 * one equal to the working station's serviceIssueReportType, and returns the tapped description to
 * the caller. The choice travels back under SERVICE_ISSUE_KEY with RESULT_OK, and nothing on the
 * station is changed here.
 */
package com.solderex.cleanmobile.activities.servicetools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.installation.InstallActivityBase;
import com.solderex.cleanmobile.net.CleanMobileLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceIssueListActivity extends InstallActivityBase {

    /**
     * Extra key under which the caller receives the chosen description, taken from the tapped
     * row's text.
     */
    public static String SERVICE_ISSUE_KEY = "SERVICE_ISSUE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_issue_list);

        // transitions
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        BBSStationInfo station = CleanMobileLoader.getInstance().workingStation;
        ListView lv = (ListView) findViewById(R.id.service_issue_list);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ArrayList<String> itemList = new ArrayList<String>();
        // Stays -1 when no description matches, leaving every row unchecked; with duplicate
        // descriptions the last match wins because the loop keeps overwriting it.
        int selectIndex = -1;
        int index = 0;
        for (HashMap<String, String> issue : CleanMobileLoader.getInstance().issueList) {
            itemList.add(issue.get("description"));
            // A null serviceIssueReportType makes equals return false, so no row is pre-checked.
            if (issue.get("description").equals(station.serviceIssueReportType)) {
                selectIndex = index;
            }

            index++;
        }

        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, itemList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // simple_list_item_checked rows are CheckedTextViews, so the cast holds; the
                // colour is set on every call because reused rows come back through here too.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getResources().getColor(R.color.black));
                return view;
            }
        });

        if (selectIndex != -1)
            lv.setItemChecked(selectIndex, true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's text is the description at this position, so it can be returned
                // without looking up issueList again.
                CheckedTextView textView = (CheckedTextView) view;

                Intent returnIntent = new Intent();
                returnIntent.putExtra(SERVICE_ISSUE_KEY, textView.getText().toString());
                setResult(Activity.RESULT_OK, returnIntent);

                finish();
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

    }

}
