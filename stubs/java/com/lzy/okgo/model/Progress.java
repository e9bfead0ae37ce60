/*
 * Stand-in for OkGo's Progress (com.lzy.okgo.model): how far a download has come.
 */
package com.lzy.okgo.model;

public class Progress {
    /** The fraction done, 0 to 1. */
    public float f;

    public Progress(float fraction) {
        f = fraction;
    }
}
