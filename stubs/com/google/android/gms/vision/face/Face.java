// Stand-in for Google Play services' Face: a detected face's box, top-left first, and landmarks.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Has no angles or classification probabilities, which the library's Face reports.
 */
public class Face {
    private final int id;
    private final PointF position;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;

    public Face(int id, PointF position, float width, float height, List<Landmark> landmarks) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
    }

    public int getId() {
        return id;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
