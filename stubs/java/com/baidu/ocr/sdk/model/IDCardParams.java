/*
 * Stand-in for Baidu's OCR SDK ID-card request (com.baidu.ocr.sdk.model).
 */
package com.baidu.ocr.sdk.model;

import java.io.File;

/**
 * Side and direction are stored without getters, unlike Baidu's class.
 */
public class IDCardParams {
    private File imageFile;
    private String idCardSide;
    private boolean detectDirection;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public void setIdCardSide(String idCardSide) {
        this.idCardSide = idCardSide;
    }

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }
}
