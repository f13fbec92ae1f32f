/*
 * Decodes text from a bitmap by limiting a ZXing MultiFormatReader to QR codes, then wrapping the
 * bitmap's luminance in a hybrid binarizer and decoding. Any exception, including finding no code,
 * is printed and the method returns null.
 */
package com.selnotec.imageeditor.modules.zxing;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

public class QrCodeDecoder {
    public static String decodeQrCode(Bitmap bitmap) {

        MultiFormatReader multiFormatReader = new MultiFormatReader();

        // 解码的参数
        Hashtable<DecodeHintType, Object> hints =
                new Hashtable<>(2);
        // 可以解析的编码类型
        Vector<BarcodeFormat> decodeFormats = new Vector<>();
        // decodeFormats was just created empty, so this branch always runs and QR_CODE is the only
        // format.
        if (decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();

            decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));

        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        multiFormatReader.setHints(hints);

        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)));
            // 开始解析
            Result rawResult = multiFormatReader.decodeWithState(binaryBitmap);

            // Logs the decoded text under a fixed tag before returning it.
            Log.i("解析结果", rawResult.getText());
            return rawResult.getText();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
