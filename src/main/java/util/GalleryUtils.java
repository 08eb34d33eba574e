/*
 * Draws QR codes into bitmaps and writes bitmaps into the shared image collection through
 * MediaStore. Both methods catch their own failures and answer null or false instead of throwing.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * QR codes and pictures saved to the gallery.
 */
public class GalleryUtils {

  /** A QR code of the text, size pixels square, with the logo in its middle; null on failure. */
  public static Bitmap createQrCode(String text, Bitmap logo, int size) {
    try {
      Map<EncodeHintType, Object> hints = new HashMap<>();
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
      // High error correction lets the code still scan with its middle covered by the logo.
      hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
      hints.put(EncodeHintType.MARGIN, 1);
      // Asks for exactly size by size; the writer scales the modules to fill that area, with a
      // one-module border.
      BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
      int[] pixels = new int[size * size];
      for (int y = 0; y < size; y++) {
        for (int x = 0; x < size; x++) {
          // Set bits are dark modules; matrix.get takes x first, while the pixel array is
          // row-major, so the index is y * size + x.
          pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
      }
      Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
          .copy(Bitmap.Config.ARGB_8888, true);
      if (logo != null) {
        // The logo is scaled into a centred square a fifth of the side, e.g. size 500 gives a
        // 100-pixel square from 200 to 300 on both axes.
        int side = size / 5;
        int left = (size - side) / 2;
        new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
      }
      return bitmap;
    } catch (Exception e) {
      return null;
    }
  }

  /** Saves the picture to the gallery as a PNG; false when it could not be written. */
  public static boolean saveImage(Context context, Bitmap bitmap) {
    if (bitmap == null) {
      return false;
    }
    ContentValues values = new ContentValues();
    // The name carries the current millisecond, so saves made at different times get different
    // names.
    values.put(MediaStore.Images.Media.DISPLAY_NAME, "img_" + System.currentTimeMillis() + ".png");
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
    try {
      Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      // A null Uri means no entry was created, so nothing is written.
      if (uri == null) {
        return false;
      }
      try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
        // The stream is closed on every path, whether compress succeeds or not.
        return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    } catch (Exception e) {
      return false;
    }
  }
}
