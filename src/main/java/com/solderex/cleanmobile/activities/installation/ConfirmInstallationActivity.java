/*
 * Confirms a station installation and then runs the installation requests. onCreate reads the
 * shared working station from CleanMobileLoader and shows two things: an HTML summary
 * (description, each component's bar code and trash type, and group names) and a picture of the
 * station's bins. shouldProceed starts a chain of loader requests in this order: service component
 * info, new issue, storage credentials, asset info, photo upload, upload details and upload
 * notification. Each request's success callback starts the next one, and the chain ends by opening
 * InstallationResultActivity. A failure at any step goes to getServiceInfoFailed. The hud field is
 * replaced as steps begin and dismissed when they end, and request disposables are gathered in
 * compositeDisposable so onDestroy can cancel them.
 */
package com.solderex.cleanmobile.activities.installation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderex.cleanmobile.BBSStationInfo;
import com.solderex.cleanmobile.CleanMobileApplication;
import com.solderex.cleanmobile.ComponentInfo;
import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.models.Group;
import com.solderex.cleanmobile.net.CleanMobileLoader;
import com.solderex.cleanmobile.net.NetCallback;
import com.solderex.cleanmobile.net.UploadCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.Enumeration;

/**
 * Holds no station state of its own; everything shown and sent comes from
 * CleanMobileLoader.getInstance().workingStation, so that object must be set before this screen
 * opens.
 */
public class ConfirmInstallationActivity extends InstallActivityBase {

