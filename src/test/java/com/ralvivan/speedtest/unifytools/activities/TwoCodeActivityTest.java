/*
 * Opens the MAC-code screen with a mac extra. It checks that the label shows that text and that
 * the drawn image decodes back to the same text with ZXing.
 */
package com.ralvivan.speedtest.unifytools.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ralvivan.speedtest.unifytools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoCodeActivityTest {

    @Test
    public void showsTheMacAndABarcodeThatReadsBackAsIt() throws Exception {
        String mac = "00:1A:2B:3C:4D:5E";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoCodeActivity.class).putExtra("mac", mac);
        TwoCodeActivity activity = Robolectric.buildActivity(TwoCodeActivity.class, intent).setup().get();

        assertEquals(mac, ((TextView) activity.findViewById(R.id.textView_mac)).getText().toString());
        // Assumes the image view holds a BitmapDrawable; any other drawable type fails this cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.code_img)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row, with the stride equal to the width,
        // which is the layout RGBLuminanceSource takes. HybridBinarizer then makes it black and
        // white, and MultiFormatReader tries every format it supports.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(mac, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
