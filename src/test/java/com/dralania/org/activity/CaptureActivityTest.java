/*
 * Drives the camera login flow end to end with no real camera. A synthetic NV21 frame holding a QR
 * code is pushed through the shadowed camera's preview callback. The test then checks that the
 * decoded text reaches the validate endpoint and that the returned uuid is reported back. Finally
 * it opens the confirmation screen and checks the login request and the success toast.
 */
package com.dralania.org.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Scanning the PC login page's QR code with the camera, then confirming the login. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends StandInTestBase {

    /** A camera frame (NV21) showing the QR code of text in the middle of a white picture. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter size, so 1.5
        // bytes per pixel; for example, 640×480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Every luma byte starts at 0xFF, so the picture is white wherever no module is drawn.
        Arrays.fill(frame, (byte) 0xFF);
        // Only the chroma bytes after the luma plane are set to 0x80, the neutral value, so the
        // frame carries no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // The code takes three quarters of the shorter edge, leaving a white margin; a 480-pixel
        // height gives 360.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // This centres the code: with 640×480 and side 360, left is 140 and top is 60.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) {
                    // Only the luma plane is written, and each set module becomes black (0).
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void aScannedPcLoginCodeIsConfirmed() throws Exception {
        // The canned answer has type 1 and value uuid-1, which is what the later scanSuccess
        // assertion expects as scanUuid.
        server.put("/service/scanValidate.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"type\":1,\"value\":\"uuid-1\"}}");
        final CaptureActivity capture = open(CaptureActivity.class, new Intent());
        // The preview size is read from the activity's own camera, so the frame has the dimensions
        // the decoder expects.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is delivered as if the camera produced it.
        shadowOf(camera).invokePreviewCallback(frame("pc-login:uuid-1", size.width, size.height));
        // The requests asserted below exist only after the screen finishes, so the test waits for
        // that first.
        waitFor(capture::isFinishing);
        assertEquals("pc-login:uuid-1", server.lastRequest("/service/scanValidate.do").params.get("value"));
        assertEquals("uuid-1", server.lastRequest("/service/scanSuccess.do").params.get("scanUuid"));

        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(ScanLoginActivity.class.getName(), next.getComponent().getClassName());
        final ScanLoginActivity confirm = open(ScanLoginActivity.class, next);
        // The confirm tap is what sends scanLogin.do, and the screen finishing marks the request
        // as done.
        confirm.findViewById(R.id.activity_scan_login_confirm).performClick();
        waitFor(confirm::isFinishing);
        assertTrue(server.lastRequest("/service/scanLogin.do") != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
