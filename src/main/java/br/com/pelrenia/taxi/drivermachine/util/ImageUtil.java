/*
 * Decodes image bytes into a bitmap no larger than the size asked for needs.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * Decodes image bytes, sampled down by powers of two while still at least the size asked. A
     * size of 0, as a view not yet laid out has, decodes the whole image.
     */
    public static Bitmap getBitmapFromBlob(byte[] blob, int reqWidth, int reqHeight) {
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        // This first pass reads only the image size, without decoding pixels.
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(blob, 0, blob.length, opcoes);
        int amostra = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // A 4000 by 3000 image asked at 1000 by 700 doubles to 4, since 1000 by 750 still
            // fits, and stops before 8, so it decodes at 1000 by 750.
            while (opcoes.outWidth / (amostra * 2) >= reqWidth && opcoes.outHeight / (amostra * 2) >= reqHeight) {
                amostra *= 2;
            }
        }
        opcoes.inJustDecodeBounds = false;
        opcoes.inSampleSize = amostra;
        return BitmapFactory.decodeByteArray(blob, 0, blob.length, opcoes);
    }
}
