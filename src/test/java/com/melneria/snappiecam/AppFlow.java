/*
 * Builds test pictures and drives the app through its own buttons and activity results to reach
 * each screen, so each screen gets the same intents and extras it gets in use. reset must run
 * before each test because the app keeps layers, photo items and the camera choice in static
 * fields that outlive an activity. open takes the intent that the previous screen queued and
 * builds the target from it, so each step consumes one started activity.
 */
package com.melneria.snappiecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.melneria.snappiecam.facetracker.CamMainActivity;
import com.melneria.snappiecam.facetracker.FaceTrackerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures for the tests and the app's own ways from the launcher to each screen. */
public final class AppFlow {
    /**
     * These are the colours the tests look for. picture paints skin, and the tests expect the
     * other colours where a look's features or a sticker appear in a saved image.
     */
    public static final int SKIN = Color.rgb(230, 180, 140);
    public static final int EYES = Color.rgb(0, 60, 255);
    public static final int NOSE = Color.rgb(230, 0, 0);
    public static final int LIPS = Color.rgb(200, 0, 140);
    public static final int HAIR = Color.rgb(110, 60, 20);
    public static final int STICKER = Color.rgb(0, 170, 60);
    /** The look (gridNo 8) that has eyes, nose, lips and hair. */
    public static final int FULL_LOOK = 8;

    private AppFlow() {
    }

    /** Clears what the app keeps in static fields between screens, and mounts storage. */
    public static void reset() {
        MainActivity.layers.clear();
        CamMainActivity.photoItems.clear();
        // Puts the camera choice back to true so that every test starts from the same value.
        FaceTrackerActivity.useFrontCamera = true;
        System.clearProperty("camera.picture");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Skin-coloured face boxes on a white ground, written as a PNG file. */
    public static File picture(int width, int height, Rect... faces) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint skin = new Paint();
        skin.setColor(SKIN);
        for (Rect face : faces) {
            // Each face is a filled rectangle; where faces overlap, later ones paint over earlier
            // ones.
            new Canvas(bitmap).drawRect(face, skin);
        }
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the picture enters the app with exact colours.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static GridCameraLayoutActivity launcher(int look) {
        GridCameraLayoutActivity launcher = Robolectric.buildActivity(GridCameraLayoutActivity.class).setup().get();
        GridView grid = launcher.findViewById(R.id.lookGrid);
        // Clicking position look fires the launcher's item listener, which stores look as gridNo.
        grid.performItemClick(grid.getChildAt(look), look, look);
        return launcher;
    }

    /** The camera screen, the stand-in camera seeing the picture. */
    public static ActivityController<FaceTrackerActivity> camera(int look, File picture, boolean permitted) {
        // The path is set in the camera.picture system property before the camera screen is built.
        System.setProperty("camera.picture", picture.getAbsolutePath());
        if (permitted) {
            // When permitted is false no grant is made, so the permission stays as the test left
            // it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        GridCameraLayoutActivity launcher = launcher(look);
        launcher.findViewById(R.id.btn_camera).performClick();
        return open(launcher, FaceTrackerActivity.class);
    }

    public static ActivityController<CamMainActivity> camEditor(int look, File picture) {
        FaceTrackerActivity camera = camera(look, picture, true).get();
        // Capturing is expected to start CamMainActivity, which open checks.
        camera.findViewById(R.id.btn_capture).performClick();
        return open(camera, CamMainActivity.class);
    }

    public static MainActivity galleryEditor(int look, File picture) {
        GridCameraLayoutActivity launcher = launcher(look);
        launcher.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        // Delivers a file URI to the launcher's onActivityResult, which copies the file and starts
        // MainActivity.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return open(launcher, MainActivity.class).get();
    }

    /** Builds the screen that the given one started last, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the last started screen is of another type; a null intent throws
        // instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static Bitmap snapshot(View view) {
        // Draws the view at its current size. A view with zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Each channel within 40 of the expected colour, which JPEG's loss stays inside. */
    public static void assertColour(int expected, int pixel) {
        // The alpha must exceed 200 and each channel must differ by less than 40. Against (230, 0,
        // 0), the pixel (200, 30, 10) passes, but a red of 185, which is 45 off, fails.
        assertTrue(String.format("expected #%06X, was #%08X", expected & 0xFFFFFF, pixel),
                Color.alpha(pixel) > 200
                        && Math.abs(Color.red(pixel) - Color.red(expected)) < 40
                        && Math.abs(Color.green(pixel) - Color.green(expected)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 40);
    }
}
