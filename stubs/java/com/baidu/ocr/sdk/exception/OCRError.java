/*
 * Stand-in for Baidu's OCR SDK error (com.baidu.ocr.sdk.exception).
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
