/*
 * Copies a rectangle of the current OpenGL framebuffer into an Android bitmap. It turns GL's
 * bottom-up rows and RGBA bytes into top-down ARGB ints.
 */
package com.lanveria.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads what the GL surface shows.
 */
public class ScreenShotUtil {

	/**
	 * Reads the pixels of rect (view coordinates, origin top left) from the current GL frame buffer
	 * into a new ARGB bitmap. Must run on the GL (Lua) thread, where the context is current. Null
	 * for an empty rectangle.
	 */
	public static Bitmap saveGLPixels(Rect rect) {
		int width = rect.width();
		int height = rect.height();
		if (width <= 0 || height <= 0) {
			return null;
		}
		int[] viewport = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
		// GL rows start at the bottom of the surface.
		int glY = viewport[1] + viewport[3] - rect.bottom;
		// Four bytes per pixel, matching GL_RGBA with GL_UNSIGNED_BYTE.
		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(rect.left, glY, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		byte[] rgba = new byte[width * height * 4];
		buffer.rewind();
		buffer.get(rgba);
		int[] argb = new int[width * height];
		// Bitmap row 0 is filled from the last GL row read. With a height of 3, bitmap row 0 reads
		// GL row 2.
		for (int row = 0; row < height; row++) {
			// Bottom GL row becomes the bottom bitmap row.
			int src = (height - 1 - row) * width * 4;
			int dst = row * width;
			for (int col = 0; col < width; col++, src += 4) {
				int r = rgba[src] & 0xff;
				int g = rgba[src + 1] & 0xff;
				int b = rgba[src + 2] & 0xff;
				int a = rgba[src + 3] & 0xff;
				// Each byte is masked to 0-255 before packing, because Java bytes are signed and
				// would otherwise spread their sign bits into the other channels.
				argb[dst + col] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}
}
