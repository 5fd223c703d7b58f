/*
 * Declares one callback, startProgress, which receives a list position.
 */
package com.dalmevik.adapter;

public interface UpdateCallback {
    public void startProgress(int pos);
}
