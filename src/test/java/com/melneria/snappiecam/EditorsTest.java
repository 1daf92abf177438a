/*
 * Runs both editors end to end through AppFlow. It checks the saved image pixel by pixel, the text
 * and emoji dialog, sticker layers under touch, the seek bar's padding, file naming, the storage
 * choice and a failed save. Every test starts from reset and a plain 320×320 picture. Most tests
 * read the saved file's path from the intent that the save button sends to ShareActivity.
 */
package com.melneria.snappiecam;

import static com.melneria.snappiecam.AppFlow.FULL_LOOK;
import static com.melneria.snappiecam.AppFlow.assertColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melneria.snappiecam.facetracker.CamMainActivity;
import com.melneria.snappiecam.facetracker.FaceTrackerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    /**
     * A white picture with no face boxes drawn on it.
     */
    private File plain;

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
        plain = AppFlow.picture(320, 320);
    }

    @Test
    public void aCapturedPhotoIsTurnedUprightMirroredAndGetsTheLook() throws Exception {
        // 400x300 scales to 320x240, turns to 240x320 and mirrors: the face lands at (60, 100)-(180, 260).
        ActivityController<CamMainActivity> controller = AppFlow.camEditor(FULL_LOOK,
                AppFlow.picture(400, 300, new Rect(75, 75, 275, 225)));
        // Both earlier screens are already finishing once the editor is open.
        assertTrue(FaceTrackerActivity.instance.isFinishing());
        assertTrue(GridCameraLayoutActivity.instance.isFinishing());

        // The face spans x 60 to 180, so x 120 is its middle column, and the features are checked
        // there from top to bottom.
        Bitmap saved = BitmapFactory.decodeFile(savedPath(controller.get()));
        assertEquals(240, saved.getWidth());
        assertColour(AppFlow.EYES, saved.getPixel(120, 164));
        assertColour(AppFlow.NOSE, saved.getPixel(120, 196));
        assertColour(AppFlow.LIPS, saved.getPixel(120, 228));
        assertColour(AppFlow.HAIR, saved.getPixel(120, 74));
        // This point is inside the face but left of and below the features, so it must still be
        // skin.
        assertColour(AppFlow.SKIN, saved.getPixel(70, 250));

        // The captured file passed as "ImageUri" must be gone once the editor is destroyed.
        File captured = new File(controller.get().getIntent().getStringExtra("ImageUri"));
        assertTrue(captured.exists());
        controller.destroy();
        assertFalse(captured.exists());
    }

    @Test
    public void aGalleryPhotoIsCroppedSquareAndEachFaceGetsTheLook() throws Exception {
        // The centre crop of 320x400 takes 40 rows off the top: the faces land at y 100 to 260.
        MainActivity editor = AppFlow.galleryEditor(FULL_LOOK, AppFlow.picture(320, 400,
                new Rect(20, 140, 140, 300), new Rect(180, 140, 300, 300)));
        // The two faces span x 20 to 140 and 180 to 300, so their middle columns are 80 and 240.
        Bitmap saved = BitmapFactory.decodeFile(savedPath(editor));
        // A height of 320 shows that the 400-row picture was cropped to a square.
        assertEquals(320, saved.getHeight());
        for (int x : new int[] {80, 240}) {
            assertColour(AppFlow.EYES, saved.getPixel(x, 164));
            assertColour(AppFlow.NOSE, saved.getPixel(x, 196));
            assertColour(AppFlow.LIPS, saved.getPixel(x, 228));
            assertColour(AppFlow.HAIR, saved.getPixel(x, 74));
        }

        // With no face in the picture, the face button must close the editor and start nothing.
        MainActivity other = AppFlow.galleryEditor(1, plain);
        other.findViewById(R.id.btn_face).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void doneSetsTheTextWithItsEmojiAndCancelLeavesIt() {
        CamMainActivity editor = AppFlow.camEditor(1, plain).get();
        editor.findViewById(R.id.btn_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editText);
        input.setText("Hi");
        // The cursor sits after "H", where the first emoji from the gallery, at position 0, must
        // be inserted.
        input.setSelection(1);
        ((Gallery) dialog.findViewById(R.id.emojiGallery)).performItemClick(null, 0, 0);
        dialog.findViewById(R.id.btn_edittext_done).performClick();

        assertFalse(dialog.isShowing());
        TextView text = editor.findViewById(R.id.textView);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.shadowLayout).getVisibility());
        Spanned shown = (Spanned) text.getText();
        // The emoji is one placeholder character at index 1, between "H" and "i", carrying an
        // ImageSpan.
        assertEquals("H.i", shown.toString());
        ImageSpan[] emoji = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, emoji.length);
        assertEquals(1, shown.getSpanStart(emoji[0]));
        // Tapping the shown text must open the dialog again.
        text.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MainActivity other = AppFlow.galleryEditor(1, plain);
        other.findViewById(R.id.btn_text).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Bye");
        // Cancel must leave the text view empty even though text was typed into the dialog.
        dialog.findViewById(R.id.btn_edittext_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", ((TextView) other.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aTappedStickerIsALayerToDragPinchOutlineAndSave() {
        MainActivity editor = AppFlow.galleryEditor(1, plain);
        editor.findViewById(R.id.btn_sticker).performClick();
        Gallery stickers = editor.findViewById(R.id.stickerGallery);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        // Position 0 of the gallery is the first sticker, which must appear in the view's centre.
        stickers.performItemClick(null, 0, 0);
        View photo = editor.findViewById(R.id.mLayout);
        View layers = editor.findViewById(R.id.photoSorter);
        assertColour(AppFlow.STICKER, AppFlow.snapshot(layers).getPixel(160, 160));

        touch(photo, MotionEvent.ACTION_DOWN, 160, 160);
        touch(photo, MotionEvent.ACTION_MOVE, 200, 180);
        touch(photo, MotionEvent.ACTION_UP, 200, 180);
        Bitmap dragged = AppFlow.snapshot(layers);
        // The 64-pixel sticker, now centred at (200, 180), spans x 168 to 232, so (160, 160) and
        // (250, 180) must be clear.
        assertColour(AppFlow.STICKER, dragged.getPixel(200, 180));
        assertEquals(0, dragged.getPixel(160, 160));
        assertEquals(0, dragged.getPixel(250, 180));

        // Two fingers 40 apart spread to 80: the 64-pixel sticker doubles.
        touch(photo, MotionEvent.ACTION_DOWN, 180, 180);
        // Pointer index 1 goes in the action's index bits, which marks the second finger as the
        // one going down.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180, 180, 220, 180);
        touch(photo, MotionEvent.ACTION_MOVE, 160, 180, 240, 180);
        // Lifting pointer 1 leaves pointer 0 as the drag origin, so the final UP moves nothing.
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 180, 240, 180);
        touch(photo, MotionEvent.ACTION_UP, 160, 180);
        // At scale 2 the sticker spans x 136 to 264, so x 250 now lies on it.
        assertColour(AppFlow.STICKER, AppFlow.snapshot(layers).getPixel(250, 180));

        // (136, 180) is on the layer's left edge. It is clear until the centre key turns outlines
        // on, and then it is white.
        assertEquals(0, AppFlow.snapshot(layers).getPixel(136, 180));
        editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertColour(Color.WHITE, AppFlow.snapshot(layers).getPixel(136, 180));

        // The saved photo must show the dragged and scaled sticker at the same place.
        assertColour(AppFlow.STICKER, BitmapFactory.decodeFile(savedPath(editor)).getPixel(250, 180));
    }

    @Test
    public void theSeekBarLiftsTheTextStripByAShareOfTheScreenWidth() {
        for (Activity editor : new Activity[] {AppFlow.galleryEditor(1, plain), AppFlow.camEditor(1, plain).get()}) {
            int screenWidth = editor.getResources().getDisplayMetrics().widthPixels;
            ((SeekBar) editor.findViewById(R.id.blurSeekbar)).setProgress(25);
            // The padding is 25% of the width with integer division, so a 480-pixel screen gives
            // 120.
            assertEquals(25 * screenWidth / 100, editor.findViewById(R.id.outerStripLayout).getPaddingBottom());
        }
    }

    @Test
    public void eachSaveGetsTheNextNumberAndOpensTheShareScreen() {
        // While storage is mounted, saves go to this folder on external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "SnappieCam");
        MainActivity first = AppFlow.galleryEditor(1, plain);
        // The second save's name is the first's with its final digit one higher, and each editor
        // closes after saving.
        assertEquals(new File(folder, "21315584341.jpg").getAbsolutePath(), savedPath(first));
        assertTrue(first.isFinishing());
        CamMainActivity second = AppFlow.camEditor(1, plain).get();
        assertEquals(new File(folder, "21315584342.jpg").getAbsolutePath(), savedPath(second));
        assertTrue(second.isFinishing());
    }

    @Test
    public void withoutMountedStorageTheSaveGoesToAppStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        for (Activity editor : new Activity[] {AppFlow.galleryEditor(1, plain), AppFlow.camEditor(1, plain).get()}) {
            String path = savedPath(editor);
            // With storage removed, the file goes under getFilesDir and keeps the picture's
            // 320-pixel width.
            assertEquals(new File(editor.getFilesDir(), "Image_1.jpg").getAbsolutePath(), path);
            assertEquals(320, BitmapFactory.decodeFile(path).getWidth());
        }
    }

    @Test
    public void aFailedSaveIsToldAndTheEditorStays() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        for (Activity editor : new Activity[] {AppFlow.galleryEditor(1, plain), AppFlow.camEditor(1, plain).get()}) {
            // A folder where the saved file goes: the copy cannot open it.
            new File(editor.getFilesDir(), "Image_1.jpg").mkdirs();
            editor.findViewById(R.id.btn_save).performClick();
            // The toast text must match exactly, no screen may start, and the editor must stay
            // open.
            assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(editor).getNextStartedActivity());
            assertFalse(editor.isFinishing());
        }
    }

    @Test
    public void aNewEditorShowsNoneOfTheLastOnesStickers() {
        // The earlier editors each leave a sticker at (60, 60); the fresh editors must show only
        // their own sticker, at (160, 160).
        addStickerAt(AppFlow.galleryEditor(1, plain), 60);
        addStickerAt(AppFlow.camEditor(1, plain).get(), 60);
        for (Activity editor : new Activity[] {AppFlow.galleryEditor(1, plain), AppFlow.camEditor(1, plain).get()}) {
            addStickerAt(editor, 160);
            Bitmap layers = AppFlow.snapshot(editor.findViewById(R.id.photoSorter));
            assertColour(AppFlow.STICKER, layers.getPixel(160, 160));
            // A value of 0 is fully transparent, so no layer from an earlier editor may be drawn
            // there.
            assertEquals(0, layers.getPixel(60, 60));
        }
    }

    /** Adds the first sticker and drags it from the middle to (at, at). */
    private static void addStickerAt(Activity editor, int at) {
        editor.findViewById(R.id.btn_sticker).performClick();
        ((Gallery) editor.findViewById(R.id.stickerGallery)).performItemClick(null, 0, 0);
        View photo = editor.findViewById(R.id.mLayout);
        touch(photo, MotionEvent.ACTION_DOWN, 160, 160);
        touch(photo, MotionEvent.ACTION_MOVE, at, at);
        touch(photo, MotionEvent.ACTION_UP, at, at);
    }

    /** Saves and returns the path that the share screen is opened with. */
    private static String savedPath(Activity editor) {
        editor.findViewById(R.id.btn_save).performClick();
        // Takes and removes the next queued started intent, so each call consumes exactly one.
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share.getStringExtra("ImageUri");
    }

    /** One touch event with a pointer at each (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs, so the second pair is pointer index 1
            // with id 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The times, meta and button state, device, edge flags, source and flags are all 0, and
        // the x and y precision are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }
}
