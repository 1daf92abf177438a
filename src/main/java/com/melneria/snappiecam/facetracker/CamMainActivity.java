/*
 * Loads the photo whose path arrives in the intent, shrinks it to the screen width, rotates
 * landscape shots upright and mirrors it. It then runs face detection on the result and paints the
 * eye, nose, lips, hat and extra images chosen by gridNo onto each face's landmarks. The same
 * mutable bitmap is both the layout background and the canvas target, so those paints show on
 * screen. Users then add movable stickers through the static photoSorter and photoItems pair, type
 * text with inline emoji in a dialog, and move a strip with a seek bar. Saving snapshots the whole
 * layout to a temp JPEG, copies it to a numbered file, scans it and passes its path to
 * ShareActivity.
 */
package com.melneria.snappiecam.facetracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.melneria.snappiecam.AdManager;
import com.melneria.snappiecam.GridCameraLayoutActivity;
import com.melneria.snappiecam.R;
import com.melneria.snappiecam.ShareActivity;
import com.melneria.snappiecam.StickerAdapter;
import com.melneria.snappiecam.StickerAdapter2;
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

/**
 * Acts as the click listener for the main buttons and for the text dialog's buttons, as the item
 * listener for the emoji gallery inside that dialog, and as the seek bar listener; the main
 * sticker gallery uses the separate stickerClickListener.
 */
