// Stand-in for lib_zxing's CodeUtils (com.uuzuche:lib_zxing, not served here): a QR code bitmap made with zxing core,
// with the logo, if any, drawn in the middle at a fifth of the width.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class CodeUtils {
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) px[y * w + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        Bitmap b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            b = b.copy(Bitmap.Config.ARGB_8888, true);
            int s = w / 5, lh = s * logo.getHeight() / Math.max(logo.getWidth(), 1);
            new Canvas(b).drawBitmap(logo, null, new Rect((w - s) / 2, (h - lh) / 2, (w + s) / 2, (h + lh) / 2), null);
        }
        return b;
    }
}
