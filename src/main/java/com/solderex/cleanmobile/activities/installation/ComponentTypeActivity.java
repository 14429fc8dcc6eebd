/*
 * Lets the user pick a trash stream type for the working component, then steps to the next
 * component or ends the component loop. Five buttons act as a radio group: a click writes a
 * ComponentInfo trash_type constant into the loader's shared workingComponent and redraws the five
 * images. The slot number and component are captured in onCreate and restored in onResume, so the
 * shared state points back at this component after returning from a later screen. Next either
 * marks the station complete and moves on, or raises workingComponentNumber and opens another
 * ComponentScanActivity, which gives a scan, type, scan sequence through all components.
 */
package com.solderex.cleanmobile.activities.installation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.net.CleanMobileLoader;

public class ComponentTypeActivity extends InstallActivityBase implements View.OnClickListener {
    // The slot and component this screen was opened for.
    private int slot;
    /**
     * Held as a reference so onResume can put it back as the loader's workingComponent.
     */
    private ComponentInfo component;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_type);
        //Enable animations
        this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        // All five stream buttons share the onClick of this activity.
        RelativeLayout button1 = (RelativeLayout) findViewById(R.id.stream_type_1_button);
        button1.setOnClickListener(this);
        RelativeLayout button2 = (RelativeLayout) findViewById(R.id.stream_type_2_button);
        button2.setOnClickListener(this);
        RelativeLayout button3 = (RelativeLayout) findViewById(R.id.stream_type_3_button);
        button3.setOnClickListener(this);
        RelativeLayout button4 = (RelativeLayout) findViewById(R.id.stream_type_4_button);
        button4.setOnClickListener(this);
        RelativeLayout button5 = (RelativeLayout) findViewById(R.id.stream_type_5_button);
        button5.setOnClickListener(this);
        // setButtonImages takes a button position from 1 to 5, and the stored trashType is passed
        // to it unchanged.
        int componentType = CleanMobileLoader.getInstance().workingComponent.trashType;
        setButtonImages (componentType);
        // Captured before any next step, because shouldProceed raises workingComponentNumber
        // before it opens the next scan screen.
        slot = CleanMobileLoader.getInstance().workingStation.workingComponentNumber;
        component = CleanMobileLoader.getInstance().workingComponent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A scan screen that closes without a good serial leaves the next slot working: take this one back.
        CleanMobileLoader.getInstance().workingStation.workingComponentNumber = slot;
        CleanMobileLoader.getInstance().workingComponent = component;
    }

    @Override
    public LinearLayout getBaseLayout() {
        return (LinearLayout) findViewById(R.id.component_type_linear_layout);
    }

    /**
     * Exactly one image becomes active: positions 1 to 4 light their own button, and any other
     * value, such as 0 or 7, lights the fifth.
     */
    private void setButtonImages (int buttonInt){
        ImageView sti1 = (ImageView) findViewById(R.id.stream_type_1_buttonImage);
        ImageView sti2 = (ImageView) findViewById(R.id.stream_type_2_buttonImage);
        ImageView sti3 = (ImageView) findViewById(R.id.stream_type_3_buttonImage);
        ImageView sti4 = (ImageView) findViewById(R.id.stream_type_4_buttonImage);
        ImageView sti5 = (ImageView) findViewById(R.id.stream_type_5_buttonImage);
        if (buttonInt == 1) {
            sti1.setImageResource(R.drawable.btn_radio_active);
            sti2.setImageResource(R.drawable.btn_radio);
            sti3.setImageResource(R.drawable.btn_radio);
            sti4.setImageResource(R.drawable.btn_radio);
            sti5.setImageResource(R.drawable.btn_radio);
        } else if (buttonInt == 2) {
            sti1.setImageResource(R.drawable.btn_radio);
            sti2.setImageResource(R.drawable.btn_radio_active);
            sti3.setImageResource(R.drawable.btn_radio);
            sti4.setImageResource(R.drawable.btn_radio);
            sti5.setImageResource(R.drawable.btn_radio);
        } else if (buttonInt == 3) {
            sti1.setImageResource(R.drawable.btn_radio);
            sti2.setImageResource(R.drawable.btn_radio);
            sti3.setImageResource(R.drawable.btn_radio_active);
            sti4.setImageResource(R.drawable.btn_radio);
            sti5.setImageResource(R.drawable.btn_radio);
        } else if (buttonInt == 4) {
            sti1.setImageResource(R.drawable.btn_radio);
            sti2.setImageResource(R.drawable.btn_radio);
            sti3.setImageResource(R.drawable.btn_radio);
            sti4.setImageResource(R.drawable.btn_radio_active);
            sti5.setImageResource(R.drawable.btn_radio);
        } else {
            sti1.setImageResource(R.drawable.btn_radio);
            sti2.setImageResource(R.drawable.btn_radio);
            sti3.setImageResource(R.drawable.btn_radio);
            sti4.setImageResource(R.drawable.btn_radio);
            sti5.setImageResource(R.drawable.btn_radio_active);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id change nothing.
        if (view.getId() == R.id.stream_type_1_button) {
            CleanMobileLoader.getInstance().workingComponent.trashType = ComponentInfo.trash_type_trash;
            setButtonImages (1);
        } else if (view.getId() == R.id.stream_type_2_button) {
            CleanMobileLoader.getInstance().workingComponent.trashType = ComponentInfo.trash_type_bottles;
            setButtonImages (2);
        } else if (view.getId() == R.id.stream_type_3_button) {
            CleanMobileLoader.getInstance().workingComponent.trashType = ComponentInfo.trash_type_paper;
            setButtonImages (3);
        } else if (view.getId() == R.id.stream_type_4_button) {
            CleanMobileLoader.getInstance().workingComponent.trashType = ComponentInfo.trash_type_single;
            setButtonImages (4);
        } else if (view.getId() == R.id.stream_type_5_button) {
            CleanMobileLoader.getInstance().workingComponent.trashType = ComponentInfo.trash_type_compost;
            setButtonImages (5);
        }
    }

    public void showNextScanActivity(View view) {
        // With 3 components, at slot 2 this goes to shouldProceed(null), which opens the scan
        // screen for slot 3; at slot 3 it hands to shouldGoNext(true).
        if (CleanMobileLoader.getInstance().workingStation.workingComponentNumber == CleanMobileLoader.getInstance().workingStation.numComponents) {
            shouldGoNext(true);
        }
        else {
            shouldProceed(null);
        }
    }

    @Override
    public void shouldProceed(String action){
        if (CleanMobileLoader.getInstance().workingStation.workingComponentNumber == CleanMobileLoader.getInstance().workingStation.numComponents){
            // The flag is set before either next screen starts.
            CleanMobileLoader.getInstance().workingStation.gotAllSerialNumbers = 1;
            // Only "CHOOSE_CONNECTIVITY", in any case, goes to wiring; null or any other action
            // goes to the installation location screen.
            if ((action!=null)&&(action.equalsIgnoreCase("CHOOSE_CONNECTIVITY"))){
                Intent i= new Intent(ComponentTypeActivity.this, StationWiringActivity.class);
                startActivity(i);
            }
            else {
                Intent i = new Intent(ComponentTypeActivity.this, InstallationLocationActivity.class);
                startActivity(i);
            }
        } else {
            // The increment has to come first because ComponentScanActivity reads
            // workingComponentNumber in onCreate to pick its component; going back from that
            // screen brings this one back and onResume undoes the increment.
            CleanMobileLoader.getInstance().workingStation.workingComponentNumber += 1;
            Intent i= new Intent(ComponentTypeActivity.this, ComponentScanActivity.class);
            startActivity(i);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            // Same back result and animation as the scan screen, so the caller can tell backing
            // out from moving forward.
            setResult(Activity.RESULT_FIRST_USER, i); //Activity.RESULT_FIRST_USER means went back not next
            finish();
            overridePendingTransition(R.anim.pull_out_to_left, R.anim.hold);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
