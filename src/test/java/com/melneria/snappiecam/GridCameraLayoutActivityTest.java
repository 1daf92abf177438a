package com.melneria.snappiecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.melneria.snappiecam.facetracker.FaceTrackerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridCameraLayoutActivityTest {

    @Before
    public void setUp() {
        AppFlow.reset();
    }

    @Test
    public void cameraOpensTheFaceCameraWithThePickedLook() {
        GridCameraLayoutActivity launcher = AppFlow.launcher(5);
        launcher.findViewById(R.id.btn_camera).performClick();

        // Robolectric records started intents instead of running them, so only the intent is
        // checked here; the -1 default makes a missing gridNo fail the check.
        Intent camera = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FaceTrackerActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(5, camera.getIntExtra("gridNo", -1));
    }

    @Test
    public void galleryOpensTheEditorWithAFileOfThePickedPhoto() throws Exception {
        MainActivity editor = AppFlow.galleryEditor(3, AppFlow.picture(200, 150, new Rect(20, 20, 80, 100)));

        assertEquals(3, editor.getIntent().getIntExtra("gridNo", -1));
        // ImageUri must hold a plain file path, since it goes straight to decodeFile; the 200x150
        // result shows the whole picture was copied, not a crop of the boxed area.
        Bitmap copy = BitmapFactory.decodeFile(editor.getIntent().getStringExtra("ImageUri"));
        assertEquals(200, copy.getWidth());
        assertEquals(150, copy.getHeight());
    }

    @Test
    public void cancelledPickStartsNothing() {
        GridCameraLayoutActivity launcher = AppFlow.launcher(1);
        launcher.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The cancelled result carries null data, which the launcher must accept without starting
        // the editor.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNotNull(GridCameraLayoutActivity.instance);
    }
}
