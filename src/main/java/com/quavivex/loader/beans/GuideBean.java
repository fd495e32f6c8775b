/*
 * Holds a guide entry: an int id and its text.
 */
package com.quavivex.loader.beans;

public class GuideBean {
    int id;
    String text;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
