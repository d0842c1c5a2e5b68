package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.erro;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * The stand-in's challenge paths, over the "desafios" data: the list, and joining one, which
 * makes it ATIVO and pauses the one that was active.
 */
class RotasDesafios {

    static void registrar(ServidorStandIn servidor) {
        servidor.rota("taxista/desafios", (corpo, request) -> {
            JsonObject lista = new JsonObject();
            lista.add("desafios", servidor.dados.getAsJsonArray("desafios").deepCopy());
            JsonObject resposta = new JsonObject();
            resposta.add("response", lista);
            return ok(resposta);
        });
        servidor.rota("taxista/participarDesafio", (corpo, request) -> {
            JsonArray desafios = servidor.dados.getAsJsonArray("desafios");
            JsonObject escolhido = null;
            for (JsonElement item : desafios) {
                if (item.getAsJsonObject().get("id").equals(corpo.get("id"))) {
                    escolhido = item.getAsJsonObject();
                }
            }
            if (escolhido == null || !Arrays.asList("DISPONIVEL", "PAUSADO").contains(texto(escolhido, "status"))) {
                return erro(409, "Este desafio não está mais disponível.");
            }
            for (JsonElement item : desafios) {
                if ("ATIVO".equals(texto(item.getAsJsonObject(), "status"))) {
                    item.getAsJsonObject().addProperty("status", "PAUSADO");
                }
            }
            escolhido.addProperty("status", "ATIVO");
            return ok(new JsonObject());
        });
    }
}
