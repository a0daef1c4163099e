/*
 * Checks that the meal-code screen draws a QR code whose text, Base64-decoded and
 * 3DES/CBC-decrypted, is a JSON object holding the stored user id, a user type and a creation
 * time. The user id goes into shared preferences before the activity is built, the bitmap is
 * decoded with ZXing, and the text is then decrypted and parsed.
 */
package com.briroza.platform.common;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sunac.EOP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class OffEatCodeActivityTest {

    @Test
    public void mealCodeIsAReadableQrCodeOfTheEncryptedUserAndTime() throws Exception {
        // The bitmap is read right after setup, so the preference store must be initialised and
        // hold the user id before the activity is built.
        MFSPHelper.init(RuntimeEnvironment.getApplication());
        MFSPHelper.setString("userId", "1001");
        // Taking the clock before setup brackets the embedded timestamp: it must fall between this
        // value and the time of the final check.
        long before = System.currentTimeMillis();
        OffEatCodeActivity activity = Robolectric.buildActivity(OffEatCodeActivity.class).setup().get();

        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.scan_codemiddle_bg)).getDrawable()).getBitmap();
        // getPixels fills the array row by row, with the image width as the stride, so it holds
        // width × height ARGB values for the luminance source.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // read as the whole image, as it is drawn: a search for the finder patterns misses now and then
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();

        // the meal terminal's side: 3DES/CBC with the shared key
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(
                new DESedeKeySpec("eoop-offeat-code-3deskey".getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
        // The text is Base64 without line breaks; decryption removes the PKCS5 padding and leaves
        // UTF-8 JSON.
        JSONObject data = JSONObject.parseObject(new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8));
        assertEquals("1001", data.getString("userId"));
        assertEquals("A", data.getString("userType"));
        long time = data.getLongValue("timestamp");
        // A timestamp made before setup or after this check fails the test, so the code must be
        // built during setup.
        assertEquals(true, time >= before && time <= System.currentTimeMillis());
    }
}
