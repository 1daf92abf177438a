/*
 * Runs the camera screen. It decodes the sticker bitmaps chosen by the gridNo intent extra, starts
 * a face detector and camera source once camera permission is held, and shows the preview with one
 * FaceGraphic per tracked face. The detector's MultiProcessor asks GraphicTrackerFactory for a
 * FaceGraphicTracker for each new face, and that tracker adds, updates and removes its graphic on
 * the shared overlay. A capture writes the picture to outputFile and opens CamMainActivity with
 * the file path and gridNo. The static bitmaps must be set in onCreate before any FaceGraphic is
 * built, because its constructor copies them.
 */
package com.melneria.snappiecam.facetracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melneria.snappiecam.AdManager;
import com.melneria.snappiecam.R;
import com.melneria.snappiecam.facetracker.ui.camera.CameraSourcePreview;
import com.melneria.snappiecam.facetracker.ui.camera.GraphicOverlay;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FaceTrackerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static so that FaceGraphic can copy them. onCreate sets them from the drawable arrays at
     * index gridNo.
     */
    public static Bitmap eyeBitmap;
    public static Bitmap hatBitmap;
    public static Bitmap extraBitmap;
    public static Bitmap lipsBitmap;
    /**
     * Static, so the camera choice survives the finish and restart done by the switch button and
     * is read by the new instance's startCamera.
     */
    public static boolean useFrontCamera;
    public static FaceTrackerActivity instance;
    /**
     * Where captures are written. onCreate chooses it and the picture callback reads it.
     */
    static File outputFile;
    AdManager adManager;
    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private GraphicOverlay overlay;
    private RelativeLayout layout;
    private int cameraFacingMode = CameraSource.CAMERA_FACING_FRONT;

    static {
        useFrontCamera = true;
    }
    public static Bitmap noseBitmap;
    /**
     * The five drawable arrays are indexed by gridNo. Lips, eye and hat hold 20 entries and nose
     * and extra hold 23, so gridNo must be 0 to 19; a larger value throws
     * ArrayIndexOutOfBoundsException in onCreate. Slots with no sticker for that part hold
     * R.drawable.transprant.
     */
    private Integer[] noseDrawables = {R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.nose_4, R.drawable.nose_5, R.drawable.transprant, R.drawable.nose_7, R.drawable.transprant,
            R.drawable.nose_9, R.drawable.nose_10,

            R.drawable.nose_11, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant};
    private Integer[] lipsDrawables = {R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.lips_7,
            R.drawable.transprant, R.drawable.lips_9, R.drawable.lips_10,

            R.drawable.lips_11, R.drawable.lips_12, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant};
    private Integer[] extraDrawables = {R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,

            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant, R.drawable.transprant, R.drawable.transprant, R.drawable.transprant,
            R.drawable.transprant};
    private Integer[] eyeDrawables = {R.drawable.eye_1, R.drawable.eye_2, R.drawable.eye_3, R.drawable.transprant, R.drawable.transprant,
            R.drawable.eye_6, R.drawable.transprant, R.drawable.eye_8, R.drawable.eye_9, R.drawable.transprant,

            R.drawable.transprant, R.drawable.transprant, R.drawable.eye_13, R.drawable.eye_14, R.drawable.eye_15,
            R.drawable.eye_16, R.drawable.transprant, R.drawable.eye_18, R.drawable.eye_19, R.drawable.eye_20};

    private Integer[] hatDrawables = {R.drawable.hat_1,R.drawable.hat_2, R.drawable.hat_3, R.drawable.hat_4,
            R.drawable.hat_5, R.drawable.hat_6, R.drawable.hat_7, R.drawable.hat_8,
            R.drawable.hair_9,R.drawable.hat_10,R.drawable.hat_11,R.drawable.hat_12,
            R.drawable.transprant,R.drawable.hat_14,R.drawable.hat_15,R.drawable.transprant,
            R.drawable.hat_17,R.drawable.hat_18,R.drawable.hat_19,R.drawable.hat_20};

    /**
     * The chosen sticker set, read from the intent in onCreate and passed on to CamMainActivity
     * with each capture.
     */
    private int gridNo;
    private CameraSource.PictureCallback pictureCallback;

    public FaceTrackerActivity() {
        // Built in the constructor so that it can reach outputFile and gridNo at capture time. The
        // camera source calls it with the picture bytes.
        pictureCallback = new CameraSource.PictureCallback() {

            @Override
            public final void onPictureTaken(byte[] bytes) {
                Log.i("", "bytessss---" + bytes);
                // The file name is fixed, so each capture overwrites the previous one. A failed
                // write is logged and the camera screen stays open.
                try (FileOutputStream filecon = new FileOutputStream(outputFile)) {
                    filecon.write(bytes);
                } catch (FileNotFoundException e) {
                    Log.d("FaceTracker", "File not found: " + e.getMessage());
                    return;
                } catch (IOException e) {
                    Log.d("FaceTracker", "Error accessing file: " + e.getMessage());
                    return;
                }


                try {

                    // Asks the media scanner to index the saved file. The completion listener does
                    // nothing and any exception is only logged, so the next screen opens either
                    // way.
                    MediaScannerConnection.scanFile(FaceTrackerActivity.this.getApplicationContext(),
                            new String[]{outputFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public final void onScanCompleted(String path, Uri uri) {

                                }
                            });

                } catch (Exception e) {
                    Log.i("inCathc Block", "Hello welcome in catch blocke");
                    System.out.println("error is==" + e);
                }
                // The extra named ImageUri carries a file path, not a URI. This activity is not
                // finished, so it stays under CamMainActivity.
                Intent intent = new Intent(FaceTrackerActivity.this.getBaseContext(), CamMainActivity.class);

                intent.putExtra("ImageUri", outputFile.getAbsolutePath());
                intent.putExtra("gridNo", gridNo);
                startActivity(intent);

            }
        };
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.main);
        this.adManager = new AdManager(this);
        this.preview = (CameraSourcePreview) this.findViewById(R.id.preview);
        this.overlay = (GraphicOverlay) this.findViewById(R.id.faceOverlay);
        this.layout = (RelativeLayout) this.findViewById(R.id.mLayout);
        // Defaults to 1 when the caller passes no gridNo.
        this.gridNo = this.getIntent().getIntExtra("gridNo", 1);
        // Decoded before the camera starts, so the static fields are ready when trackers create
        // FaceGraphics.
        eyeBitmap = BitmapFactory.decodeResource(this.getResources(), this.eyeDrawables[this.gridNo]);
        noseBitmap = BitmapFactory.decodeResource(this.getResources(), this.noseDrawables[this.gridNo]);
        lipsBitmap = BitmapFactory.decodeResource(this.getResources(), this.lipsDrawables[this.gridNo]);
        hatBitmap = BitmapFactory.decodeResource(this.getResources(), this.hatDrawables[this.gridNo]);
        extraBitmap = BitmapFactory.decodeResource(this.getResources(), this.extraDrawables[this.gridNo]);
        // Request code 2 is matched in onRequestPermissionsResult, which starts the camera once
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            this.startCamera();
        } else {
            Log.w("FaceTracker", "Camera permission is not granted. Requesting permission");
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                ActivityCompat.requestPermissions(this, permissions, 2);
            } else {
                // After a refusal, the reason is shown first and its OK asks again.
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        ActivityCompat.requestPermissions(FaceTrackerActivity.this, permissions, 2);
                    }
                };
                new AlertDialog.Builder(this).setMessage(R.string.no_camera_permission).setPositiveButton(R.string.ok, listener).show();
            }
        }

        // mkdirs on the temp folder also creates the app folder, which holds the external output
        // file.
        String sdCard = Environment.getExternalStorageDirectory().toString();
        File inputFile = new File(sdCard + "/" + this.getString(R.string.app_name) + "/temp");
        inputFile.mkdirs();

        // Falls back to the app's private files directory when external storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            outputFile = new File(this.getFilesDir(), "facetracker.jpg");
        } else {
            outputFile = new File(sdCard + "/" + this.getString(R.string.app_name) + "/facetracker.jpg");
        }
        this.findViewById(R.id.btn_switch).setOnClickListener(this);
        this.findViewById(R.id.btn_capture).setOnClickListener(this);
        this.findViewById(R.id.btn_turban_camera).setOnClickListener(this);

        instance = this;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_capture:
                // There is no camera source until the permission is granted.
                if (this.cameraSource != null) this.cameraSource.takePicture(null, this.pictureCallback);

                return;

            case R.id.btn_switch:
                // The new facing is the opposite of the live source's facing. The activity then
                // restarts with its own intent, and the new instance reads useFrontCamera in
                // startCamera and opens the other camera. The source built by this startCamera
                // call is released in onDestroy.
                if (this.cameraSource == null) return;
                Log.i("", "CameraFaccing" + this.cameraSource.getCameraFacing());
                if (this.cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_FRONT) {
                    useFrontCamera = false;

                } else useFrontCamera = true;
                this.cameraSource.release();
                this.startCamera();

                // Restart the activity so the other camera is used
                Intent intent1 = getIntent();
                finish();
                startActivity(intent1);

                return;

            case R.id.btn_turban_camera:
                // Leaves the camera screen and asks AdManager to show an ad.
                finish();
                adManager.showAd();
                break;

            default:


        }
    }

    private void startCamera() {
        Context applicationContext = this.getApplicationContext();
        // All landmarks are requested because FaceGraphic positions its stickers on the eye, nose
        // and mouth landmarks.
        FaceDetector faceDetector = (new FaceDetector.Builder(applicationContext)).setLandmarkType(FaceDetector.ALL_LANDMARKS).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS).build();

        // MultiProcessor gives each detected face its own tracker from GraphicTrackerFactory.
        faceDetector.setProcessor(new MultiProcessor.Builder<>(new GraphicTrackerFactory()).build());

        // This is only logged; the camera source is built either way.
        if (!faceDetector.isOperational()) {
            Log.w("FaceTracker", "Face detector dependencies are not yet available.");
        }

        // Facing comes from the static flag, not from the current source. A preview size of 640 by
        // 480 and 30 frames per second are requested values.
        if (useFrontCamera)
            this.cameraSource = (new CameraSource.Builder(applicationContext, faceDetector)).setRequestedPreviewSize(640, 480).setFacing(CameraSource.CAMERA_FACING_FRONT).setRequestedFps(30.0F).build();
        else
            this.cameraSource = (new CameraSource.Builder(applicationContext, faceDetector)).setRequestedPreviewSize(640, 480).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedFps(30.0F).build();
    }

    protected final void onResume() {
        super.onResume();
        // Any result other than 0 (success) shows the Play Services error dialog. The camera is
        // still started below.
        int googlePlayAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getApplicationContext());
        if (googlePlayAvailability != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, googlePlayAvailability, 9001).show();
        }

        // No source exists while permission is missing. A failed start releases the source and
        // clears it, so onDestroy does not release it again.
        if (this.cameraSource != null) {
            try {
                this.preview.start(this.cameraSource, this.overlay);
            } catch (IOException e) {
                Log.e("FaceTracker", "Unable to start camera source.", e);
                this.cameraSource.release();
                this.cameraSource = null;
            }
        }

    }


    protected final void onPause() {
        super.onPause();
        // The preview stops while the activity is paused. The camera source object is kept so that
        // onResume can start it again.
        this.preview.stop();
    }

    protected final void onDestroy() {
        super.onDestroy();
        if (this.cameraSource != null) {
            this.cameraSource.release();
        }

    }

    @SuppressLint({"NewApi"})
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the one this activity sends. Any other code is passed to the
        // superclass.
        if (requestCode != 2) {
            Log.d("FaceTracker", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("FaceTracker", "Camera permission granted - initialize the camera source");
            this.startCamera();
        } else {
            Log.e("FaceTracker", "Permission not granted: results len = " + grantResults.length + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
            // The screen cannot work without the camera, so OK on this dialog finishes the
            // activity.
            final DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                    FaceTrackerActivity.this.finish();
                }
            };
            new AlertDialog.Builder(this).setTitle("Face Tracker sample").setMessage(R.string.no_camera_permission).setPositiveButton(R.string.ok, okClick).show();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * One tracker per detected face, holding that face's graphic for as long as the face is
     * tracked.
     */
    private final class FaceGraphicTracker extends Tracker<Face> {
        private GraphicOverlay overlay;
        private FaceGraphic faceGraphic;

        /**
         * The graphic is added again on every update so that it reappears after onMissing removed
         * it. Then the new face is handed over.
         */
        public final void onUpdate(Detector.Detections<Face> detections, Face face) {
            this.overlay.add(this.faceGraphic);
            this.faceGraphic.setFace(face);
        }


        FaceGraphicTracker(GraphicOverlay overlay) {
            this.overlay = overlay;
            this.faceGraphic = new FaceGraphic(overlay);
        }

        /**
         * Removes the graphic while the face is not detected; a later onUpdate puts it back.
         */
        public final void onMissing(Detector.Detections<Face> detections) {
            this.overlay.remove(this.faceGraphic);
        }

        /**
         * The face is gone for good, so its graphic is removed.
         */
        public final void onDone() {
            this.overlay.remove(this.faceGraphic);
        }

        /**
         * Stores the detector's id for this face on its graphic.
         */
        public final void onNewItem(int itemID, Face item) {
            this.faceGraphic.setItemId(itemID);
        }
    }

    private final class GraphicTrackerFactory implements MultiProcessor.Factory<Face> {

        private GraphicTrackerFactory() {
        }

        /**
         * The face argument is not used; every tracker draws on this activity's overlay.
         */
        public final Tracker<Face> create(Face face) {
            return new FaceGraphicTracker(FaceTrackerActivity.this.overlay);
        }

    }

}
