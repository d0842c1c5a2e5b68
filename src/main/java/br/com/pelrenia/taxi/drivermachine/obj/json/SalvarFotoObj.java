/*
 * Holds one photo upload: the caller sets the driver id, the photo type and the raw image bytes,
 * and setFoto converts the bytes to text right away, so only the encoded form is ever held. The
 * reply is read back through getResponse.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import android.util.Base64;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

/**
 * One sign-up photo (JPEG, sent as Base64) of the driver and its type; answered with the stored
 * attachment.
 */
public class SalvarFotoObj extends DefaultObj {

    private String taxista_id;
    private String tipo_foto;
    private String foto;
    private BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo response;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setTipo_foto(String tipo_foto) {
        this.tipo_foto = tipo_foto;
    }

    public void setFoto(byte[] foto) {
        // NO_WRAP keeps the whole encoding on one line with no newline characters, but padding is
        // still added, so 3 bytes become 4 characters and 4 bytes become 8.
        this.foto = Base64.encodeToString(foto, Base64.NO_WRAP);
    }

    public BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo getResponse() {
        return response;
    }
}
