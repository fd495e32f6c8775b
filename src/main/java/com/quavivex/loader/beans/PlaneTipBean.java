package com.quavivex.loader.beans;

/**
 * Holds a tip message tied to a plane id, with a private id, planeId and message.
 */
public class PlaneTipBean {
    private int id;
    private int planeId;
    private String message;


    public int getId() {
        return id;
    }


    public int getPlaneId() {
        return planeId;
    }

    public String getMessage() {
        return message;
    }

}
