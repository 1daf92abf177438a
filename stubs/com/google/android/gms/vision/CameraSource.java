// Stand-in for Google Play services' CameraSource; there is no camera device here. What it "sees"
// is the picture file named by the system property camera.picture or, when none is set, a plain
// grey frame of the requested preview size. start() hands that picture to the detector as one
// frame; takePicture() hands JPEG bytes of it to the callback once started.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private Bitmap picture;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public int getCameraFacing() {
        return facing;
    }

    public Size getPreviewSize() {
        return picture == null ? null : new Size(picture.getWidth(), picture.getHeight());
    }

    /**
     * The holder is unused and nothing is previewed; the library's start() draws the camera
     * preview on it.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        picture = see();
        detector.receiveFrame(new Frame.Builder().setBitmap(picture).build());
        return this;
    }

    /**
     * Does nothing, so takePicture still works after it; the library's stop() closes the camera
     * and stops frames reaching the detector.
     */
    public void stop() {
    }

    public void release() {
        stop();
        detector.release();
    }

    public void takePicture(ShutterCallback shutter, PictureCallback jpeg) {
        if (picture == null) {
            return;
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        jpeg.onPictureTaken(bytes.toByteArray());
    }

    private Bitmap see() throws IOException {
        String path = System.getProperty("camera.picture");
        if (path == null) {
            Bitmap grey = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
            grey.eraseColor(Color.GRAY);
            return grey;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Cannot read the camera picture " + path);
        }
        return bitmap;
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        /**
         * The rate is ignored; each start() delivers one frame.
         */
        public Builder setRequestedFps(float fps) {
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
