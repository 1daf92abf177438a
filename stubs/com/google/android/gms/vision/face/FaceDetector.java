// Stand-in for Google Play services' face detector; not a face model. A pixel is "face" when one
// of its colour channels differs by more than 48 from the frame's top-left pixel (the background).
// Each maximal run of columns holding face pixels is one face, boxed by those columns and the rows
// in which they hold face pixels, numbered from 0 left to right. With ALL_LANDMARKS each face gets
// its eyes, nose base and bottom of the mouth at fixed shares of its box.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector extends Detector<Face> {
    public static final int ALL_LANDMARKS = 1;
    public static final int ACCURATE_MODE = 1;
    public static final int ALL_CLASSIFICATIONS = 1;
    private static final int THRESHOLD = 48;

    private final int landmarkType;

    private FaceDetector(int landmarkType) {
        this.landmarkType = landmarkType;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] top = new int[width];
        int[] bottom = new int[width];
        for (int x = 0; x < width; x++) {
            top[x] = -1;
            for (int y = 0; y < height; y++) {
                if (differs(pixels[y * width + x], pixels[0])) {
                    if (top[x] < 0) {
                        top[x] = y;
                    }
                    bottom[x] = y;
                }
            }
        }
        SparseArray<Face> faces = new SparseArray<>();
        int x = 0;
        while (x < width) {
            if (top[x] < 0) {
                x++;
                continue;
            }
            int left = x;
            int minY = top[x];
            int maxY = bottom[x];
            while (x < width && top[x] >= 0) {
                minY = Math.min(minY, top[x]);
                maxY = Math.max(maxY, bottom[x]);
                x++;
            }
            // Ids restart at 0 every frame by left-to-right rank; with tracking on, the library
            // keeps one id per face across frames.
            int id = faces.size();
            faces.put(id, face(id, left, minY, x - left, maxY - minY + 1));
        }
        return faces;
    }

    private Face face(int id, float x, float y, float w, float h) {
        List<Landmark> landmarks = new ArrayList<>();
        if (landmarkType == ALL_LANDMARKS) {
            landmarks.add(new Landmark(new PointF(x + 0.3f * w, y + 0.4f * h), Landmark.LEFT_EYE));
            landmarks.add(new Landmark(new PointF(x + 0.7f * w, y + 0.4f * h), Landmark.RIGHT_EYE));
            landmarks.add(new Landmark(new PointF(x + 0.5f * w, y + 0.6f * h), Landmark.NOSE_BASE));
            landmarks.add(new Landmark(new PointF(x + 0.5f * w, y + 0.8f * h), Landmark.BOTTOM_MOUTH));
        }
        return new Face(id, new PointF(x, y), w, h, landmarks);
    }

    private static boolean differs(int pixel, int background) {
        return Math.abs(Color.red(pixel) - Color.red(background)) > THRESHOLD
                || Math.abs(Color.green(pixel) - Color.green(background)) > THRESHOLD
                || Math.abs(Color.blue(pixel) - Color.blue(background)) > THRESHOLD;
    }

    public static class Builder {
        private int landmarkType;

        public Builder(Context context) {
        }

        /**
         * Ignored, as are setMode and setClassificationType; in the library they enable id
         * tracking, choose fast or accurate detection and add smile and eyes-open probabilities.
         */
        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setClassificationType(int classificationType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(landmarkType);
        }
    }
}
