package com.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the zxing scanner library's capture screen (a camera device): the code it "scans"
 * is the text of the system property hapu.scan.result. It returns that text as "codedContent"
 * with RESULT_OK, or cancels when the property is not set.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = System.getProperty("hapu.scan.result");
        if (content == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("codedContent", content);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