    /**
     * Collects the disposable of every tracked request so onDestroy can cancel them together;
     * callbacks add to it, so it must exist before any request starts.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Each of these handles belongs to one request type. It is set in returnDisposable and
     * disposed in that request's own result or error callback, after the next step has been
     * started.
     */
    private Disposable getServiceDisposable;
    private Disposable credsDisposable;
    private Disposable getAssetDisposable;
    private Disposable setPhotoDisposable;
    private Disposable notifyUploadDisposable;
    private Disposable issueDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_installation);
        // Created before any request can be sent, because every returnDisposable callback adds
        // straight to it.
        compositeDisposable = new CompositeDisposable();

        // The new screen slides in from the right while the previous one holds still.
        this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        // If there is no working station, the summary text and the station image are left as the
        // layout defines them.
        BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;

        if(stationInfo != null) {
            ComponentInfo compInfo;
            String leftCont = "";
            String rightCont = "";
            String centerCont = "";
            // Any count other than 2 or 3 takes the default branch, which shows only the first
            // component in the centre column.
            switch (stationInfo.numComponents) {
                default:
                    compInfo = stationInfo.components.get(0);
                    if(compInfo != null) {
                        // One line per component, made of a resource prefix, the bar code, a comma
                        // and the readable trash type; for bar code A1 this gives prefix + "A1, "
                        // + type text + line break.
                        centerCont += getString(R.string.center_strong) + compInfo.barCode + ", " + compInfo.getTrashTypeString(this) + getString(R.string.html_line_break);
                        // Passes -1 for the unused side positions. buildComposite picks its layout
                        // from numComponents, not from which arguments are -1.
                        buildComposite( -1, compInfo.trashType, -1);
                    }

                    break;
                case 2:
                    compInfo = stationInfo.components.get(0);
                    ComponentInfo rightCompInfo = stationInfo.components.get(1);
                    if(compInfo != null && rightCompInfo != null) {
                        leftCont += getString(R.string.left_strong) + compInfo.barCode + ", " + compInfo.getTrashTypeString(this) + getString(R.string.html_line_break);
                        rightCont += getString(R.string.right_strong) + rightCompInfo.barCode + ", " + rightCompInfo.getTrashTypeString(this) + getString(R.string.html_line_break);
                        // The centre position is -1 because a two-bin station only has left and
                        // right images.
                        buildComposite(compInfo.trashType, -1, rightCompInfo.trashType);
                    }
                    break;
                case 3:
                    compInfo = stationInfo.components.get(0);
                    ComponentInfo centerInfo = stationInfo.components.get(1);
                    rightCompInfo = stationInfo.components.get(2);
                    // Each line and the image are built only if all three components are present;
                    // otherwise the three column strings stay empty.
                    if(compInfo != null && centerInfo != null && rightCompInfo != null) {
                        leftCont += getString(R.string.left_strong) + compInfo.barCode + ", " + compInfo.getTrashTypeString(this) + getString(R.string.html_line_break);
                        centerCont += getString(R.string.center_strong) + centerInfo.barCode + ", " + centerInfo.getTrashTypeString(this) + getString(R.string.html_line_break);
                        rightCont += getString(R.string.right_strong) + rightCompInfo.barCode + ", " + rightCompInfo.getTrashTypeString(this) + getString(R.string.html_line_break);
                        buildComposite(compInfo.trashType, centerInfo.trashType, rightCompInfo.trashType);
                    }
                    break;
            }


            // The HTML is assembled in a fixed order: bold description, then left, centre and
            // right lines (empty strings drop out), then a bold groups heading.
            String stringDescription = "<strong>" + stationInfo.description + "</strong><br/>"
                    + leftCont + centerCont + rightCont + "<strong>" +
                    getString(R.string.groups_string) + "</strong><br />";
            // An Enumeration is used so the loop can ask whether another group follows. This puts
            // commas only between names: groups A, B, C give "A, B, C", and a single group gives
            // no comma.
            Enumeration e = Collections.enumeration(stationInfo.groups);
            while (e.hasMoreElements()) {
                Group group = (Group) e.nextElement();
                stringDescription += group.getName();
                if (e.hasMoreElements()) {
                    stringDescription += ", ";
                }
            }

            // The null check keeps onCreate from failing if the layout has no such view.
            TextView scrollingTextView = (TextView) findViewById(R.id.confirm_scrolling_text);
            if (scrollingTextView != null) {
                // fromHtml renders the strong tags and line breaks as styled text instead of raw
                // markup.
                scrollingTextView.setText(Html.fromHtml(stringDescription));
            }


        }

    }

    @Override
    protected void onDestroy() {
        // Disposing cancels the tracked requests so their callbacks do not chain further steps on
        // a destroyed activity; the check skips a second dispose.
        if(compositeDisposable != null && !compositeDisposable.isDisposed()){
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public LinearLayout getBaseLayout() {
        return (LinearLayout) findViewById(R.id.confirm_install_linear_layout);
    }

    /**
     * Chooses the picture from workingStation.numComponents. With one bin, centerTrash selects a
     * single full image. With two or three bins, each position gets its own drawable and they are
     * stacked in a LayerDrawable. A trash type matching no case leaves that slot unset. For a
     * count outside 1 to 3 the image is not touched: a four-bin station reaches here from
     * onCreate's default branch and no case matches.
     */
    private void buildComposite(int leftTrash, int centerTrash, int rightTrash) {
        Resources res = getResources();
        ImageView stationView = (ImageView) findViewById(R.id.confirm_station_image);
        switch (CleanMobileLoader.getInstance().workingStation.numComponents) {
            case 1:
                // Only the centre argument matters here, since onCreate passes -1 for both sides
                // of a single bin.
                if (stationView != null) {
                    switch (centerTrash) {
                        case ComponentInfo.trash_type_trash:
                            stationView.setImageResource(R.drawable.station_single_trash);
                            break;
                        case ComponentInfo.trash_type_bottles:
                            stationView.setImageResource(R.drawable.station_single_bottles);
                            break;
                        case ComponentInfo.trash_type_paper:
                            stationView.setImageResource(R.drawable.station_single_paper);
                            break;
                        case ComponentInfo.trash_type_single:
                            stationView.setImageResource(R.drawable.station_single_single);
                            break;
                        case ComponentInfo.trash_type_compost:
                            stationView.setImageResource(R.drawable.station_single_compost);
                            break;
                    }
                }
                break;
            case 2:
                // Layer 0 is the left bin and layer 1 the right. LayerDrawable draws later layers
                // over earlier ones, so the right image is painted on top.
                Drawable[] doubleLayers = new Drawable[2];
                switch (leftTrash) {
                    case ComponentInfo.trash_type_trash:
                        doubleLayers[0] = res.getDrawable(R.drawable.station_double_left_trash);
                        break;
                    case ComponentInfo.trash_type_bottles:
                        doubleLayers[0] = res.getDrawable(R.drawable.station_double_left_bottles);
                        break;
                    case ComponentInfo.trash_type_paper:
                        doubleLayers[0] = res.getDrawable(R.drawable.station_double_left_paper);
                        break;
                    case ComponentInfo.trash_type_single:
                        doubleLayers[0] = res.getDrawable(R.drawable.station_double_left_single);
                        break;
                    case ComponentInfo.trash_type_compost:
                        doubleLayers[0] = res.getDrawable(R.drawable.station_double_left_compost);
                        break;
                }
                switch (rightTrash) {
                    case ComponentInfo.trash_type_trash:
                        doubleLayers[1] = res.getDrawable(R.drawable.station_double_right_trash);
                        break;
                    case ComponentInfo.trash_type_bottles:
                        doubleLayers[1] = res.getDrawable(R.drawable.station_double_right_bottles);
                        break;
                    case ComponentInfo.trash_type_paper:
                        doubleLayers[1] = res.getDrawable(R.drawable.station_double_right_paper);
                        break;
                    case ComponentInfo.trash_type_single:
                        doubleLayers[1] = res.getDrawable(R.drawable.station_double_right_single);
                        break;
                    case ComponentInfo.trash_type_compost:
                        doubleLayers[1] = res.getDrawable(R.drawable.station_double_right_compost);
                        break;
                }
                LayerDrawable doubleComposite = new LayerDrawable(doubleLayers);
                if (stationView != null) {
                    stationView.setImageDrawable(doubleComposite);
                }
                break;
            case 3:
                // Left is stored at index 0, right at 1 and centre at 2, so the centre image is
                // drawn last and sits above both sides.
                Drawable[] tripleLayers = new Drawable[3];
                switch (leftTrash) {
                    case ComponentInfo.trash_type_trash:
                        tripleLayers[0] = res.getDrawable(R.drawable.station_triple_left_trash);
                        break;
                    case ComponentInfo.trash_type_bottles:
                        tripleLayers[0] = res.getDrawable(R.drawable.station_triple_left_bottles);
                        break;
                    case ComponentInfo.trash_type_paper:
                        tripleLayers[0] = res.getDrawable(R.drawable.station_triple_left_paper);
                        break;
                    case ComponentInfo.trash_type_single:
                        tripleLayers[0] = res.getDrawable(R.drawable.station_triple_left_single);
                        break;
                    case ComponentInfo.trash_type_compost:
                        tripleLayers[0] = res.getDrawable(R.drawable.station_triple_left_compost);
                        break;
                }
                switch (rightTrash) {
                    case ComponentInfo.trash_type_trash:
                        tripleLayers[1] = res.getDrawable(R.drawable.station_triple_right_trash);
                        break;
                    case ComponentInfo.trash_type_bottles:
                        tripleLayers[1] = res.getDrawable(R.drawable.station_triple_right_bottles);
                        break;
                    case ComponentInfo.trash_type_paper:
                        tripleLayers[1] = res.getDrawable(R.drawable.station_triple_right_paper);
                        break;
                    case ComponentInfo.trash_type_single:
                        tripleLayers[1] = res.getDrawable(R.drawable.station_triple_right_single);
                        break;
                    case ComponentInfo.trash_type_compost:
                        tripleLayers[1] = res.getDrawable(R.drawable.station_triple_right_compost);
                        break;
                }
                // The centre is chosen after both sides so it fills the top layer of the stack.
                switch (centerTrash) {
                    case ComponentInfo.trash_type_trash:
                        tripleLayers[2] = res.getDrawable(R.drawable.station_triple_center_trash);
                        break;
                    case ComponentInfo.trash_type_bottles:
                        tripleLayers[2] = res.getDrawable(R.drawable.station_triple_center_bottles);
                        break;
                    case ComponentInfo.trash_type_paper:
                        tripleLayers[2] = res.getDrawable(R.drawable.station_triple_center_paper);
                        break;
                    case ComponentInfo.trash_type_single:
                        tripleLayers[2] = res.getDrawable(R.drawable.station_triple_center_single);
                        break;
                    case ComponentInfo.trash_type_compost:
                        tripleLayers[2] = res.getDrawable(R.drawable.station_triple_center_compost);
                        break;
                }
                LayerDrawable tripleComposite = new LayerDrawable(tripleLayers);
                if (stationView != null) {
                    stationView.setImageDrawable(tripleComposite);
                }
                break;

        }

    }

    /**
     * Maps a trash type to its single-bin image on the given view; an unknown type leaves the
     * view's current image in place.
     */
    private void setCompImage(ImageView imageView, int trashType) {
        switch (trashType) {
            case ComponentInfo.trash_type_trash:
                imageView.setImageResource(R.drawable.station_trash);
                break;
            case ComponentInfo.trash_type_bottles:
                imageView.setImageResource(R.drawable.station_bottles);
                break;
            case ComponentInfo.trash_type_paper:
                imageView.setImageResource(R.drawable.station_paper);
                break;
            case ComponentInfo.trash_type_single:
                imageView.setImageResource(R.drawable.station_single);
                break;
            case ComponentInfo.trash_type_compost:
                imageView.setImageResource(R.drawable.station_compost);
                break;
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and passes false to the base class's
     * shouldGoNext.
     */
    public void showDoneActivity(View v) {
        shouldGoNext(false);
    }

    /**
     * Closes the HUD shown by shouldProceed, then moves to issue creation, which shows its own
     * HUD. null is passed because createIssue does not read its View argument.
     */
    public void getServiceInfoComplete() {
        hud.dismiss();
        createIssue(null);
    }

    /**
     * Every step of the chain reports failures here. The error string is either a negative code
     * or, from the service lookup, the id of another account. The dialog is built on the UI thread
     * because network callbacks may arrive on another thread.
     */
    public void getServiceInfoFailed(String error) {
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = new TextView(ConfirmInstallationActivity.this);
                textView.setText(R.string.error);
                textView.setPadding(10, 20, 10, 10);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);

                final String accountName;
                final int accountIndex;
                // Starts at -3 so text that is not a number shows the generic message: "timeout"
                // stays -3, while "-2" parses to the invalid serial case and "17" falls to the
                // account branch.
                int errCode = -3;
                try {
                    errCode = Integer.parseInt(error);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(ConfirmInstallationActivity.this);
                dialog.setCustomTitle(textView);
                // The default OK button returns RESULT_OK and closes this screen. In the account
                // branch the builder's positive button is replaced by the switch button, because
                // setting it again overrides the first.
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // -1 means no network, -2 an invalid serial, -3 a generic failure and -4 an
                // invalid serial that cannot be switched. Every other value is treated as an
                // account id.
                if(errCode == -1) {
                    dialog.setMessage(R.string.network_unavailable);
                } else if(errCode == -2) {
                    dialog.setMessage(R.string.serial_number_invalid);
                } else if(errCode == -3) {
                    dialog.setMessage(R.string.cant_complete_operation);
                } else if(errCode == -4) {
                    dialog.setMessage(R.string.serial_invalid_cant_switch);
                } else {
                    // Any other response is the id of the account the serial belongs to
                    accountName = CleanMobileLoader.getInstance().getAccountNameForAccountId(error);
                    // Looked up now and stored in a final local so the switch handler below can
                    // use it after the dialog is dismissed.
                    accountIndex = CleanMobileLoader.getInstance().getAccountIndexForAccountId(error);
                    dialog.setMessage(String.format(ConfirmInstallationActivity.this.getString(R.string.serial_invalid_switch), accountName));
                    dialog.setPositiveButton(R.string.switch_accounts, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Makes the other account current, resets the account data held by the
                            // base class, and restarts the whole chain from the service lookup.
                            CleanMobileApplication.selectedAccountIndex = accountIndex;
                            resetAccountInfo();
                            shouldProceed("");
                        }
                    });
                    dialog.setNegativeButton(R.string.dont_switch, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    });
                }
                AlertDialog alert = dialog.create();
                alert.show();

                // The message view exists only after show(), so it is centred afterwards. It is
                // looked up by the platform's standard message id.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            }
        });
    }

    /**
     * Runs after the issue is created; on success it moves on to asset info. Both outcomes also
     * dispose this request's own handle.
     */
    public void getPhotoCreds() {
        CleanMobileLoader.getInstance().getStorageCredentialsInfo(this, new NetCallback<String>() {
            @Override
            public void returnResult(String s) {
                getAssetInfo();
                if(credsDisposable != null) {
                    credsDisposable.dispose();
                }
            }

            @Override
            public void returnError(String s) {
                getServiceInfoFailed(s);
                if(credsDisposable != null) {
                    credsDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable d) {
                credsDisposable = d;
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Fourth request in the chain; on success it starts the photo upload, and on failure it goes
     * to the shared error dialog.
     */
    public void getAssetInfo() {
        CleanMobileLoader.getInstance().getServiceMultipleComponentInfo(this, new NetCallback<String>() {
            @Override
            public void returnResult(String s) {
                uploadPhoto();
                if(getAssetDisposable != null) {
                    getAssetDisposable.dispose();
                }
            }

            @Override
            public void returnError(String s) {
                getServiceInfoFailed(s);
                if(getAssetDisposable != null) {
                    getAssetDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable d) {
                getAssetDisposable = d;
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Uses UploadCallback, which has no returnDisposable. This upload is therefore not added to
     * compositeDisposable and keeps no handle in a field.
     */
    public void uploadPhoto() {
        CleanMobileLoader.getInstance().uploadPhoto(this, new UploadCallback() {
            @Override
            public void returnResult(String s) {
                setPhotoInfo();
            }

            @Override
            public void returnError(String s) {
                getServiceInfoFailed(s);
            }
        });
    }

    /**
     * Runs after the upload succeeds and sends the upload details; on success it sends the
     * completion notice.
     */
    public void setPhotoInfo() {
        CleanMobileLoader.getInstance().setPhotoUploadDetails(this, new NetCallback<String>() {
            @Override
            public void returnResult(String s) {
                notifyUploadComplete();
                if(setPhotoDisposable != null) {
                    setPhotoDisposable.dispose();
                }
            }

            @Override
            public void returnError(String s) {
                getServiceInfoFailed(s);
                if(setPhotoDisposable != null) {
                    setPhotoDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable d) {
                setPhotoDisposable = d;
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Last request in the chain; on success it hands over to photoUploadComplete, which opens the
     * result screen.
     */
    public void notifyUploadComplete() {
        CleanMobileLoader.getInstance().notifyUpload(this, new NetCallback<String>() {
            @Override
            public void returnResult(String s) {
                photoUploadComplete();
                if(notifyUploadDisposable != null) {
                    notifyUploadDisposable.dispose();
                }
            }

            @Override
            public void returnError(String s) {
                getServiceInfoFailed(s);
                if(notifyUploadDisposable != null) {
                    notifyUploadDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable d) {
                notifyUploadDisposable = d;
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Copies the station description into the issue report text and the photo comment on the
     * shared station object before the request is sent. The loader call itself receives only this
     * activity and the callback.
     */
    public void createIssue(View v) {
        BBSStationInfo stationInfo = CleanMobileLoader.getInstance().workingStation;
        stationInfo.serviceIssueReportText = stationInfo.description;
        stationInfo.photoComment = stationInfo.description;

        // The HUD cannot be cancelled by the user. It replaces the field whose previous HUD
        // getServiceInfoComplete has already dismissed.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel(getString(R.string.installing))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        CleanMobileLoader.getInstance().createNewIssue(this, new NetCallback<String>() {
            @Override
            public void returnResult(String s) {
                // The response text is passed on, but createIssueComplete does not read it.
                createIssueComplete(s);
                if(issueDisposable != null) {
                    issueDisposable.dispose();
                }
            }

            @Override
            public void returnError(String s) {
                getServiceInfoFailed(s);
                if(issueDisposable != null) {
                    issueDisposable.dispose();
                }
            }

            @Override
            public void returnDisposable(Disposable d) {
                issueDisposable = d;
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Swaps the issue HUD for a fresh one on the UI thread and then starts the photo steps. This
     * HUD stays up until photoUploadComplete or a failure dismisses it.
     */
    public void createIssueComplete(String s) {
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud = KProgressHUD.create(ConfirmInstallationActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getString(R.string.please_wait))
                        .setDetailsLabel(getString(R.string.installing))
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
                getPhotoCreds();
            }
        });
    }

    @Override
    public void shouldProceed(String nextActivity) {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setDetailsLabel("")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        if((CleanMobileApplication.accountList.size() > 0) && CleanMobileApplication.selectedAccountIndex != -1) {
            CleanMobileLoader.getInstance().getServiceComponentInfo(this, new NetCallback<String>() {
                @Override
                public void returnResult(String s) {
                    if(getServiceDisposable != null) {
                        getServiceDisposable.dispose();
                    }

                    // Only a body equal to "Ok", ignoring case, counts as success. Any other body,
                    // such as "-2" or an account id, is treated as an error code by the failure
                    // handler.
                    if("Ok".equalsIgnoreCase(s)) {
                        getServiceInfoComplete();
                    } else {
                        getServiceInfoFailed(s);
                    }
                }

                @Override
                public void returnError(String s) {
                    getServiceInfoFailed(s);
                    if(getServiceDisposable != null) {
                        getServiceDisposable.dispose();
                    }
                }

                @Override
                public void returnDisposable(Disposable d) {
                    getServiceDisposable = d;
                    compositeDisposable.add(d);
                }
            });
        } else {
            this.getServiceInfoFailed("-3");
        }
    }

    /**
     * End of the chain: closes the last HUD and opens the result screen. This activity is not
     * finished here, so it remains on the back stack.
     */
    public void photoUploadComplete() {
        hud.dismiss();
        startActivity(new Intent(ConfirmInstallationActivity.this, InstallationResultActivity.class));
    }

    /**
     * Shows an error dialog for an integer code: -1 means no network, -2 an invalid serial, and
     * any other value the generic message. Unlike getServiceInfoFailed, OK only closes the dialog
     * and the user stays on this screen.
     */
    public void photoUploadFailed(int errCode) {
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = new TextView(ConfirmInstallationActivity.this);
                textView.setText(R.string.error);
                textView.setPadding(10, 20, 10, 10);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(20);

                AlertDialog.Builder dialog = new AlertDialog.Builder(ConfirmInstallationActivity.this);
                dialog.setCustomTitle(textView);
                if(errCode == -1) {
                    dialog.setMessage(R.string.network_unavailable);
                } else if(errCode == -2) {
                    dialog.setMessage(R.string.serial_number_invalid);
                } else {
                    dialog.setMessage(R.string.cant_complete_operation);
                }
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog closes itself
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();

                // As above, the message view is looked up only after show(), when the dialog's
                // views exist.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            }

        });

    }

}
