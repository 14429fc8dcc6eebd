package com.solderex.cleanmobile.screens.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.CompactorListActivity;
import com.solderex.cleanmobile.activities.DashboardActivity;
import com.solderex.cleanmobile.activities.installation.ScannerActivity;
import com.solderex.cleanmobile.activities.servicetools.ServiceActionsActviity;
import com.solderex.cleanmobile.activities.servicetools.ServiceToolScanActivity;
import com.solderex.cleanmobile.dialogs.SettingsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class OpenComponentTest extends ServiceTestBase {

    @Test
    public void typedSerialShowsTheComponent() {
        ServiceActionsActviity actions = openComponent("1204");
        assertEquals("1204", text(actions, R.id.service_serialnumber_text));
        assertEquals("City Hall", text(actions, R.id.service_description_text));
        assertEquals(R.drawable.icotrash, shadowOf(((ImageView) actions.findViewById(R.id.stream_image)).getDrawable()).getCreatedFromResId());
        assertEquals("6", text(actions, R.id.maintenace_badge));
    }

    @Test
    public void scannedSerialShowsTheComponent() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ServiceToolScanActivity scan = scanScreen("tech@acme.test", "tech43");
        scan.findViewById(R.id.service_tool_scan_button).performClick();
        ScannerActivity scanner = next(scan, ScannerActivity.class);
        Camera camera = ((ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new MultiFormatWriter().encode("1201", BarcodeFormat.CODE_128, size.width - 40, size.height / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + size.height / 4) * size.width + x + 20] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        giveResult(scan, scanner);
        assertEquals("1201", text(scan, R.id.service_tool_serial_text));

        ServiceActionsActviity actions = actionsFor(scan, "1201");
        assertEquals("Main St & 1st", text(actions, R.id.service_description_text));
    }

    @Test
    public void fullnessListRowOpensItsComponent() {
        app().getSharedPreferences("cleanmobile", 0).edit().putInt("defaultView", 1).commit();
        DashboardActivity dashboard = dashboard("tech@acme.test", "tech43");
        dashboard.showFullnessView(null);
        CompactorListActivity list = next(dashboard, CompactorListActivity.class);
        idleUntil(() -> CleanMobileApplication.compactorDataLoaded, "the fullness list");
        ExpandableListView rows = list.findViewById(R.id.compactorList_compactorListView);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        View icon = null;
        for (int g = 0; g < adapter.getGroupCount() && icon == null; g++) {
            for (int c = 0; c < adapter.getChildrenCount(g) && icon == null; c++) {
                View found = adapter.getChildView(g, c, false, null, rows).findViewById(R.id.collection_point_service_tool_icon);
                icon = "1207".equals(found.getTag()) ? found : null;
            }
        }
        icon.performClick();

        ServiceToolScanActivity scan = next(list, ServiceToolScanActivity.class);
        ServiceActionsActviity actions = next(scan, ServiceActionsActviity.class);
        idleUntil(() -> !hudShowing(), "the component check");
        assertEquals("1207", text(actions, R.id.service_serialnumber_text));
        assertEquals("Library", text(actions, R.id.service_description_text));
    }

    @Test
    public void unknownSerialAndOneOfAnotherAccountAreTold() {
        ServiceToolScanActivity scan = scanScreen("tech@acme.test", "tech43");
        ServiceActionsActviity actions = actionsFor(scan, "9999");
        press(alert(R.string.serial_number_invalid), AlertDialog.BUTTON_POSITIVE);
        assertTrue(actions.isFinishing());

        actionsFor(scan, "2101");
        alert(R.string.serial_invalid_cant_switch);
    }

    /** A serial of another account the user has: switching to it selects that account and opens the component. */
    @Test
    public void switchingToTheSerialsAccount() {
        app().getSharedPreferences("cleanmobile", 0).edit().putString("selectedAccount", "7").commit();
        ServiceActionsActviity actions = actionsFor(scanScreen("admin@acme.test", "admin42"), "2101");
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(app().getString(R.string.serial_invalid_switch), "Beta Town"), shadowOf(dialog).getMessage().toString());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> !hudShowing() && "North Depot".equals(text(actions, R.id.service_description_text)), "the switched component");
        assertEquals("9", CleanMobileApplication.accountList.get(CleanMobileApplication.selectedAccountIndex).getId());
    }

    @Test
    public void settingsLeaveServiceMode() {
        ServiceToolScanActivity scan = scanScreen("tech@acme.test", "tech43");
        scan.findViewById(R.id.service_settings_button).performClick();
        SettingsDialog settings = (SettingsDialog) ShadowDialog.getLatestDialog();
        ListView modes = settings.findViewById(R.id.settings_mode_action_list);
        assertEquals(app().getString(R.string.exit_service_mode), modes.getAdapter().getItem(0));
        modes.performItemClick(null, 0, 0);
        Intent back = shadowOf(scan).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(scan.isFinishing());
    }
}
