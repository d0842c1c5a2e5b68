/*
 * Fetches an SVG over HTTP on an AsyncTask background thread and renders it into a bitmap of the
 * size given. Back on the main thread, it puts the bitmap in an ImageView tinted one colour. The
 * parameters travel in a DownloadSVGImageTaskParams passed to execute, and every task shares one
 * HTTP client.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

import com.caverock.androidsvg.SVG;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Image downloads shown in an ImageView.
 */
public class DownloadImageTask {

    /**
     * One OkHttpClient for all tasks, so connections and threads are pooled across downloads.
     */
    private static final OkHttpClient CLIENTE = new OkHttpClient();

    /**
     * Downloads an SVG, draws it at the size given in one colour and shows it; on any failure the
     * view is left as it was.
     */
    public static class DownloadSVGImageTask extends AsyncTask<DownloadSVGImageTaskParams, Void, Bitmap> {
        private final ImageView imageView;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        private int cor;

        public DownloadSVGImageTask(Context ctx, ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(DownloadSVGImageTaskParams... params) {
            // Only the first parameter object is used.
            DownloadSVGImageTaskParams p = params[0];
            cor = p.cor;
            try (Response resposta = CLIENTE.newCall(new Request.Builder().url(p.url).build()).execute()) {
                SVG svg = SVG.getFromInputStream(resposta.body().byteStream());
                Bitmap bitmap = Bitmap.createBitmap(p.largura, p.altura, Bitmap.Config.ARGB_8888);
                // The drawing is scaled to fill the whole largura by altura bitmap.
                svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, p.largura, p.altura));
                return bitmap;
            } catch (Exception e) {
                CrashUtil.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // SRC_IN keeps the image's alpha and paints every drawn pixel in cor, which gives
                // a one-colour icon.
                imageView.setColorFilter(cor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static class DownloadSVGImageTaskParams {
        private final String url;
        private final int largura;
        private final int altura;
        private final int cor;

        public DownloadSVGImageTaskParams(String url, int largura, int altura, int cor) {
            this.url = url;
            this.largura = largura;
            this.altura = altura;
            this.cor = cor;
        }
    }
}
