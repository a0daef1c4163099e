/*
 * Exposes the Y plane of a camera frame to ZXing as grey levels, optionally through a crop window.
 * Rows and the full matrix are copied out of the shared frame array starting at offset (y + top) *
 * dataWidth + left, and cropping builds a new view on the same array without copying it.
 */
package com.evlenor.ecloud.scancode.camera;

import com.google.zxing.LuminanceSource;

/**
 * Luminance of a YUV (NV21) frame: the first dataWidth*dataHeight bytes, cropped to the given
 * rectangle.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

	private final byte[] yuvData;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
			int width, int height) {
		super(width, height);
		// Only the far edges are checked; for example, a 640x480 frame with left 600 and width 100
		// fails because 700 > 640.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}
		this.yuvData = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		// A caller's buffer is reused when it is large enough, otherwise a new one is made, so
		// always use the returned array.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Example: with top 10, left 20, dataWidth 640 and y 3, the copy starts at 13 * 640 + 20 =
		// 8340.
		System.arraycopy(yuvData, (y + top) * dataWidth + left, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();
		// When the window is the whole frame, the Y plane is copied in one call; the colour bytes
		// after width*height are left out.
		if (width == dataWidth && height == dataHeight && left == 0 && top == 0) {
			byte[] matrix = new byte[width * height];
			System.arraycopy(yuvData, 0, matrix, 0, matrix.length);
			return matrix;
		}
		byte[] matrix = new byte[width * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(yuvData, (y + top) * dataWidth + left, matrix, y * width, width);
		}
		return matrix;
	}

	@Override
	public boolean isCropSupported() {
		return true;
	}

	@Override
	public LuminanceSource crop(int left, int top, int width, int height) {
		// Offsets add to the current ones, so a crop of a crop stays relative to the full frame,
		// and the constructor checks the bounds again.
		return new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, this.left + left, this.top + top,
				width, height);
	}
}
