/*
 * Renders text as a Code 128 barcode bitmap with ZXing.
 */
package com.ralvivan.speedtest.unifytools.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BarcodeGeneration {

    private static final int ONE_D_WIDTH = 600;
    private static final int ONE_D_HEIGHT = 200;

    /**
     * A Code 128 barcode of the text, black bars on white.
     */
    public Bitmap CreateOneDCode(String content) throws WriterException {
        // 600 by 200 is only the requested size; the width and height used below are read back
        // from the matrix, so the pixel array always matches it.
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, ONE_D_WIDTH, ONE_D_HEIGHT);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: at width 600, pixel (5, 2) lands at 2 * 600 + 5 = 1205.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
