/*
 * Stand-in for Baidu's OCR SDK recognised word (com.baidu.ocr.sdk.model).
 */
package com.baidu.ocr.sdk.model;

public class Word {
    private final String words;

    public Word(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return words;
    }
}
