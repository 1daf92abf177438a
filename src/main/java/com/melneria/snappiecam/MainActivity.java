/*
 * Turns one photo into an edited picture that can be saved and shared. onCreate reads the chosen
 * image path and face-set index from the intent, crops the photo to a square as wide as the
 * screen, finds faces in it and paints the matching eyes, nose, lips, extra and hat images
 * straight onto that bitmap, which is also the layout's background. Later the user can add movable
 * sticker layers through addLayer and photoSorter, and can type text with inline emoji in a
 * dialog. Saving renders canvasLayout to a temporary JPEG, copies it to a numbered file and opens
 * ShareActivity with its path. The static photoSorter, instance and layers fields tie addLayer to
 * the latest activity, so onCreate must run before any addLayer call.
 */
package com.melneria.snappiecam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melneria.snappiecam.layers.BitmapLayer;
import com.melneria.snappiecam.layers.LayerItem;
import com.melneria.snappiecam.photosortr.PhotoSortrView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Set only when the detector is operational; otherwise it stays null and no face stickers are
	 * painted.
	 */
	private SparseArray<Face> faces;
	/**
	 * The five face-part bitmaps all come from the same gridIndex in onCreate; resourceBitmap
	 * holds the latest gallery sticker, and photoBitmap is the square mutable photo that canvas
	 * paints into.
	 */
	private Bitmap hatBitmap, noseBitmap, lipsBitmap, eyesBitmap,
			extraBitmap, resourceBitmap, photoBitmap;
	private int faceWidth;
	public File tempPhotoFile = null, savedPhotoFile = null;
	public String imagePath;
	private RelativeLayout canvasLayout;
	private Canvas canvas;
	private Paint paint;
	/**
	 * The landmark coordinates hold the values from the face most recently handled by
	 * applyFaceStickers.
	 */
	private int gridIndex, noseX, noseY, lipX, lipY;
	private int screenWidth;
	private EditText textInput = null;
	private TextView textPreview = null;
	private Dialog textDialog;
	private Gallery emojiGallery;
	/**
	 * Used by onItemClick, which indexes it by the position tapped in the text dialog's emoji
	 * gallery.
	 */
	private Integer[] emojiIcons = { R.drawable.stickers_21,
			R.drawable.stickers_22, R.drawable.stickers_23,
			R.drawable.stickers_24, R.drawable.stickers_25,
			R.drawable.stickers_26, R.drawable.stickers_27,
			R.drawable.stickers_28, R.drawable.stickers_1,
			R.drawable.stickers_2, R.drawable.stickers_3, R.drawable.stickers_4,
			R.drawable.stickers_5, R.drawable.stickers_6, R.drawable.stickers_7,
			R.drawable.stickers_8, R.drawable.stickers_9,
			R.drawable.stickers_10, R.drawable.stickers_11,
			R.drawable.stickers_12, R.drawable.stickers_13,
			R.drawable.stickers_14, R.drawable.stickers_15,
			R.drawable.stickers_16, R.drawable.stickers_17,
			R.drawable.stickers_18, R.drawable.stickers_19,
			R.drawable.stickers_20 };
	/**
	 * Indexed by stickerClickListener with the tapped gallery position; each tap adds one new
	 * movable layer.
	 */
	private Integer[] stickerImages = { R.drawable.sticker1, R.drawable.sticker2,
			R.drawable.sticker3, R.drawable.sticker4, R.drawable.sticker5,
			R.drawable.sticker6, R.drawable.sticker7, R.drawable.sticker8,
			R.drawable.sticker9, R.drawable.sticker10, R.drawable.sticker11,
			R.drawable.sticker12, R.drawable.sticker13, R.drawable.sticker14,
			R.drawable.sticker15, R.drawable.sticker16, R.drawable.sticker17,
			R.drawable.sticker18, R.drawable.sticker19, R.drawable.sticker20,
			R.drawable.sticker21, R.drawable.sticker22, R.drawable.sticker23,
			R.drawable.sticker24, R.drawable.sticker25, R.drawable.sticker26,
			R.drawable.sticker27, R.drawable.sticker28, R.drawable.sticker29,
			R.drawable.sticker30, R.drawable.sticker31, R.drawable.sticker32,
			R.drawable.sticker33, R.drawable.sticker34, R.drawable.sticker35,
			R.drawable.sticker36, R.drawable.sticker37, R.drawable.sticker38,
			R.drawable.sticker39, R.drawable.sticker40, R.drawable.sticker41,
			R.drawable.sticker42, R.drawable.sticker43, R.drawable.sticker44,
			R.drawable.sticker45, R.drawable.sticker46, R.drawable.sticker47,
			R.drawable.sticker48, R.drawable.sticker49, R.drawable.sticker50,
			R.drawable.sticker51, R.drawable.sticker52, R.drawable.sticker53,
			R.drawable.sticker54, R.drawable.sticker55, R.drawable.sticker56,
			R.drawable.sticker57, R.drawable.sticker58, R.drawable.sticker59,
			R.drawable.sticker60, R.drawable.sticker61, R.drawable.sticker62,
			R.drawable.sticker63, R.drawable.sticker64, R.drawable.sticker65, };
	/**
	 * Positions holding transprant are still decoded and drawn, so a set without a nose simply
	 * paints that image at the nose landmark.
	 */
	private Integer[] noseImages = { R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.nose_4,
			R.drawable.nose_5, R.drawable.transprant, R.drawable.nose_7,
			R.drawable.transprant, R.drawable.nose_9, R.drawable.nose_10,
			R.drawable.nose_11, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant };
	private Integer[] lipImages = { R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.lips_7, R.drawable.transprant,
			R.drawable.lips_9, R.drawable.lips_10, R.drawable.lips_11,
			R.drawable.lips_12, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, };
	private Integer[] extraImages = { R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, };
	private Integer[] eyeImages = { R.drawable.eye_1, R.drawable.eye_2,
			R.drawable.eye_3, R.drawable.transprant, R.drawable.transprant,
			R.drawable.eye_6, R.drawable.transprant, R.drawable.eye_8,
			R.drawable.eye_9, R.drawable.transprant, R.drawable.transprant,
			R.drawable.transprant, R.drawable.eye_13, R.drawable.eye_14,
			R.drawable.eye_15, R.drawable.eye_16, R.drawable.transprant,
			R.drawable.eye_18, R.drawable.eye_19, R.drawable.eye_20 };
	/**
	 * gridIndex selects the same position in this array and in the eye, nose, lip and extra
	 * arrays, so one index picks a whole face set.
	 */
	private Integer[] hatImages = { R.drawable.hat_1, R.drawable.hat_2,
			R.drawable.hat_3, R.drawable.hat_4, R.drawable.hat_5,
			R.drawable.hat_6, R.drawable.hat_7, R.drawable.hat_8,
			R.drawable.hair_9, R.drawable.hat_10, R.drawable.hat_11,
			R.drawable.hat_12, R.drawable.transprant, R.drawable.hat_14,
			R.drawable.hat_15, R.drawable.transprant, R.drawable.hat_17,
			R.drawable.hat_18, R.drawable.hat_19, R.drawable.hat_20 };
	/**
	 * eyeX and eyeY hold the midpoint between the two eyes, where both the eyes and the hat are
	 * centred.
	 */
	private int eyeY;

	private int eyeX;
	/**
	 * Static so the static addLayer can reach the view; onCreate assigns it.
	 */
	static PhotoSortrView photoSorter;
	private Display display;
	private Point screenSize;
	AdManager adManager;
	/**
	 * Static, so addLayer can reach it. onCreate empties it, so each photo starts without layers.
	 */
	public static ArrayList<LayerItem> layers = new ArrayList<LayerItem>();
	public static boolean textClicked;
	/**
	 * Passed to photoSorter.loadLayers by addLayer; onCreate points it at the newest activity.
	 */
	private static MainActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		adManager = new AdManager(this);
		display = ((WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		// Newer platforms fill screenSize through getSize; older ones fall back to the deprecated
		// getWidth, and both yield the pixel width used for the square photo.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
		} else {
			screenWidth = display.getWidth();
		}
		// Defaults to 1 when the intent has no gridNo, so the second entry of each face-part array
		// is used.
		gridIndex = getIntent().getIntExtra("gridNo", 1);
		eyesBitmap = BitmapFactory.decodeResource(getResources(), eyeImages[gridIndex]);
		noseBitmap = BitmapFactory.decodeResource(getResources(), noseImages[gridIndex]);
		lipsBitmap = BitmapFactory.decodeResource(getResources(), lipImages[gridIndex]);
		hatBitmap = BitmapFactory.decodeResource(getResources(), hatImages[gridIndex]);
		extraBitmap = BitmapFactory.decodeResource(getResources(), extraImages[gridIndex]);
		// The ImageUri extra is treated as a file-system path and decoded directly from disk.
		imagePath = getIntent().getExtras().getString("ImageUri");
		photoBitmap = BitmapFactory.decodeFile(imagePath);
		// extractThumbnail centre-crops and scales to a square, so a 1080-wide screen gives a
		// 1080x1080 photo whatever the source ratio.
		photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, screenWidth, screenWidth);
		// Canvas needs a mutable bitmap; the thumbnail may be the decoded, immutable one.
		photoBitmap = photoBitmap.copy(Bitmap.Config.ARGB_8888, true);
		canvasLayout = (RelativeLayout) findViewById(R.id.mLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		
		// The layout is fixed to the same square and centred, so its background drawable maps one
		// to one onto photoBitmap.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		canvasLayout.setLayoutParams(params);
		canvasLayout.setBackgroundDrawable(new BitmapDrawable(photoBitmap));
		// Anything drawn on this canvas changes photoBitmap itself, and with it the layout
		// background.
		canvas = new Canvas(photoBitmap);

		paint = new Paint();
		// Landmarks are required, since applyFaceStickers places every part by eye, nose and mouth
		// positions.
		FaceDetector detector = new FaceDetector.Builder(this).setTrackingEnabled(true)
				.setLandmarkType(FaceDetector.ALL_LANDMARKS)
				.setMode(FaceDetector.ACCURATE_MODE).build();
		// Detection runs on the cropped bitmap, so landmark coordinates are already in photoBitmap
		// pixels.
		if (detector.isOperational()) {
			Frame frame = new Frame.Builder().setBitmap(photoBitmap).build();
			faces = detector.detect(frame);
		}
		// The detector is used for this single frame only and released right away.
		detector.release();
		if(faces!=null)
		{
			try{
				applyFaceStickers();
			}
			catch(Exception e)
			{}
		}
		// All four buttons share onClick, which switches on the view id.
		findViewById(R.id.btn_face).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);

		SeekBar seekBar = (SeekBar) findViewById(R.id.blurSeekbar);
		seekBar.setOnSeekBarChangeListener(this);

		// The sticker gallery has its own listener, leaving the activity's onItemClick for the
		// emoji gallery alone.
		Gallery stickerGallery = (Gallery) findViewById(R.id.stickerGallery);
		stickerGallery.setAdapter(new StickerAdapter2(this));
		stickerGallery.setOnItemClickListener(stickerClickListener);

		textPreview = (TextView) findViewById(R.id.textView);
		
		textPreview.setOnClickListener(this);
		
		photoSorter = (PhotoSortrView) findViewById(R.id.photoSorter);
		photoSorter.setVisibility(View.VISIBLE);
		// The layers list is static and would otherwise keep layers from an earlier photo.
		layers.clear();
		instance = this;
		// The temp folder is made before the storage check, and the temp file is where btn_save
		// writes the JPEG before copying it.
		String extDir = Environment.getExternalStorageDirectory().toString();
		File folders = new File(extDir+"/" + getString(R.string.app_name) +"/temp");
		folders.mkdirs();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			tempPhotoFile = new File(extDir+"/" + getString(R.string.app_name) +"/temp/", TEMP_PHOTO_FILE_NAME);
			try {
				// Opening and closing a stream creates the temp file empty or truncates an
				// existing one.
				new FileOutputStream(tempPhotoFile).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Without mounted external storage, the temp file goes in the app's private files
			// directory.
			tempPhotoFile = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * Decodes the tapped sticker at full resource size and hands it to addLayer as a new movable
	 * layer.
	 */
	AdapterView.OnItemClickListener stickerClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			resourceBitmap = BitmapFactory.decodeResource(getResources(), 
					stickerImages[position]);
			addLayer(resourceBitmap);
			
		}

	};

	/**
	 * Reset for each face, so a face without an eye landmark gets no eyes or hat.
	 */
	private int firstEyeX = 0;
	private int firstEyeY = 0;
	private int secondEyeX = 0;
	private int secondEyeY = 0;

	private void applyFaceStickers() {
		float scaleFactor = 1;
		// Every detected face gets its own full set of parts, drawn in turn onto the same photo.
		for (int i = 0; i < faces.size(); i++) {
			Face thisFace = faces.valueAt(i);
			faceWidth = (int) (thisFace.getWidth());
			// Clearing these per face keeps one face's landmarks from placing parts on the next
			// face.
			firstEyeX = secondEyeX = noseX = lipX = eyeX = 0;
			for (Landmark landmark : thisFace.getLandmarks()) {
				// With scaleFactor 1 the landmark position is used as is, which matches because
				// detection ran on the bitmap the canvas draws into.
				int cx = (int) (landmark.getPosition().x * scaleFactor);
				int cy = (int) (landmark.getPosition().y * scaleFactor);
				int type = landmark.getType();
				switch(type) {
		        case Landmark.LEFT_EYE: 
		        	firstEyeX = cx;
		        	firstEyeY = cy;
		            break;
		        case Landmark.RIGHT_EYE: 
		        	secondEyeX = cx;
		        	secondEyeY = cy;
		            break;
		        case Landmark.LEFT_CHEEK: 
		            break;
		        case Landmark.RIGHT_CHEEK: 
		            break;
		        case Landmark.LEFT_EAR : 
		            break;
		        case Landmark.RIGHT_EAR: 
		            break;
		        case Landmark.LEFT_EAR_TIP: 
		            break;
		        case Landmark.RIGHT_EAR_TIP: 
		            break;
		          
		        case Landmark.NOSE_BASE: 
		        	noseX = cx;
		        	noseY = cy;
		            break;
		        case Landmark.BOTTOM_MOUTH: 
		        	lipX = cx;
		        	lipY = cy;
		            break;
		        case Landmark.LEFT_MOUTH: 
		            break;
		        case Landmark.RIGHT_MOUTH: 
		            break;
		        default:
		            break;
				}

				

			}
			// Zero means "not found", so an eye at x = 0 is ignored and drawSticker skips a part at
			// x = 0. The midpoint of left (100,200) and right (180,210) is (140,205).
			if (firstEyeX != 0 && secondEyeX!=0) {
				// Half the eye-to-eye offset added to the left eye gives the midpoint; integer
				// division rounds toward zero.
				eyeX = secondEyeX - firstEyeX;
				eyeY = secondEyeY -  firstEyeY;
				eyeX = firstEyeX + eyeX/2;
				eyeY = firstEyeY + eyeY/2;
			}   
			
			// Sizes are relative to face width. With faceWidth 200, lips and nose get a 100 box,
			// eyes 150, hat 400. The extra part shares the nose position, and eyes and hat share the eye
			// midpoint.
			drawSticker(lipsBitmap, faceWidth / 2, lipX, lipY);
			drawSticker(extraBitmap, faceWidth / 2, noseX, noseY);
			drawSticker(noseBitmap, faceWidth / 2, noseX, noseY);
			drawSticker(eyesBitmap, faceWidth - faceWidth/4, eyeX, eyeY);
			drawSticker(hatBitmap, faceWidth + faceWidth , eyeX, eyeY);
		}
	}

	/**
	 * Scales the bitmap to fit a wdt x wdt box, keeping its aspect ratio, then draws it centred on
	 * (centerX, centerY) straight into photoBitmap. For example, a 300x150 sticker with wdt 100
	 * becomes 100x50 and its top-left corner lands at (centerX-50, centerY-25). A part whose
	 * landmark was not found (centerX 0) is not drawn.
	 */
	private void drawSticker(Bitmap bitmap, float wdt, int centerX, int centerY) {
		// Skipping x = 0 is how a missing landmark is honoured, since applyFaceStickers leaves
		// such parts at zero.
		if (centerX == 0) return;
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(),
				bitmap.getHeight()), new RectF(0, 0, wdt, wdt),
				Matrix.ScaleToFit.CENTER);
		// createBitmap with the fit matrix and filtering on produces the resized copy that is then
		// placed.
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		Matrix transformMatrix = new Matrix();
		transformMatrix.postScale(scaledBitmap.getWidth(),
				scaledBitmap.getHeight());
		transformMatrix.setTranslate(centerX - scaledBitmap.getWidth() / 2,
				centerY - scaledBitmap.getHeight() / 2);
		canvas.drawBitmap(scaledBitmap, transformMatrix, paint);
	}

	@Override
	public void onClick(View view) {
		// Clicks come from the activity's buttons, the text preview, and the done and cancel
		// buttons of the text dialog.
		switch (view.getId()) {
		case R.id.btn_save:
			// Laying out canvasLayout at its measured size before reading the drawing cache makes
			// the cache match the on-screen square.
			canvasLayout.setDrawingCacheEnabled(true);
			int width = canvasLayout.getMeasuredWidth();
			int height = canvasLayout.getMeasuredHeight();
			canvasLayout.layout(0, 0, width, height);
			Bitmap cache = canvasLayout
					.getDrawingCache(true);

			boolean saved = false;
			// saved records whether the JPEG reached the temp file; try-with-resources closes the
			// stream on both paths.
			try (FileOutputStream out = new FileOutputStream(tempPhotoFile)) {
				saved = cache.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (MainActivity.this);
		    // The counter is bumped and committed before the file is written, so every save gets a
		    // new number. With a stored count of 4, the name ends in "5.jpg".
		    int imgCount = prefs.getInt("count",0);
		    SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("count", imgCount+1);
		    editor.commit();
			String extDir = Environment.getExternalStorageDirectory().toString();
			
			File folders = new File(extDir+"/" + getString(R.string.app_name));
			folders.mkdir();
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

				// The name uses the new counter value, so with a stored count of 4 this save ends
				// in 5.jpg.
				savedPhotoFile = new File(extDir+"/" + getString(R.string.app_name) +"/"+R.string.app_name+(imgCount+1)+".jpg");
				try {
					new FileOutputStream(savedPhotoFile).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// This branch ignores the counter, so each save there gets the same name.
				savedPhotoFile = new File(getFilesDir(), "Image_1.jpg");
			}
			try {
				// Copying rather than writing directly means the saved file is only filled once
				// the temp JPEG exists.
				copyFile(tempPhotoFile, savedPhotoFile);
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}
			// The layout is given back a centred size equal to the cache, undoing the layout call
			// made for the capture.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					cache.getWidth(),
					cache.getHeight());
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			canvasLayout.setLayoutParams(params);
			canvasLayout.setDrawingCacheEnabled(false);
			// A failed write or copy is told, and the user stays here to try again.
			if (!saved) {
				Toast.makeText(MainActivity.this, "Could not save the image", Toast.LENGTH_SHORT).show();
				break;
			}
			Toast.makeText(MainActivity.this, "Save to : "+extDir,Toast.LENGTH_SHORT).show();
			try{
				// Scanning adds the new file to the media store so galleries can list it; the
				// completion callback does nothing.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { savedPhotoFile.getAbsolutePath() }, null,
		                new MediaScannerConnection.OnScanCompletedListener() {
		            public void onScanCompleted(String path, Uri uri) {
		            }});
			}
			catch(Exception e){
				
			}
			// ShareActivity receives the saved path under the same ImageUri key this activity
			// reads.
			Intent i = new Intent(getApplicationContext(), ShareActivity.class);
			i.putExtra("ImageUri",savedPhotoFile.getAbsolutePath());
			startActivity(i);
			adManager.showAd();
			finish();
			break;

		// The face button only closes this editor.
		case R.id.btn_face:
			finish();
			break;

		// Shows the sticker gallery and hides the turban gallery and the shadow layout.
		case R.id.btn_sticker:
			findViewById(R.id.turbanGallery).setVisibility(View.GONE);
			findViewById(R.id.stickerGallery).setVisibility(View.VISIBLE);
			findViewById(R.id.shadowLayout).setVisibility(View.GONE);
			break;

		case R.id.btn_text:
			showTextDialog();
			break;

		// Tapping the preview reopens the dialog and sets textClicked.
		case R.id.textView:
			showTextDialog();
			textClicked = true;
			break;

		// Done copies the dialog text, spans included, into the preview, so inserted emoji appear
		// there too.
		case R.id.btn_edittext_done:
			textDialog.dismiss();
			textPreview.setText(textInput.getText());
			break;

		case R.id.btn_edittext_cancel:
			textDialog.dismiss();
			break;
		}
	}

	/**
	 * Builds a new dialog on each call, so textInput and emojiGallery always refer to the dialog
	 * on screen.
	 */
	private void showTextDialog() {
		findViewById(R.id.stickerGallery).setVisibility(View.GONE);
		findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);
		textDialog = new Dialog(this);
		textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		textDialog.setContentView(R.layout.edit_text_dialog);
		textDialog.findViewById(R.id.btn_edittext_done).setOnClickListener(this);
		textDialog.findViewById(R.id.btn_edittext_cancel).setOnClickListener(this);
		textInput = (EditText) textDialog.findViewById(R.id.editText);
		emojiGallery = (Gallery) textDialog
				.findViewById(R.id.emojiGallery);
		emojiGallery.setAdapter(new StickerAdapter(this));
		// Emoji taps reach the activity's onItemClick, which edits textInput.
		emojiGallery.setOnItemClickListener(this);
		textDialog.show();
	}


	/**
	 * Adds the bitmap as a new layer and reloads the whole list into photoSorter, which is then
	 * redrawn.
	 */
	public static void addLayer(Bitmap bitmap) {
		layers.add(new BitmapLayer(bitmap));
		photoSorter.loadLayers(instance,layers);
		photoSorter.invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The D-pad centre key is handed to photoSorter and consumed; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			photoSorter.onCenterKeyPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The emoji is shown at half its intrinsic size, so a 64x64 icon becomes 32x32 in the
		// text.
		Drawable emoji = getResources().getDrawable(emojiIcons[position]);
		emoji.setBounds(0, 0, emoji.getIntrinsicWidth() / 2,
				emoji.getIntrinsicHeight() / 2);
		// A dot placeholder is inserted at the cursor, which moves past it; with the cursor at 3,
		// end becomes 4 and the image span covers [3, 4).
		int start = textInput.getSelectionStart();
		textInput.getText().insert(start, ".");
		int end = textInput.getSelectionStart();
		SpannableStringBuilder builder = new SpannableStringBuilder(
				textInput.getText());
		builder.setSpan(new ImageSpan(emoji), end - 1, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Replacing the text moves the cursor, so it is set back to just after the emoji.
		textInput.setText(builder);
		textInput.setSelection(end);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress scales to a share of the screen width used as bottom padding; progress 50 with
		// a width of 1080 gives 540 pixels.
		progress = (progress * screenWidth) / 100;
		findViewById(R.id.outerStripLayout).setPadding(0, 0, 0, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private static final String TEMP_PHOTO_FILE_NAME = "TEMP_PHOTO_FILE_NAME1";

	/**
	 * Copies byte for byte through a 1024-byte buffer until read reports the end of the source.
	 */
	private static void copyFile(File sourceFile, File destFile)
			throws IOException {

		InputStream in = new FileInputStream(sourceFile);
		OutputStream out = new FileOutputStream(destFile);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}

		in.close();
		out.close();

	}
}