public class CamMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set at the end of onCreate; addPhotoItem, being static, passes it to photoSorter.loadLayers
     * as the context.
     */
    private static CamMainActivity activeInstance;
    /**
     * Each save first writes the JPEG snapshot here, then copyFile copies it to savedFile.
     */
    public File tempFile = null;
    /**
     * Numbered output file of the last save, whose absolute path is handed to ShareActivity.
     */
    public File savedFile = null;
    private Dialog textDialog;
    private EditText textInput=null;
    private TextView textView=null;
    private Gallery emojiGallery;
    private Display display;
    /**
     * Filled only on API 13 and above; older devices read the width straight from display.
     */
    private Point screenSize;
    /**
     * After onCreate this is the mutable, mirrored photo that photoCanvas draws into and the
     * layout shows as its background.
     */
    private Bitmap photoBitmap;
    private Canvas photoCanvas;
    private Paint outlinePaint;
    /**
     * Stays null when the detector is not operational, and overlayStickers is then skipped.
     */
    private SparseArray<Face> detectedFaces;
    private Bitmap stickerBitmap;

    // Midpoint between both eyes
    private int eyeCenterX;
    private int eyeCenterY;

    private Bitmap lipsBitmap;
    /**
     * Emoji images for the text dialog; onItemClick indexes this with the emoji gallery position,
     * so that gallery must show at most 28 items.
     */
    private Integer[] stickerThumbs={R.drawable.stickers_1, R.drawable.stickers_2,
            R.drawable.stickers_3, R.drawable.stickers_4, R.drawable.stickers_5, R.drawable.stickers_6,
            R.drawable.stickers_7, R.drawable.stickers_8, R.drawable.stickers_9, R.drawable.stickers_10,
            R.drawable.stickers_11, R.drawable.stickers_12, R.drawable.stickers_13, R.drawable.stickers_14,
            R.drawable.stickers_15, R.drawable.stickers_16, R.drawable.stickers_17, R.drawable.stickers_18,
            R.drawable.stickers_19, R.drawable.stickers_20, R.drawable.stickers_21, R.drawable.stickers_22,
            R.drawable.stickers_23, R.drawable.stickers_24, R.drawable.stickers_25, R.drawable.stickers_26,
            R.drawable.stickers_27, R.drawable.stickers_28 };

    /**
     * Free stickers for the main gallery; stickerClickListener indexes this with the tapped
     * position, so that gallery must show at most 65 items.
     */
    private Integer[] stickerImages={R.drawable.sticker1, R.drawable.sticker2,
            R.drawable.sticker3, R.drawable.sticker4, R.drawable.sticker5, R.drawable.sticker6,
            R.drawable.sticker7, R.drawable.sticker8, R.drawable.sticker9, R.drawable.sticker10,
            R.drawable.sticker11, R.drawable.sticker12, R.drawable.sticker13, R.drawable.sticker14,
            R.drawable.sticker15, R.drawable.sticker16, R.drawable.sticker17, R.drawable.sticker18,
            R.drawable.sticker19, R.drawable.sticker20, R.drawable.sticker21, R.drawable.sticker22,
            R.drawable.sticker23, R.drawable.sticker24, R.drawable.sticker25, R.drawable.sticker26,
            R.drawable.sticker27, R.drawable.sticker28, R.drawable.sticker29, R.drawable.sticker30,
            R.drawable.sticker31, R.drawable.sticker32, R.drawable.sticker33, R.drawable.sticker34,
            R.drawable.sticker35, R.drawable.sticker36, R.drawable.sticker37, R.drawable.sticker38,
            R.drawable.sticker39, R.drawable.sticker40, R.drawable.sticker41, R.drawable.sticker42,
            R.drawable.sticker43, R.drawable.sticker44, R.drawable.sticker45, R.drawable.sticker46,
            R.drawable.sticker47, R.drawable.sticker48, R.drawable.sticker49, R.drawable.sticker50,
            R.drawable.sticker51, R.drawable.sticker52, R.drawable.sticker53, R.drawable.sticker54,
            R.drawable.sticker55, R.drawable.sticker56, R.drawable.sticker57, R.drawable.sticker58,
            R.drawable.sticker59, R.drawable.sticker60, R.drawable.sticker61, R.drawable.sticker62,
            R.drawable.sticker63, R.drawable.sticker64, R.drawable.sticker65};
    private RelativeLayout mainLayout;
    /**
     * The landmark x fields are reset to 0 for each face; 0 stands for a landmark that was not
     * found and makes drawSticker skip that part.
     */
    private int leftEyeX = 0;
    private int leftEyeY = 0;
    private int rightEyeX = 0;
    private int rightEyeY = 0;
    private int noseBaseX;
    private int noseBaseY;
    private int mouthBottomX;
    private int mouthBottomY;
    AdManager adManager;
    private Bitmap eyeBitmap;
    private Bitmap noseBitmap;
    /**
     * Width of the face being processed; the size given to every face part is derived from it.
     */
    private int faceWidth;
    private int faceHeight;
    /**
     * Read from the intent's gridNo extra and used as the same index into eyeIds, noseIds,
     * lipsIds, hatIds and extraIds.
     */
    public int gridIndex;
    /**
     * Face-part tables indexed by gridIndex. noseIds and extraIds hold 23 entries, while lipsIds,
     * eyeIds and hatIds hold 20.
     */
    private Integer[] noseIds={R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.nose_4, R.drawable.nose_5, R.drawable.transprant,
            R.drawable.nose_7, R.drawable.transprant, R.drawable.nose_9, R.drawable.nose_10,
            R.drawable.nose_11,R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,
            R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,
            R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,
            R.drawable.transprant};
    private Integer[] lipsIds={R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.lips_7, R.drawable.transprant, R.drawable.lips_9, R.drawable.lips_10,
            R.drawable.lips_11,R.drawable.lips_12,R.drawable.transprant,R.drawable.transprant,
            R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,
            R.drawable.transprant,R.drawable.transprant};
    private Integer[] extraIds={R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,
            R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,
            R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,R.drawable.transprant,
            R.drawable.transprant};
    private Integer[] eyeIds={R.drawable.eye_1, R.drawable.eye_2,
            R.drawable.eye_3, R.drawable.transprant, R.drawable.transprant, R.drawable.eye_6,
            R.drawable.transprant, R.drawable.eye_8, R.drawable.eye_9, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.eye_13, R.drawable.eye_14,
            R.drawable.eye_15, R.drawable.eye_16, R.drawable.transprant, R.drawable.eye_18,
            R.drawable.eye_19, R.drawable.eye_20};
    private Integer[] hatIds={R.drawable.hat_1, R.drawable.hat_2,
            R.drawable.hat_3, R.drawable.hat_4, R.drawable.hat_5, R.drawable.hat_6,
            R.drawable.hat_7, R.drawable.hat_8, R.drawable.hair_9, R.drawable.hat_10,
            R.drawable.hat_11, R.drawable.hat_12, R.drawable.transprant, R.drawable.hat_14,
            R.drawable.hat_15, R.drawable.transprant, R.drawable.hat_17, R.drawable.hat_18,
            R.drawable.hat_19, R.drawable.hat_20};

    private Bitmap extraBitmap;
    private int screenWidth;
    private Bitmap hatBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adManager = new AdManager(CamMainActivity.this);
        // Closes the two capture screens that led here. Both static instance fields must already
        // be set, or onCreate throws here.
        FaceTrackerActivity.instance.finish();
        GridCameraLayoutActivity.instance.finish();

        display = ((WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        screenSize=new Point();

        // Display.getSize exists only from API 13, which is the first level above HONEYCOMB_MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            display.getSize(screenSize);
            screenWidth=screenSize.x;
        }

        else
            screenWidth=display.getWidth();

        // Defaults to 1. Because the shortest part tables have 20 entries, only values 0 to 19
        // index all five.
        gridIndex = getIntent().getIntExtra("gridNo",1);

        eyeBitmap = BitmapFactory.decodeResource(getResources(),eyeIds[gridIndex]);

        noseBitmap = BitmapFactory.decodeResource(getResources(),noseIds[gridIndex]);

        lipsBitmap = BitmapFactory.decodeResource(getResources(),lipsIds[gridIndex]);

        hatBitmap = BitmapFactory.decodeResource(getResources(),hatIds[gridIndex]);

        extraBitmap = BitmapFactory.decodeResource(getResources(),extraIds[gridIndex]);

        // The extra holds a plain file path, which decodeFile reads directly, and getExtras() must
        // not be null.
        String filepath = getIntent().getExtras().getString("ImageUri");
        photoBitmap = decodeSampledBitmap(filepath);

        // For example, a 1000x750 decode on a 1080-pixel screen gives aspect 0.75 and a target of
        // 1080x810 for the centre-cropped thumbnail.
        float aspect=photoBitmap.getHeight()/(float)photoBitmap.getWidth();
        float  targetHeight=aspect*screenWidth;
        photoBitmap= ThumbnailUtils.extractThumbnail(photoBitmap, screenWidth, (int) targetHeight);
        // A wider than tall result is turned 270 degrees, so 1080x810 becomes 810x1080.
        if(photoBitmap.getWidth() > photoBitmap.getHeight()) {
            Matrix mat = new Matrix();
            mat.postRotate(270);
            photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), mat, true);
        }
        // preScale(-1, 1) flips the image left to right.
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true);


        // Canvas needs a mutable bitmap, and copy with true always returns one in ARGB_8888.
        photoBitmap = photoBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mainLayout=(RelativeLayout)findViewById(R.id.mLayout);

        // The layout is sized exactly to the photo and centred, so layout pixels match bitmap
        // pixels and landmark coordinates land where the canvas draws.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(photoBitmap.getWidth(), photoBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.setLayoutParams(params);
        // The background draws photoBitmap itself, so whatever photoCanvas paints below shows in
        // the layout and in the saved snapshot.
        mainLayout.setBackgroundDrawable(new BitmapDrawable(photoBitmap));

        photoCanvas = new Canvas(photoBitmap);
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5);

        // The detector runs on the final, rotated and mirrored bitmap, so the landmark positions
        // it returns are in that bitmap's coordinates.
        Frame detectFrame= new Frame.Builder().setBitmap(photoBitmap).build();
        FaceDetector faceDetector= new FaceDetector.Builder(CamMainActivity.this)
                .setTrackingEnabled(true)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();
        // If the detector is not ready, detectedFaces stays null, no face parts are painted and
        // the screen still opens.
        if (faceDetector.isOperational()) {
            detectedFaces = faceDetector.detect(detectFrame);
        }
        // Released right after the single detection, since it is not used again.
        faceDetector.release();
        if (detectedFaces != null) {

            try{
                overlayStickers();
            }
            catch(Exception e){

            }
        }

        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        SeekBar seekBar=(SeekBar)findViewById(R.id.blurSeekbar);
        seekBar.setOnSeekBarChangeListener(this);
        Gallery gal=(Gallery)findViewById(R.id.stickerGallery);
        StickerAdapter2 adapter=new StickerAdapter2(CamMainActivity.this);
        gal.setAdapter(adapter);
        gal.setOnItemClickListener(stickerClickListener);
        textView=(TextView)findViewById(R.id.textView);
        textView.setOnClickListener(this);

        // photoSorter and photoItems are static, so the layers list is cleared to start each photo
        // without the previous one's stickers.
        photoSorter=(PhotoSortrView) findViewById(R.id.photoSorter);
        photoSorter.setVisibility(View.VISIBLE);
        photoItems.clear();

        activeInstance =CamMainActivity.this;

        String ex_storage = Environment.getExternalStorageDirectory().toString();
        String create_folder="/"+getString(R.string.app_name)+"/temp";
        // Create a new folder in SD Card
        File tempFolder = new File(ex_storage+create_folder);
        // The temp folder is created before checking whether storage is mounted.
        tempFolder.mkdirs();
        if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
            // Opening and closing a stream creates the temp file empty, or truncates it, before
            // any save.
            tempFile = new File(ex_storage + "/" + getString(R.string.app_name) + "/temp/", "TEMP_PHOTO_FILE_NAME1");
            try {
                new FileOutputStream(tempFile).close();
            } catch (IOException e) {
               e.printStackTrace();
            }
        }
        else
            tempFile = new File(getFilesDir(),"TEMP_PHOTO_FILE_NAME1");
    }
    /**
     * Reads only the image bounds first, then doubles inSampleSize until both halved sides fit in
     * 1500. For example, 4000x3000 becomes 2000x1500 at sample size 2, then 1000x750 at 4, and the
     * image is decoded at that size.
     */
    private static Bitmap decodeSampledBitmap(String imagePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int targetWidth = 1500;
        int targetHeight = 1500;

        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;
        int inSampleSize = 1;

        while (sourceWidth > targetWidth || sourceHeight > targetHeight) {
            sourceWidth /= 2;
            sourceHeight /= 2;
            inSampleSize *= 2;
        }
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(imagePath, decodeOptions);
    }
    /**
     * For each face, reads the landmark points, then paints lips at the mouth bottom, then the
     * extra and nose images at the nose base, then eyes and hat at the eye midpoint. Later parts
     * are painted over earlier ones, so the hat ends up on top.
     */
    private void overlayStickers(){
        for(int i=0; i<detectedFaces.size(); i++){
            Face thisFace=detectedFaces.valueAt(i);
            faceWidth = (int)thisFace.getWidth();
            faceHeight = (int)thisFace.getHeight();
            // Only the x fields are reset, because drawSticker tests x alone; the y fields keep
            // the previous face's values but are not drawn when x is 0.
            leftEyeX = rightEyeX = noseBaseX = mouthBottomX = eyeCenterX = 0;
            for(Landmark land : thisFace.getLandmarks()){
                int cx = (int) land.getPosition().x;
                int cy = (int) land.getPosition().y;
                switch(land.getType()){

                    case Landmark.BOTTOM_MOUTH:
                        mouthBottomX=cx;
                        mouthBottomY=cy;
                        break;
                    case Landmark.LEFT_EYE:
                        leftEyeX=cx;
                        leftEyeY=cy;
                        break;
                    case Landmark.NOSE_BASE:
                        noseBaseX=cx;
                        noseBaseY=cy;
                        break;
                    case Landmark.RIGHT_EYE:
                        rightEyeX=cx;
                        rightEyeY=cy;
                        break;
                    default:
                        break;
                }
            }
            // A zero x coordinate means that landmark was not found: the midpoint is only computed
            // when both eyes are present, and drawSticker skips a part at x = 0.
            if(leftEyeX != 0 && rightEyeX != 0){
               // Midpoint as left plus half the difference. For example, eyes at (300,400) and
               // (500,420) give a difference of (200,20) and a centre of (400,410).
               eyeCenterX = rightEyeX - leftEyeX;
               eyeCenterY = rightEyeY - leftEyeY;

               eyeCenterX = leftEyeX + eyeCenterX/2;
               eyeCenterY = leftEyeY + eyeCenterY/2;
            }
            // Box sizes come from the face width: for a face 400 wide, lips, extra and nose fit in
            // 200, eyes in 300 and the hat in 800, all centred on their point.
            drawSticker(lipsBitmap,faceWidth / 2,mouthBottomX,mouthBottomY);

            drawSticker(extraBitmap,faceWidth / 2,noseBaseX,noseBaseY);

            drawSticker(noseBitmap,faceWidth / 2,noseBaseX,noseBaseY);

            drawSticker(eyeBitmap,faceWidth - faceWidth/4,eyeCenterX,eyeCenterY);

            drawSticker(hatBitmap,faceWidth + faceWidth, eyeCenterX,eyeCenterY);

        }
    }



    /**
     * Scales srcBitmap to fit inside a stickersize square, keeping its ratio, and draws it centred
     * on (pointX, pointY). Nothing is drawn when pointX is 0, a landmark that was not found.
     */
    private void drawSticker(Bitmap srcBitmap, float stickersize, int pointX, int pointY){
        if (pointX == 0) return;

        Matrix scaleMatrix = new Matrix();
        // ScaleToFit.CENTER scales uniformly, so a 100x50 image fitted to 200 becomes 200x100 and
        // the aspect ratio is kept.
        scaleMatrix.setRectToRect(new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()), new RectF(0, 0, stickersize, stickersize), Matrix.ScaleToFit.CENTER);
        srcBitmap = Bitmap.createBitmap(srcBitmap, 0,0,srcBitmap.getWidth(), srcBitmap.getHeight(), scaleMatrix, true);

        Matrix placeMatrix=new Matrix();
        placeMatrix.postScale(srcBitmap.getWidth(), srcBitmap.getHeight());
        // Centres the scaled image on the point. For the 200x100 example at (400,410), its
        // top-left lands at (300,360).
        placeMatrix.setTranslate(pointX-srcBitmap.getWidth()/2, pointY-srcBitmap.getHeight()/2);
        photoCanvas.drawBitmap(srcBitmap, placeMatrix, outlinePaint);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_edittext_cancel:
                textDialog.dismiss();
                break;
            case R.id.btn_edittext_done:
                textDialog.dismiss();
                textView.setText(textInput.getText());
                break;
            case R.id.btn_save:
                // The drawing cache captures the background photo with its painted face parts plus
                // every child view, such as the sticker layers and the text.
                mainLayout.setDrawingCacheEnabled(true);
                int w = mainLayout.getMeasuredWidth();
                int h = mainLayout.getMeasuredHeight();
                // Laying out at (0,0) with the measured size makes the cache cover exactly the
                // layout's area; the centred layout params are applied again further down.
                mainLayout.layout(0, 0, w, h);
                Bitmap b = mainLayout.getDrawingCache(true);
                boolean saved = false;
                try (FileOutputStream fout = new FileOutputStream(tempFile)) {
                    // saved is true only when compress reports success; an IOException on the temp
                    // file leaves it false.
                    saved = b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The counter in the default shared preferences goes up on every save attempt,
                // including failed ones, and its new value becomes part of the output file name.
                int count = preferences.getInt("count", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("count", ++count);
                editor.commit();
                String ex_storage = Environment.getExternalStorageDirectory().toString();
                // Create a new folder in SD Card
                File mediaStorageDir=new File(ex_storage+"/"+getString(R.string.app_name));

                mediaStorageDir.mkdir();
                if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
                    // Opening and closing a stream creates the target file empty before the copy
                    // fills it.
                    savedFile = new File(ex_storage + "/" + getString(R.string.app_name) + "/" + R.string.app_name+count+".jpg");
                    try {
                        new FileOutputStream(savedFile).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without external storage every save reuses the same private file, so each
                    // save replaces the previous one.
                    savedFile = new File(getFilesDir(), "Image_1.jpg");
                }


                try {
                    copyFile(tempFile, savedFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy counts as a failed save even when the JPEG was written.
                    saved = false;
                }


                // Restores the centred layout params that onCreate set, sized to the snapshot.
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(b.getWidth(),b.getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mainLayout.setLayoutParams(params);
                mainLayout.setDrawingCacheEnabled(false);
                // A failed write or copy is told, and the user stays here to try again.
                if (!saved) {
                    Toast.makeText(this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(this, "Save to : "+ex_storage, Toast.LENGTH_SHORT).show();


                try{
                    // Scanning lets the media store, and gallery apps reading it, see the new
                    // file; the completion callback does nothing.
                    MediaScannerConnection.scanFile(getApplicationContext(),
                            new String[] { savedFile.getAbsolutePath() }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
                catch(Exception e){

                }

                Intent i = new Intent(getApplicationContext(),ShareActivity.class);
                i.putExtra("ImageUri",savedFile.getAbsolutePath());
                startActivity(i);
                adManager.showAd();
                // The editor closes once the share screen starts, and the ad is requested just
                // before that.
                finish();

                break;
            case R.id.btn_text:
                showTextDialog();
                break;
            case R.id.btn_sticker:
                findViewById(R.id.stickerGallery).setVisibility(View.VISIBLE);
                findViewById(R.id.shadowLayout).setVisibility(View.GONE);
                break;
            case R.id.textView:
                showTextDialog();
                // Only a tap on the existing text sets this static flag; the Text button opens the
                // same dialog without it.
                editingText=true;
                break;
        }
    }

    /**
     * Builds a new dialog on every call, hides the sticker gallery and shows the shadow layout.
     * The dialog's buttons return to onClick, and its emoji gallery to onItemClick.
     */
    private void showTextDialog() {
        findViewById(R.id.stickerGallery).setVisibility(View.GONE);
        findViewById(R.id.shadowLayout).setVisibility(View.VISIBLE);
        textDialog =new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.edit_text_dialog);
        textDialog.findViewById(R.id.btn_edittext_done).setOnClickListener(this);
        textDialog.findViewById(R.id.btn_edittext_cancel).setOnClickListener(this);
        textInput=(EditText)textDialog.findViewById(R.id.editText);
        emojiGallery=(Gallery)textDialog.findViewById(R.id.emojiGallery);
        emojiGallery.setAdapter(new StickerAdapter(this));
        emojiGallery.setOnItemClickListener(this);
        textDialog.show();
    }
    /**
     * Decodes the full sticker for the tapped position and adds it as a new movable layer.
     */
    AdapterView.OnItemClickListener stickerClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            stickerBitmap = BitmapFactory.decodeResource(getResources(),stickerImages[i]);
            addPhotoItem(stickerBitmap);
        }
    };
    /**
     * Static, so stickers go to the shared photoSorter. photoItems is static too; onCreate empties
     * it, so each photo starts without layers.
     */
    public static void addPhotoItem(Bitmap imgBitmap){
        // Each call adds one layer and reloads the whole list into photoSorter, then redraws it.
        photoItems.add(new BitmapLayer(imgBitmap));
        photoSorter.loadLayers(activeInstance,photoItems);
        photoSorter.invalidate();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The centre D-pad key goes to photoSorter and is consumed; every other key keeps the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
            photoSorter.onCenterKeyPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Set in onCreate and used by the static addPhotoItem, so it refers to the most recently
     * created editor.
     */
    static PhotoSortrView photoSorter;
    public static ArrayList<LayerItem> photoItems=new ArrayList<>();
    /**
     * Set to true only when the user taps the existing text to edit it.
     */
    public static boolean editingText;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The emoji is shown at half its intrinsic width and height.
        Drawable emojiDrawable = getResources().getDrawable(stickerThumbs[i]);
        emojiDrawable.setBounds(0,0,emojiDrawable.getIntrinsicWidth()/2,emojiDrawable.getIntrinsicHeight()/2);
        int cursorPos=textInput.getSelectionStart();
        // Inserts a one-character placeholder at the cursor, which the ImageSpan then covers. For
        // example, typing in "abc" with the cursor at 3 gives "abc." with the cursor at 4, and the
        // span covers 3 to 4.
        textInput.getText().insert(cursorPos, ".");
        cursorPos=textInput.getSelectionStart();
        SpannableStringBuilder builder=new SpannableStringBuilder(textInput.getText());
        ImageSpan imageSpan=new ImageSpan(emojiDrawable);
        // Text typed next to the emoji does not join its span.
        builder.setSpan(imageSpan, cursorPos - 1, cursorPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText replaces the field's content, so the cursor is put back right after the emoji.
        textInput.setText(builder);
        textInput.setSelection(cursorPos);

    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Multiplying before dividing keeps precision: progress 50 on a 1080-wide screen gives 540
        // pixels of bottom padding, whereas 50/100 would truncate to 0.
        int targetPadding=i*screenWidth/100;
        View temp=findViewById(R.id.outerStripLayout);
        temp.setPadding(0, 0, 0, targetPadding);
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    /**
     * Copies in 1024-byte chunks until read signals the end of the stream. dst is created or
     * truncated first.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    @Override
    protected void onDestroy() {
        try {
            // Deletes the capture screen's output file once this editor is destroyed. Any
            // exception from this, such as a null file, is ignored so super.onDestroy still runs.
            if (FaceTrackerActivity.outputFile.exists()) FaceTrackerActivity.outputFile.delete();
        }catch (Exception e){
        }
        super.onDestroy();
    }
}
