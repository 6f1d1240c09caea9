/*
 * Drives a QR scan end to end. The home tab's scan button starts the capture screen. The test
 * feeds the camera's preview callback a generated frame holding a QR code of a product URL, passes
 * the capture result back to the main activity, and checks the detail screen that opens. frame
 * draws the code as black modules on white in the luminance plane only.
 */
package com.ixbero.xiuyixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixbero.xiuyixiu.activity.MainActivity;
import com.ixbero.xiuyixiu.activity.MipcaActivityCapture;
import com.ixbero.xiuyixiu.activity.TcJxxqActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: the home tab's 扫一扫 reads a product's QR code from a camera frame and opens its running period. */
public class ScanTest extends AppTest {

	@Test
	public void scanOpensRunningPeriod() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		main.getFragmentManager().findFragmentById(R.id.ShouYe_fragment).getView().findViewById(R.id.saoma).performClick();
		Intent scan = nextStarted(main);
		MipcaActivityCapture capture = start(MipcaActivityCapture.class, scan);

		// The capture screen's private camera is read by reflection because its preview size sets
		// the frame's dimensions.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame("http://app-server.example/index.php?s=/Home/Shop/index/aid/1", size.width, size.height));
		assertTrue(capture.isFinishing());
		// Robolectric does not carry results between activities by itself, so the result that the
		// capture screen set is handed to main explicitly.
		shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		// product 1: periods 1-3 drawn, period 4 running with 5 of 20 taken
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent detail = nextStarted(main);
		assertEquals(TcJxxqActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("aid"));
		assertEquals("4", detail.getStringExtra("qs"));
		TcJxxqActivity d = start(TcJxxqActivity.class, detail);
		waitFor(() -> "5".equals(text(d.getWindow().getDecorView(), R.id.jinxing_yicanyu)));
		assertEquals("15", text(d.getWindow().getDecorView(), R.id.jinxing_shengyu));
	}

	/** An NV21 preview frame showing the QR code of the text: its luminance in the Y plane, grey chroma. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 holds a full Y plane followed by an interleaved chroma plane of half that size,
		// e.g. 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		Arrays.fill(data, (byte) 0xff);
		// 0x80 in every chroma byte means no colour, which leaves a greyscale image.
		Arrays.fill(data, width * height, data.length, (byte) 0x80);
		// The code spans three quarters of the shorter side, e.g. 360 for 640x480, centred at left
		// 140 and top 60.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// A set module becomes 0, black; the rest of the Y plane stays 0xff.
					data[(top + y) * width + left + x] = 0;
				}
			}
		}
		return data;
	}
}
