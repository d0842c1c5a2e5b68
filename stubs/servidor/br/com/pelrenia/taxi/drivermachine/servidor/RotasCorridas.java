package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's ride lists (available, pending, scheduled, from the "corridas" data) and the
 * driver's logout.
 */
class RotasCorridas {

    static void registrar(ServidorStandIn servidor) {
        JsonObject corridas = servidor.dados.getAsJsonObject("corridas");

        servidor.rota("solicitacao20/listaDisponiveis", (corpo, request) -> {
            JsonObject lista = new JsonObject();
            lista.add("disponiveis", corridas.get("disponiveis"));
            lista.add("pendentes_ids", ids(corridas, "pendentes"));
            lista.addProperty("programadas", String.valueOf(corridas.getAsJsonArray("programadas").size()));
            return resposta(lista);
        });
        servidor.rota("solicitacao/listaPendentes", (corpo, request) -> {
            JsonObject lista = new JsonObject();
            lista.add("pendentes", corridas.get("pendentes"));
            lista.addProperty("programadas", String.valueOf(corridas.getAsJsonArray("programadas").size()));
            lista.add("disponiveisIds", ids(corridas, "disponiveis"));
            return resposta(lista);
        });
        servidor.rota("solicitacao/listaProgramadas", (corpo, request) -> {
            JsonObject lista = new JsonObject();
            lista.add("programadas", corridas.get("programadas"));
            lista.add("disponiveisIds", ids(corridas, "disponiveis"));
            lista.add("pendentesIds", ids(corridas, "pendentes"));
            return resposta(lista);
        });
        servidor.rota("taxista/logout", (corpo, request) -> ok(new JsonObject()));
    }

    private static JsonArray ids(JsonObject corridas, String lista) {
        JsonArray ids = new JsonArray();
        for (JsonElement corrida : corridas.getAsJsonArray(lista)) {
            ids.add(corrida.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    private static okhttp3.mockwebserver.MockResponse resposta(JsonObject lista) {
        JsonObject resposta = new JsonObject();
        resposta.add("response", lista);
        return ok(resposta);
    }
}
