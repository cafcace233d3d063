/*
 * Shows a MAC string passed in the launching intent's "mac" extra, together with a code image
 * generated from it. onCreate reads the extra, sets the text view, and passes the string to
 * genTwoCode, which builds the bitmap with BarcodeGeneration.CreateOneDCode and shows it only if
 * one was produced.
 */
package com.ralvivan.speedtest.unifytools.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.utils.BarcodeGeneration;

public class TwoCodeActivity extends Activity {

    ImageView codeImg;
    TextView textView_mac;
    BarcodeGeneration mBarcodeGeneration = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twocode);

        mBarcodeGeneration = new BarcodeGeneration();
        codeImg = (ImageView) findViewById(R.id.code_img);
        textView_mac = (TextView) findViewById(R.id.textView_mac);

        // Null when the extra is missing; setText then shows empty text, and genTwoCode skips
        // generation.
        String mac = getIntent().getStringExtra("mac");
        textView_mac.setText(mac);
        genTwoCode(mac);
    }

    public void genTwoCode(String mac) {
        Bitmap bitmap = null;
        try {
            // Null or empty input builds nothing, so the image view keeps whatever its layout set.
            if (mac != null && !"".equals(mac)) {
                String checkedStr = mac;
                bitmap = mBarcodeGeneration.CreateOneDCode(checkedStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a produced bitmap replaces the image.
        if (bitmap != null) {
            codeImg.setImageBitmap(bitmap);
        }
    }
}
