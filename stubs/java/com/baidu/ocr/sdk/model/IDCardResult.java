/*
 * Stand-in for Baidu's OCR SDK ID-card result (com.baidu.ocr.sdk.model): the card's words.
 */
package com.baidu.ocr.sdk.model;

/**
 * Holds only five words; the SDK's result carries more, such as the birthday.
 */
public class IDCardResult {
    private final Word name, gender, ethnic, idNumber, address;

    public IDCardResult(Word name, Word gender, Word ethnic, Word idNumber, Word address) {
        this.name = name;
        this.gender = gender;
        this.ethnic = ethnic;
        this.idNumber = idNumber;
        this.address = address;
    }

    public Word getName() {
        return name;
    }

    public Word getGender() {
        return gender;
    }

    public Word getEthnic() {
        return ethnic;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getAddress() {
        return address;
    }
}
