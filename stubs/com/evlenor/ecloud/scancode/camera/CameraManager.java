// Stand-in for the device camera of the scanner: its preview frames are the NV21 image of the picture file named by the system property ecloud.camera.image.
package com.evlenor.ecloud.scancode.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraManager {

	public interface PreviewCallback {
		void onPreviewFrame(byte[] data, int width, int height);
	}

	public static final String IMAGE_PROPERTY = "ecloud.camera.image";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private byte[] frame;
	private int width;
	private int height;
	private boolean previewing;

	public CameraManager(Context context) {
	}

	/**
	 * Opens the camera: reads the picture and turns it into one NV21 frame (Y plane, then a neutral
	 * interleaved VU plane).
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		String path = System.getProperty(IMAGE_PROPERTY);
		if (path == null) {
			throw new IOException("no camera image given (" + IMAGE_PROPERTY + ")");
		}
		BufferedImage image = ImageIO.read(new File(path));
		if (image == null) {
			throw new IOException("not an image: " + path);
		}
		width = image.getWidth() & ~1;
		height = image.getHeight() & ~1;
		frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
				frame[y * width + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
			}
		}
		for (int i = width * height; i < frame.length; i++) {
			frame[i] = (byte) 128;
		}
	}

	public void startPreview() {
		previewing = true;
	}

	public void stopPreview() {
		previewing = false;
	}

	public void closeDriver() {
		frame = null;
	}

	/**
	 * Delivers the next preview frame on the main thread, like a one-shot preview callback.
	 */
	public void requestPreviewFrame(final PreviewCallback callback) {
		final byte[] data = frame;
		if (!previewing || data == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (previewing) {
					callback.onPreviewFrame(data, width, height);
				}
			}
		});
	}
}
