/*
 * Draws sticker bitmaps over one tracked face on the camera overlay. A tracker passes in each new
 * face through setFace, which stores it and asks for a redraw. draw then turns the face's
 * landmarks into overlay positions, copies the five sticker bitmaps that FaceTrackerActivity
 * decoded, scales each one against the face size and draws it centred on its landmark. Landmark
 * positions and the eye midpoint stay in fields between frames. The bitmap fields are static, so
 * every instance shares them.
 */
package com.melneria.snappiecam.facetracker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melneria.snappiecam.facetracker.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.Iterator;

final class FaceGraphic extends GraphicOverlay.Graphic {
    /**
     * These five fields are static, so every FaceGraphic shares them. The constructor and each
     * draw replace them with fresh copies of the activity's bitmaps before they are scaled.
     */
    public static Bitmap noseBitmap;
    public static Bitmap extraBitmap;
    public static Bitmap lipsBitmap;
    public static Bitmap eyeBitmap;
    public static Bitmap hatBitmap;
    private static int colorIndex;
    private static final int[] colors = new int[]{Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.YELLOW};
    Matrix drawMatrix;
    Matrix scaleMatrix;
    /**
     * setFace can run on a different thread from draw, and volatile makes the new face visible to
     * draw.
     */
    private volatile Face face;
    private int itemId;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint strokePaint;
    private Canvas drawCanvas;
    /**
     * Landmark positions in overlay pixels, written by draw. They keep their last values when a
     * landmark is missing from a frame. Zero stands for an eye that has not been seen yet.
     */
    private int leftEyeX;
    private int leftEyeY;
    private int noseX;
    private int noseY;
    private int mouthX;
    private int mouthY;
    private int faceWidth;
    private int faceHeight;
    private int rightEyeX;
    private int rightEyeY;
    private int eyeCenterX;
    private int eyeCenterY;

