/*
 * Runs a camera preview, decodes each frame as a QR code with ZXing and sends the decoded text to
 * the server. The camera is opened in onResume and released in onPause, while the surface
 * callbacks supply the display. Either may come first, so whichever side finds the other ready
 * attaches the preview display. A decoded code sets mHandling, which stops decoding until validate
 * or scanLogin fails or the code is unknown. A successful scanLogin opens the scan-login screen
 * and closes this one.
 */
package com.dralania.org.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.R;
import com.dralania.org.api.ScanCodeApi;
import com.dralania.org.api.model.EmptyModel;
import com.dralania.org.api.model.ScanValidateModel;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫: reads a QR code from the camera preview. The server tells what the code is; a code of
 * the PC login page is reported as scanned and the login confirmation opens.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * ScanValidateModel.Result.type of a PC login code.
     */
    private static final int TYPE_SCAN_LOGIN = 1;

    /**
     * Non-null only between onResume and onPause.
     */
    private Camera mCamera;
    /**
     * Kept while the surface exists, so onResume can attach a surface that was created before the
     * camera opened.
     */
    private SurfaceHolder mHolder;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * True while a code was read and the server has not answered; frames are skipped meanwhile.
     */
    private boolean mHandling;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_capture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(R.string.capture_title);
        SurfaceView preview = (SurfaceView) findViewById(R.id.activity_capture_preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Open throws when the camera is busy and returns null without a back camera. Both
            // cases reach the catch, since the calls below fail on null, and the screen closes.
            mCamera = Camera.open();
            // On first start the surface may not exist yet; surfaceCreated attaches it later.
            if (mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera error, e:" + e.getLocalizedMessage());
            ToastUtils.showMessage(this, getString(R.string.capture_camera_error));
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause so others can use it; onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed first so onPreviewFrame gets no frames from a camera being
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field tells surfaceCreated and later releaseCamera calls that no camera
            // is open.
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            try {
                // Covers a surface that appears after onResume has already started the preview.
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Log.e(TAG, "set preview display error, e:" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume does not attach a destroyed surface.
        mHolder = null;
    }

    /**
     * Each preview frame (NV21: its first width*height bytes are the luminance) is searched for a QR
     * code.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving while a code is checked; skipping them keeps the same code from
        // being sent again.
        if (mHandling || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Covers the whole frame with no crop and no mirroring. For example, a 640x480 preview
        // gives a 640x480 source read from offset 0,0.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame, so the next frame is tried.
            return;
        } finally {
            // Runs after both success and failure, so reader state never carries from one frame to
            // the next.
            mReader.reset();
        }
        // Set before the request starts, so frames arriving during it are ignored.
        mHandling = true;
        validate(result.getText());
    }

    private void validate(String text) {
        ScanCodeApi.scanValidate(this, text, new IHttpResponse<ScanValidateModel>() {
            @Override
            public void onSuccess(@NonNull ScanValidateModel model, Object param) {
                // Only type 1 leads on to scanLogin. Anything else, including missing data, is
                // reported as unknown and scanning resumes.
                if (model.data != null && model.data.type == TYPE_SCAN_LOGIN) {
                    scanLogin(model.data.value);
                } else {
                    ToastUtils.showMessage(CaptureActivity.this, getString(R.string.capture_unknown_code));
                    mHandling = false;
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                ToastUtils.showMessage(CaptureActivity.this, error.getReason());
                // Clearing the flag lets the next frame be decoded again.
                mHandling = false;
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {
            }
        });
    }

    private void scanLogin(String value) {
        ScanCodeApi.scanLogin(this, value, new IHttpResponse<EmptyModel>() {
            @Override
            public void onSuccess(@NonNull EmptyModel model, Object param) {
                // mHandling stays set here because the screen is closing.
                ActivityJumper.intoScanLogin(CaptureActivity.this);
                finish();
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                ToastUtils.showMessage(CaptureActivity.this, error.getReason());
                // As after a failed validate, scanning resumes with the next frame.
                mHandling = false;
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {
            }
        });
    }
}
