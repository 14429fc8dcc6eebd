package com.solderex.cleanmobile.activities.installation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.exifinterface.media.ExifInterface;

import com.solderex.cleanmobile.R;
import com.solderex.cleanmobile.activities.servicetools.ServicePhotoViewerActivity;
import com.solderex.cleanmobile.dialogs.AccountsDialog;
import com.solderex.cleanmobile.dialogs.SettingsDialog;
import com.solderex.cleanmobile.models.PhotoItem;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Base of the install and service screens. It runs a step of the install on the server
 * (shouldGoNext, then the screen's shouldProceed), asks for the camera, opens the photo viewer,
 * and opens the settings from the header in install or service mode.
 */
public class InstallActivityBase extends Activity implements SettingsDialog.SettingsDelegate,
        AccountsDialog.AccountsDelegate {
    private static final int REQUEST_CAMERA_PERMISSION = 101;
    private static final int REQUEST_PHOTO_VIEWER = 102;
    private static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected KProgressHUD hud;
    private final CompositeDisposable installDisposables = new CompositeDisposable();
    private List<PhotoItem> viewedPhotos;
    private int viewedPhotoIndex;

    @Override
    protected void onDestroy() {
        installDisposables.dispose();
        super.onDestroy();
    }

    /**
     * The screen's outer layout; screens override it.
     */
    public LinearLayout getBaseLayout() {
        return null;
    }

    public void shouldGoNext(boolean isValidate) {
        KProgressHUD shown = InstallBaseHelper.shouldGoNext(this, isValidate, installDisposables, this::shouldProceed);
        if (shown != null) {
            hud = shown;
        }
    }

    /**
     * Goes on to the next screen; action is the server's code when it comes from shouldGoNext.
     */
    public void shouldProceed(String action) {
    }

    public void displayData() {
    }

    public void refreshContent() {
    }

    public void takeAPhoto(View view) {
    }

    public void showAuthAlert(String error) {
        InstallBaseHelper.showAuthAlert(this);
    }

    /**
     * True when the camera may be used. Otherwise asks for it and returns false; a grant then
     * calls takeAPhoto again.
     */
    public boolean verifyCameraPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, REQUEST_CAMERA_PERMISSION);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takeAPhoto(null);
        } else {
            InstallBaseHelper.showError(this, R.string.photo_error, R.string.camera_access);
        }
    }

    /**
     * Shows one photo of the list full screen. When the viewer removes it (RESULT_OK), it is taken
     * out of the list and refreshContent is called.
     */
    public void openPhotoViewer(Activity activity, List<PhotoItem> photos, int position) {
        PhotoItem photo = photos.get(position);
        viewedPhotos = photos;
        viewedPhotoIndex = position;
        Intent intent = new Intent(activity, ServicePhotoViewerActivity.class);
        intent.putExtra(PhotoItem.ParcelName, photo);
        intent.putExtra("photoIndex", position);
        intent.putExtra("isLocal", photo.isLocal());
        intent.putExtra("photoComment", photo.getPhotoComment());
        activity.startActivityForResult(intent, REQUEST_PHOTO_VIEWER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO_VIEWER && resultCode == RESULT_OK && viewedPhotos != null
                && viewedPhotoIndex < viewedPhotos.size()) {
            viewedPhotos.remove(viewedPhotoIndex);
            viewedPhotos = null;
            refreshContent();
        }
    }

    /**
     * The photo at uri turned upright as its EXIF orientation says. Null when it can't be decoded.
     */
    public Bitmap getCorrectlyOrientedImageFromUri(Context context, Uri uri) throws IOException {
        int orientation;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return null;
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The header's settings button (android:onClick).
     */
    public void showSettings(View view) {
        InstallBaseHelper.showSettings(this);
    }

    /**
     * SettingsDelegate
     */
    @Override
    public void logout() {
        InstallBaseHelper.logout(this);
    }

    @Override
    public void showAccountsDialog() {
        InstallBaseHelper.showAccountsDialog(this);
    }

    @Override
    public void exitInstall() {
        InstallBaseHelper.exitInstall(this);
    }

    /**
     * AccountsDelegate
     */
    @Override
    public void resetAccountInfo() {
        InstallBaseHelper.resetAccountInfo(this, installDisposables);
    }
}