    /**
     * The constructor reads the activity's static bitmaps, so FaceTrackerActivity must decode them
     * before the first tracker is created. The copies are made mutable.
     */
    FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        this.drawMatrix = new Matrix();
        this.scaleMatrix = new Matrix();
        int selectedColor = colors[colorIndex];
        this.fillPaint = new Paint();
        this.fillPaint.setColor(selectedColor);
        this.textPaint = new Paint();
        this.textPaint.setColor(selectedColor);
        this.textPaint.setTextSize(40.0F);
        this.strokePaint = new Paint();
        this.strokePaint.setColor(selectedColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5.0F);
        this.drawCanvas = new Canvas();
        this.extraBitmap = FaceTrackerActivity.extraBitmap.copy(FaceTrackerActivity.extraBitmap.getConfig(), true);
        this.lipsBitmap = FaceTrackerActivity.lipsBitmap.copy(FaceTrackerActivity.lipsBitmap.getConfig(), true);
        this.noseBitmap = FaceTrackerActivity.noseBitmap.copy(FaceTrackerActivity.noseBitmap.getConfig(), true);
        this.eyeBitmap = FaceTrackerActivity.eyeBitmap.copy(FaceTrackerActivity.eyeBitmap.getConfig(), true);
        this.hatBitmap = FaceTrackerActivity.hatBitmap.copy(FaceTrackerActivity.hatBitmap.getConfig(), true);
    }
    final void setItemId(int id) {
        this.itemId = id;
    }

    /**
     * Called for each detection update. postInvalidate can be called off the UI thread, and it
     * schedules a draw that picks up the stored face.
     */
    final void setFace(Face face) {
        this.face = face;
        this.postInvalidate();
    }

    @Override
    public final void draw(Canvas canvas) {
        // The volatile field is read once, so a face set during the draw cannot mix two frames.
        // Nothing is drawn until the first setFace.
        Face face = this.face;
        if (face == null) {
            return;
        }

        // The centre of the face box, mapped through the graphic's translateX and translateY.
        float centerX = translateX(face.getPosition().x + face.getWidth() / 2);

        float centerY = translateY(face.getPosition().y + face.getHeight() / 2);

        float xOffset = scaleX(face.getWidth() / 2);

        float yOffset = scaleY(face.getHeight() / 2);

        // The centre terms cancel, so each size is twice the scaled half size. An xOffset of 150
        // gives a faceWidth of 300, and the cast drops any fraction.
        this.faceWidth = (int) (centerX + xOffset - (centerX - xOffset));
        this.faceHeight = (int) (centerY + yOffset - (centerY - yOffset));
        Iterator<Landmark> landmarkIterator = face.getLandmarks().iterator();

        while (landmarkIterator.hasNext()) {
            Landmark landmark = landmarkIterator.next();
            // Each landmark is shifted by half the face size before translation. Then x gets the
            // scaled half width added and y gets the scaled half height subtracted, and the
            // stickers below are centred on the resulting points.
            float landmarkX = translateX(landmark.getPosition().x + face.getWidth() / 2);

            float landmarkY = translateY(landmark.getPosition().y + face.getHeight() / 2);

            float offsetX = scaleX(face.getWidth() / 2);

            float offsetY = scaleY(face.getHeight() / 2);

            int x = (int) (landmarkX + offsetX);
            int y = (int) (landmarkY - offsetY);
            // Only the bottom of the mouth, both eyes and the base of the nose are stored. Any
            // other landmark type falls to default and changes nothing.
            switch (landmark.getType()) {
                case Landmark.BOTTOM_MOUTH:
                    this.mouthX = x;
                    this.mouthY = y;

                    break;
                case Landmark.LEFT_EYE:
                    this.leftEyeX = x;
                    this.leftEyeY = y;

                    break;
                default:
                    break;
                case Landmark.NOSE_BASE:

                    this.noseX = x;
                    this.noseY = y;
                    break;
                case Landmark.RIGHT_EYE:

                    this.rightEyeX = x;
                    this.rightEyeY = y;

            }

            // Midpoint between the eyes
            if (this.leftEyeX != 0 && this.rightEyeX != 0) {
                // This runs after every landmark, so it uses the latest eye values. With eyes at x
                // 100 and 200 it gives 100 + 100 / 2 = 150. A zero x counts as an unseen eye, so
                // the midpoint keeps its old value until both eyes are known.
                this.eyeCenterX = this.rightEyeX - this.leftEyeX;
                this.eyeCenterY = this.rightEyeY - this.leftEyeY;
                this.eyeCenterX = this.leftEyeX + this.eyeCenterX / 2;
                this.eyeCenterY = this.leftEyeY + this.eyeCenterY / 2;
            }
        }

        // Fresh copies are taken on every frame because the steps below overwrite each field with
        // a scaled bitmap. This way scaling starts from the activity's bitmap and not from the
        // last frame's result.
        this.extraBitmap = FaceTrackerActivity.extraBitmap.copy(FaceTrackerActivity.extraBitmap.getConfig(), true);
        this.lipsBitmap = FaceTrackerActivity.lipsBitmap.copy(FaceTrackerActivity.lipsBitmap.getConfig(), true);
        this.noseBitmap = FaceTrackerActivity.noseBitmap.copy(FaceTrackerActivity.noseBitmap.getConfig(), true);
        this.eyeBitmap = FaceTrackerActivity.eyeBitmap.copy(FaceTrackerActivity.eyeBitmap.getConfig(), true);
        this.hatBitmap = FaceTrackerActivity.hatBitmap.copy(FaceTrackerActivity.hatBitmap.getConfig(), true);

        // Half the bitmap is fitted into a quarter of the face with its aspect ratio kept, so the
        // whole bitmap can be up to half the face wide. For example, a 400 by 400 face and a 200
        // by 100 lips bitmap give a scale of min(100/100, 100/50) = 1, so the lips stay 200 wide.
        this.scaleMatrix.setRectToRect(new RectF(0.0F, 0.0F, (float) (this.lipsBitmap.getWidth() / 2), (float) (this.lipsBitmap.getHeight() / 2)), new RectF(0.0F, 0.0F, (float) (this.faceWidth / 4), (float) (this.faceHeight / 4)), Matrix.ScaleToFit.CENTER);
        this.lipsBitmap = Bitmap.createBitmap(this.lipsBitmap, 0, 0, this.lipsBitmap.getWidth(), this.lipsBitmap.getHeight(), this.scaleMatrix, true);
        this.drawMatrix.postScale((float) this.lipsBitmap.getWidth(), (float) this.lipsBitmap.getHeight());
        // setTranslate replaces the whole matrix, including the scale posted above. The bitmap is
        // drawn at the size createBitmap gave it, with its centre on the mouth point.
        this.drawMatrix.setTranslate((float) (this.mouthX - this.lipsBitmap.getWidth() / 2), (float) (this.mouthY - this.lipsBitmap.getHeight() / 2));
        canvas.drawBitmap(this.lipsBitmap, this.drawMatrix, this.strokePaint);


        // The extra sticker uses the same quarter-face sizing and is centred on the nose point. It
        // is drawn before the nose sticker, so the nose covers it.
        this.scaleMatrix.setRectToRect(new RectF(0.0F, 0.0F, (float) (this.extraBitmap.getWidth() / 2), (float) (this.extraBitmap.getHeight() / 2)), new RectF(0.0F, 0.0F, (float) (this.faceWidth / 4), (float) (this.faceHeight / 4)), Matrix.ScaleToFit.CENTER);
        this.extraBitmap = Bitmap.createBitmap(this.extraBitmap, 0, 0, this.extraBitmap.getWidth(), this.extraBitmap.getHeight(), this.scaleMatrix, true);
        this.drawMatrix.postScale((float) this.extraBitmap.getWidth(), (float) this.extraBitmap.getHeight());
        this.drawMatrix.setTranslate((float) (this.noseX - this.extraBitmap.getWidth() / 2), (float) (this.noseY - this.extraBitmap.getHeight() / 2));
        canvas.drawBitmap(this.extraBitmap, this.drawMatrix, this.strokePaint);


        this.scaleMatrix.setRectToRect(new RectF(0.0F, 0.0F, (float) (this.noseBitmap.getWidth() / 2), (float) (this.noseBitmap.getHeight() / 2)), new RectF(0.0F, 0.0F, (float) (this.faceWidth / 4), (float) (this.faceHeight / 4)), Matrix.ScaleToFit.CENTER);
        this.noseBitmap = Bitmap.createBitmap(this.noseBitmap, 0, 0, this.noseBitmap.getWidth(), this.noseBitmap.getHeight(), this.scaleMatrix, true);
        this.drawMatrix.postScale((float) this.noseBitmap.getWidth(), (float) this.noseBitmap.getHeight());
        this.drawMatrix.setTranslate((float) (this.noseX - this.noseBitmap.getWidth() / 2), (float) (this.noseY - this.noseBitmap.getHeight() / 2));
        canvas.drawBitmap(this.noseBitmap, this.drawMatrix, this.strokePaint);


        // Eye stickers are fitted to a third of the face, so the whole bitmap can reach two thirds
        // of the face size. It is centred on the eye midpoint.
        this.scaleMatrix.setRectToRect(new RectF(0.0F, 0.0F, (float) (this.eyeBitmap.getWidth() / 2), (float) (this.eyeBitmap.getHeight() / 2)), new RectF(0.0F, 0.0F, (float) (this.faceWidth / 3), (float) (this.faceHeight / 3)), Matrix.ScaleToFit.CENTER);
        this.eyeBitmap = Bitmap.createBitmap(this.eyeBitmap, 0, 0, this.eyeBitmap.getWidth(), this.eyeBitmap.getHeight(), this.scaleMatrix, true);
        this.drawMatrix.postScale((float) this.eyeBitmap.getWidth(), (float) this.eyeBitmap.getHeight());
        this.drawMatrix.setTranslate((float) (this.eyeCenterX - this.eyeBitmap.getWidth() / 2), (float) (this.eyeCenterY - this.eyeBitmap.getHeight() / 2));
        canvas.drawBitmap(this.eyeBitmap, this.drawMatrix, this.strokePaint);


        // The hat is fitted to three quarters of the face, so its full bitmap can reach one and a
        // half times the face size. It is also centred on the eye midpoint.
        this.scaleMatrix.setRectToRect(new RectF(0.0F, 0.0F, (float) (this.hatBitmap.getWidth() / 2), (float) (this.hatBitmap.getHeight() / 2)), new RectF(0.0F, 0.0F, (float) (this.faceWidth - this.faceWidth / 4), (float) (this.faceHeight - this.faceHeight / 4)), Matrix.ScaleToFit.CENTER);

        this.hatBitmap = Bitmap.createBitmap(this.hatBitmap, 0, 0, this.hatBitmap.getWidth(), this.hatBitmap.getHeight(), this.scaleMatrix, true);
        // setTranslate below resets the matrix after these posts, so the draw uses only the
        // translation.
        this.drawMatrix.postRotate(90.0F);
        this.drawMatrix.postScale((float) this.hatBitmap.getWidth(), (float) this.hatBitmap.getHeight());
        this.drawMatrix.setTranslate((float) (this.eyeCenterX - this.hatBitmap.getWidth() / 2), (float) (this.eyeCenterY - this.hatBitmap.getHeight() / 2));
        canvas.drawBitmap(this.hatBitmap, this.drawMatrix, this.strokePaint);
    }
}
