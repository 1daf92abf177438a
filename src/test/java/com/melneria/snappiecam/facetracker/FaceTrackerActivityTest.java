/*
 * Robolectric tests of the face camera screen, run over the Play services classes under stubs/,
 * whose camera shows a picture file and whose detector boxes anything unlike its top-left pixel.
 * They cover the look drawn over the face, the permission request and its dialogs, switching
 * cameras, capture into the editor and the ad on leaving. Two of them force ad and Play services
 * states through @Config shadows. Every test starts from AppFlow.reset() and a fresh 300x400
 * picture.
 */
package com.melneria.snappiecam.facetracker;

import static com.melneria.snappiecam.AppFlow.FULL_LOOK;
import static com.melneria.snappiecam.AppFlow.assertColour;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melneria.snappiecam.AppFlow;
import com.melneria.snappiecam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FaceTrackerActivityTest {
    /** One face, 120x160 at (50, 100), in a 300x400 frame. */
    private File picture;

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
        picture = AppFlow.picture(300, 400, new Rect(50, 100, 170, 260));
    }

    @Test
    public void theLookFollowsTheFaceOnTheOverlay() throws Exception {
        // The last argument says whether the camera permission is already held; with false the
        // screen asks for it, as the permission tests show.
        ActivityController<FaceTrackerActivity> controller = AppFlow.camera(FULL_LOOK, picture, true);
        View overlay = controller.get().findViewById(R.id.faceOverlay);
        Bitmap shown = AppFlow.snapshot(overlay);
        // Front camera: frame x mirrored, both axes scaled to the overlay.
        float sx = overlay.getWidth() / 300f, sy = overlay.getHeight() / 400f;
        // The face box spans x 50..169, so its centre is 50 + 120 / 2 = 110 in frame pixels;
        // mirrored and scaled it lands at width - 110 * sx, e.g. 600 - 220 = 380 on a 600-wide
        // overlay.
        int x = Math.round(overlay.getWidth() - 110 * sx);
        // The detector stub puts the eyes at y 100 + 0.4 * 160 = 164 (x 86 and 134), the nose base
        // at 196 and the bottom of the mouth at 228. Each graphic must therefore cover the centre
        // column on its row.
        assertColour(AppFlow.EYES, shown.getPixel(x, Math.round(164 * sy)));
        assertColour(AppFlow.NOSE, shown.getPixel(x, Math.round(196 * sy)));
        assertColour(AppFlow.LIPS, shown.getPixel(x, Math.round(228 * sy)));
        // HAIR is sought 72 overlay pixels above the eye row, an offset that is not scaled like
        // the other positions.
        assertColour(AppFlow.HAIR, shown.getPixel(x, Math.round(164 * sy) - 72));
        // Frame x 250 is right of the face box, so its mirrored spot must stay empty: 0 is a fully
        // transparent pixel.
        assertEquals(0, shown.getPixel(Math.round(overlay.getWidth() - 250 * sx), Math.round(164 * sy)));

        // The face leaves the camera's view: its graphic goes.
        System.setProperty("camera.picture", AppFlow.picture(300, 400).getAbsolutePath());
        // The check relies on pause() and resume() restarting the camera source, whose start()
        // reads camera.picture again; with no face in the new frame, MultiProcessor ends the old
        // tracker, which must remove its graphic.
        controller.pause().resume();
        assertEquals(0, AppFlow.snapshot(overlay).getPixel(x, Math.round(164 * sy)));
    }

    @Test
    public void theCameraPermissionIsAskedForAndItsRefusalClosesTheScreen() {
        FaceTrackerActivity camera = AppFlow.camera(1, picture, false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);

        // A denial must show the no_camera_permission dialog and keep the screen open. AlertDialog
        // posts button clicks to the main looper, which is idled before isFinishing is checked.
        camera.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage());
        assertFalse(camera.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void afterARefusalTheReasonIsShownAndItsOkAsksAgain() {
        // With a rationale due, the screen must show the reason first and request nothing until OK
        // is pressed, then ask again with code 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        FaceTrackerActivity camera = AppFlow.camera(1, picture, false).get();
        assertNull(shadowOf(camera).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(camera).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutTheCameraCaptureAndSwitchDoNothing() {
        FaceTrackerActivity camera = AppFlow.camera(1, picture, false).get();
        // Earlier started intents are cleared so the null check below sees only what capture and
        // switch start; with the permission not held, both must do nothing.
        shadowOf(camera).clearNextStartedActivities();
        camera.findViewById(R.id.btn_capture).performClick();
        camera.findViewById(R.id.btn_switch).performClick();
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void aGrantedPermissionStartsTheCamera() {
        ActivityController<FaceTrackerActivity> controller = AppFlow.camera(FULL_LOOK, picture, false);
        controller.get().onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The x below equals the first test's mirrored centre, width - 110 * sx, written as width
        // * (1 - 110 / 300).
        controller.pause().resume();

        View overlay = controller.get().findViewById(R.id.faceOverlay);
        int x = Math.round(overlay.getWidth() * (1 - 110 / 300f));
        assertColour(AppFlow.EYES, AppFlow.snapshot(overlay).getPixel(x, Math.round(overlay.getHeight() * 164 / 400f)));
    }

    @Test
    public void switchRestartsTheScreenOnTheOtherCamera() {
        FaceTrackerActivity front = AppFlow.camera(4, picture, true).get();
        front.findViewById(R.id.btn_switch).performClick();
        // useFrontCamera is static, so it outlives the finished screen and picks the camera of the
        // next one; each switch flips it, and gridNo 4 is carried through the restart.
        assertTrue(front.isFinishing());
        assertFalse(FaceTrackerActivity.useFrontCamera);

        FaceTrackerActivity back = AppFlow.open(front, FaceTrackerActivity.class).get();
        assertEquals(4, back.getIntent().getIntExtra("gridNo", -1));
        back.findViewById(R.id.btn_switch).performClick();
        assertTrue(FaceTrackerActivity.useFrontCamera);
    }

    @Test
    public void captureWritesThePictureAndOpensTheEditorWithIt() {
        FaceTrackerActivity camera = AppFlow.camera(6, picture, true).get();
        camera.findViewById(R.id.btn_capture).performClick();

        // The stub source hands JPEG bytes of the seen picture to the screen's callback. The
        // callback must write them to outputFile and open CamMainActivity with that path and the
        // same gridNo.
        Intent editor = shadowOf(camera).getNextStartedActivity();
        assertEquals(CamMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(6, editor.getIntExtra("gridNo", -1));
        String path = editor.getStringExtra("ImageUri");
        assertEquals(FaceTrackerActivity.outputFile.getAbsolutePath(), path);
        Bitmap captured = BitmapFactory.decodeFile(path);
        assertEquals(300, captured.getWidth());
        // The saved picture is not mirrored: (110, 180) lies inside the face box 50..169 by
        // 100..259 and must be SKIN, while (250, 180) lies outside it and stays white.
        assertColour(AppFlow.SKIN, captured.getPixel(110, 180));
        assertColour(Color.WHITE, captured.getPixel(250, 180));
    }

    @Test
    @Config(shadows = FaceTrackerActivityTest.Interstitial.class,
            instrumentedPackages = "com.google.android.gms.ads")
    public void backClosesTheCameraAndShowsTheAdOnlyOnceLoaded() {
        // The shadow reads these statics for every InterstitialAd, so they are set before the
        // screen is built; with no ad loaded, leaving must still finish and show nothing.
        Interstitial.loaded = false;
        Interstitial.shown = 0;
        FaceTrackerActivity camera = AppFlow.camera(1, picture, true).get();
        camera.findViewById(R.id.btn_turban_camera).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(0, Interstitial.shown);

        Interstitial.loaded = true;
        AppFlow.camera(1, picture, true).get().findViewById(R.id.btn_turban_camera).performClick();
        assertEquals(1, Interstitial.shown);
    }

    @Implements(InterstitialAd.class)
    public static class Interstitial {
        static boolean loaded;
        static int shown;

        @Implementation
        public boolean isLoaded() {
            return loaded;
        }

        @Implementation
        public void show() {
            shown++;
        }
    }

    @Test
    @Config(shadows = FaceTrackerActivityTest.NoPlayServices.class,
            instrumentedPackages = "com.google.android.gms.common")
    public void missingPlayServicesShowTheErrorDialog() {
        AppFlow.camera(1, picture, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    /**
     * Shadow making the availability check return 1, anything but the 0 the stub uses for success,
     * so the screen must show the error dialog that the test then finds showing.
     */
    @Implements(GoogleApiAvailability.class)
    public static class NoPlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return 1;
        }
    }
}
