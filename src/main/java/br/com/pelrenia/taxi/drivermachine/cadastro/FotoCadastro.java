/*
 * Builds the picker intent for a sign-up photo and turns its result into a JPEG in the app's
 * cache. salvar reads either a stream from the returned Uri or the camera's bitmap extra, then
 * writes it to cadastro_uploads as the given type's name plus .jpg. Because of this naming, a new
 * photo of the same type overwrites the older file.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The sign-up photos: picked from the gallery or taken with the camera, kept as JPEG files in the
 * cache folder cadastro_uploads until they are sent.
 */
class FotoCadastro {

    static Intent intentEscolherFoto(Context ctx) {
        Intent galeria = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent escolha = Intent.createChooser(galeria, ctx.getString(R.string.escolherFoto));
        // The camera capture is added as an extra choice next to the gallery apps in the same
        // chooser.
        escolha.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return escolha;
    }

    /**
     * Saves the picker's result (a content or file Uri, or the camera's bitmap extra) as the photo
     * of the type; returns its path, or null when there was no image.
     */
    static String salvar(Context ctx, Intent resultado, String tipo) {
        if (resultado == null) {
            return null;
        }
        try {
            Bitmap bitmap;
            // Gallery picks return a Uri; a camera capture with no output file given returns only
            // a small bitmap in the "data" extra.
            if (resultado.getData() != null) {
                try (InputStream entrada = ctx.getContentResolver().openInputStream(resultado.getData())) {
                    bitmap = BitmapFactory.decodeStream(entrada);
                }
            } else {
                // A result with neither a Uri nor that extra leaves bitmap null and returns null
                // below.
                bitmap = resultado.getParcelableExtra("data");
            }
            if (bitmap == null) {
                return null;
            }
            File pasta = new File(ctx.getCacheDir(), "cadastro_uploads");
            pasta.mkdirs();
            // One file per type: sending the same type twice keeps only the newest picture.
            File arquivo = new File(pasta, tipo + ".jpg");
            try (FileOutputStream saida = new FileOutputStream(arquivo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, saida);
            }
            return arquivo.getAbsolutePath();
        } catch (Exception e) {
            CrashUtil.logException(e);
            return null;
        }
    }
}
