/*
 * Checks the camera permission and then the write-storage permission, and requests whichever is
 * missing. Once both are granted, it opens a zxing capture screen with beep, vibration, album,
 * flashlight and bottom bar turned on. The scanned text goes back to the caller as the "data"
 * extra with RESULT_CODE_SCANNER_OK. Each permission callback runs the check again, so each grant
 * moves on to the next step. A denial, or any return from the capture screen, finishes this
 * activity.
 */
package com.dorvofen.app.hapu.activity.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.zxinglibrary.android.CaptureActivity;
import com.zxinglibrary.bean.ZxingConfig;

import qiu.niorgai.StatusBarCompat;

public class ScannerActivity extends BaseActivity {
    /**
     * Callers must compare against this custom code, not Activity.RESULT_OK. On cancel or failure
     * no result is set, so the caller sees the platform default.
     */
    public static final int RESULT_CODE_SCANNER_OK = 123444222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_view);
        StatusBarCompat.translucentStatusBar(this
                , true);
        checkPermiss();
    }

    /**
     * Both the camera request and the storage request use this code, so the callback cannot tell
     * them apart. It just runs checkPermiss again to find the next missing permission.
     */
    int PERMISSION_WRITE_EXTERNAL_REQUEST_CODE = 123123;

    /**
     * Returns true once the capture screen has been started. Returns false after asking for one
     * missing permission, and the flow then continues in onRequestPermissionsResult.
     */
    private boolean checkPermiss() {
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(ScannerActivity.this, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setShowbottomLayout(true);
                config.setPlayBeep(true);
                config.setShake(true);
                config.setShowAlbum(true);
                config.setShowFlashLight(true);
                config.setScanLineColor(R.color.blue_text2);
                intent.putExtra("zxingConfig", config);
                // 9999 must match the request code that onActivityResult tests.
                startActivityForResult(intent, 9999);
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_REQUEST_CODE);
                return false;
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_WRITE_EXTERNAL_REQUEST_CODE);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the scanner closes this screen. Only RESULT_OK with a non-null intent
        // forwards the "codedContent" text.
        if (requestCode == 9999) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                String content = data.getStringExtra("codedContent");
                Intent intent = new Intent();
                intent.putExtra("data", content);
                setResult(RESULT_CODE_SCANNER_OK, intent);
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for one permission, so only the first grant result is checked. For
        // example, granting the camera runs checkPermiss again, which then asks for storage, and
        // granting that opens the scanner.
        if (requestCode == PERMISSION_WRITE_EXTERNAL_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermiss();
        } else {
            finish();
        }
    }
}
