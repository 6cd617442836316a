/*
 * Stores one touch point's x and y position and time, linked to its owning TapDetector.
 */
package com.appsee;

class TouchSample {
    final TapDetector owner;

    public float positionX, positionY;
    public long timeMillis;

    public TouchSample(TapDetector owner, float x, float y, long time){
        this.owner = owner;
        positionX = x;
        positionY = y;
        timeMillis = time;
    }
}
