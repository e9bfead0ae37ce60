/*
 * Plain stand-in for Baidu's cloud OCR SDK (com.baidu.ocr.sdk). There is no cloud to ask and no
 * OCR engine here: the token is granted at once, and an ID card is read from a picture file that
 * holds the card's words as a JSON object (name, gender, ethnic, id_number, address); any other
 * file is an error. Callbacks arrive on the main thread.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class OCR {
    private static final OCR instance = new OCR();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OCR getInstance() {
        return instance;
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context, final String ak, String sk) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new AccessToken(ak));
            }
        });
    }

    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        IDCardResult result = null;
        String error = null;
        try {
            JSONObject words = new JSONObject(new String(Files.readAllBytes(params.getImageFile().toPath()), StandardCharsets.UTF_8));
            result = new IDCardResult(new Word(words.getString("name")), new Word(words.getString("gender")),
                    new Word(words.getString("ethnic")), new Word(words.getString("id_number")), new Word(words.getString("address")));
        } catch (Exception e) {
            error = "no ID card found in " + params.getImageFile() + ": " + e.getMessage();
        }
        final IDCardResult found = result;
        final String failure = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (found != null) {
                    listener.onResult(found);
                } else {
                    listener.onError(new OCRError(failure));
                }
            }
        });
    }
}
