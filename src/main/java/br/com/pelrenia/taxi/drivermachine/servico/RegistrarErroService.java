/*
 * Sends app errors to app/registrarErro as fire-and-forget reports. registrar is the only entry
 * point: it builds an ErroObj and posts it through a private instance that has no callback, so the
 * answer is parsed and then dropped.
 */
package br.com.pelrenia.taxi.drivermachine.servico;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.CoreCommJ;

import java.io.Serializable;

/**
 * Reports an app error to the server, when the configuration asks for error logs.
 */
public class RegistrarErroService extends CoreCommJ {

    /**
     * Gson writes these private fields under their own names, so these names are the JSON keys the
     * server receives.
     */
    public static class ErroObj implements Serializable {
        private String taxista_id;
        private String origem;
        private String mensagem;
    }

    private RegistrarErroService(Context ctx) {
        super(ctx, null, "app/registrarErro", false);
        setShowProgress(false);
        setShowErrorMessage(false);
    }

    public static void registrar(Context ctx, String origem, String mensagem) {
        // With the flag off, nothing is built or sent.
        if (!ConfiguracaoTaxistaSetupObj.carregar(ctx).isGravarLogErroApp()) {
            return;
        }
        ErroObj erro = new ErroObj();
        erro.taxista_id = TaxiSetupObj.carregar(ctx).getTaxistaID();
        erro.origem = origem;
        erro.mensagem = mensagem;
        // A fresh instance is used each time, so running never blocks the report; when the device
        // is offline, enviar returns false and the report is silently dropped.
        new RegistrarErroService(ctx).enviar(erro);
    }

    @Override
    protected Serializable prepareToReceive(String resposta) {
        return gson.fromJson(resposta, DefaultObj.class);
    }
}
