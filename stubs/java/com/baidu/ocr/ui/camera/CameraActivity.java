/*
 * Plain stand-in for the camera screen of Baidu's OCR UI (com.baidu.ocr.ui.camera): there is no
 * camera here. It returns RESULT_OK with its contentType at once; the picture is whatever file
 * stands at outputFilePath.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("contentType", getIntent().getStringExtra("contentType")));
        finish();
    }
}
