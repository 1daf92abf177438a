/*
 * Fills a grid with LOOK_COUNT numbered labels and keeps the tapped cell's zero-based position in
 * gridNo, which goes as the "gridNo" extra to whichever screen comes next. The camera button opens
 * FaceTrackerActivity at once. The gallery button goes through the system picker, and only a
 * successful pick, once copied to a cache file, opens MainActivity. instance is assigned last in
 * onCreate, so it holds the most recently created launcher.
 */
package com.melneria.snappiecam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melneria.snappiecam.facetracker.FaceTrackerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's start: the user picks one of the 20 looks, then opens the face camera or picks a photo
 * from the gallery to edit with that look.
 */
public class GridCameraLayoutActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * This is also the grid's cell count, so the last cell has position 19.
	 */
	private static final int LOOK_COUNT = 20;
	private static final int PICK_IMAGE = 1;
	/** Set in onCreate; CamMainActivity closes this screen through it. */
	public static GridCameraLayoutActivity instance;
	/**
	 * A zero-based grid position whose default of 1 is the second cell; onCreate checks that cell
	 * so the highlight matches the value sent.
	 */
	private int gridNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_camera_layout);
		String[] looks = new String[LOOK_COUNT];
		for (int i = 0; i < LOOK_COUNT; i++) {
			// The format argument is one more than the position, so cell 0 is given 1.
			looks[i] = getString(R.string.look, i + 1);
		}
		GridView lookGrid = (GridView) findViewById(R.id.lookGrid);
		lookGrid.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, looks));
		lookGrid.setItemChecked(gridNo, true);
		lookGrid.setOnItemClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		instance = this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		gridNo = position;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_camera:
			Intent camera = new Intent(this, FaceTrackerActivity.class);
			camera.putExtra("gridNo", gridNo);
			startActivity(camera);
			break;

		case R.id.btn_gallery:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
			break;
		}
	}

	/**
	 * MainActivity decodes "ImageUri" as a file path, so the picked image is copied into the cache
	 * first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request, a cancelled pick or a result without a URI leaves this screen as it
		// is.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		// The name is fixed, so each pick overwrites the previous copy.
		File picked = new File(getCacheDir(), "picked_image");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(picked);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// After a read or write error MainActivity is not started.
			e.printStackTrace();
			return;
		}
		Intent editor = new Intent(this, MainActivity.class);
		editor.putExtra("gridNo", gridNo);
		editor.putExtra("ImageUri", picked.getAbsolutePath());
		startActivity(editor);
	}
}
