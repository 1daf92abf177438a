/*
 * Decodes the image file named by the "ImageUri" extra into the view. The share button offers that
 * same file to a chooser of apps that accept images.
 */
package com.melneria.snappiecam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved photo whose absolute path comes as "ImageUri" and shares it.
 */
public class ShareActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept from the intent so that onClick shares the file that is shown.
	 */
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		imagePath = getIntent().getStringExtra("ImageUri");
		ImageView sharedImage = (ImageView) findViewById(R.id.sharedImage);
		// decodeFile yields null for a missing or unreadable file, which leaves the view empty.
		sharedImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		startActivity(Intent.createChooser(send, getString(R.string.share)));
	}
}
