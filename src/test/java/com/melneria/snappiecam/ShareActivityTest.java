/*
 * Checks that ShareActivity shows the file whose path arrives in the ImageUri extra, and that its
 * share button sends that file through a chooser. The expected stream is Uri.fromFile of the same
 * file, so the activity must share a file URI built from the path.
 */
package com.melneria.snappiecam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void showsTheSavedImageAndSharesItThroughTheChooser() throws Exception {
        File saved = AppFlow.picture(120, 90, new Rect(10, 10, 50, 60));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("ImageUri", saved.getAbsolutePath())).setup().get();

        ImageView image = share.findViewById(R.id.sharedImage);
        // The bitmap must keep the file's 120-pixel width, so the image is shown as decoded, not
        // resized.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent sits inside the chooser under EXTRA_INTENT, as Intent.createChooser
        // puts it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
