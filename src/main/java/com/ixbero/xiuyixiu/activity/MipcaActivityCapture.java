/*
 * QR scanner: the camera is opened in onResume and released in onPause, and its preview is bound
 * to the SurfaceView by whichever of camera or surface becomes ready last. Each preview frame is
 * decoded as luminance data; the first frame that yields text is returned to the caller as the
 * "result" extra with result code 101, and the screen closes.
 */
package com.ixbero.xiuyixiu.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixbero.xiuyixiu.R;

import java.io.IOException;

/**
 * 二维码扫描
 */
public class MipcaActivityCapture extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private ImageView back_img;
	private SurfaceView preview_view;
	private SurfaceHolder surfaceHolder;
	/**
	 * Tracks the surface lifecycle so onResume and surfaceCreated know whether the other has
	 * already run.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);
		back_img = (ImageView) findViewById(R.id.back_img);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = preview_view.getHolder();
		surfaceHolder.addCallback(this);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview by 90 degrees; the frame bytes given to
			// onPreviewFrame keep the camera's orientation.
			camera.setDisplayOrientation(90);
			if (hasSurface) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before release so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Read per frame from the camera parameters; decode needs width and height to interpret
		// the byte array.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			// Cleared at once so later frames do not decode again and set the result twice.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(101, intent);
			finish();
		}
	}

	/**
	 * 解析一帧预览数据（NV21），没有二维码时返回null
	 */
	public String decode(byte[] data, int width, int height) {
		// The crop is the whole frame (left 0, top 0, full width and height), unrotated; only the
		// first width times height bytes, the grey plane of NV21, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decode(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			// Not-found, checksum and format errors all mean no code in this frame.
			return null;
		} finally {
			// Reset after every attempt so the shared reader starts clean for the next frame.
			reader.reset();
		}
	}
}
