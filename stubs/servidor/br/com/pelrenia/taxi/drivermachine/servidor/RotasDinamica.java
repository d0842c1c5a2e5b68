package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.erro;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.texto;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's dynamic-area and earnings paths, over the "dinamica" and "ganhos" data: the
 * active areas (the same wherever the driver is), a manual area's {lat, lng} vertices by tag, the
 * encoded vertices of the automatic cells asked for, a driver's balance, and the challenge of the
 * "desafios" data with the id asked for (none when no id matches).
 */
class RotasDinamica {

    static void registrar(ServidorStandIn servidor) {
        servidor.rota("taxista/areasDinamicas", (corpo, request) -> {
            JsonObject dinamica = servidor.dados.getAsJsonObject("dinamica");
            JsonObject areas = new JsonObject();
            for (String campo : new String[]{"tempoPolling", "areasAtivas", "areasAutomaticasAtivas"}) {
                areas.add(campo, dinamica.get(campo).deepCopy());
            }
            JsonObject resposta = new JsonObject();
            resposta.add("response", areas);
            return ok(resposta);
        });
        servidor.rota("taxista/areaDinamicaVertices", (corpo, request) -> {
            String tag = texto(corpo, "tag");
            JsonObject vertices = servidor.dados.getAsJsonObject("dinamica").getAsJsonObject("vertices");
            if (tag == null || !vertices.has(tag)) {
                return erro(404, "Área não encontrada.");
            }
            JsonObject area = new JsonObject();
            area.addProperty("tag", tag);
            area.add("vertices", vertices.get(tag).deepCopy());
            JsonObject resposta = new JsonObject();
            resposta.add("response", area);
            return ok(resposta);
        });
        servidor.rota("taxista/areaDinamicaAutomaticaVertices", (corpo, request) -> {
            JsonObject celulas = servidor.dados.getAsJsonObject("dinamica").getAsJsonObject("celulas");
            JsonObject vertexes = new JsonObject();
            for (String tag : String.valueOf(texto(corpo, "celulas")).split(",")) {
                if (celulas.has(tag)) {
                    vertexes.add(tag, celulas.get(tag).deepCopy());
                }
            }
            JsonObject lista = new JsonObject();
            lista.add("vertexes", vertexes);
            JsonObject resposta = new JsonObject();
            resposta.add("response", lista);
            return ok(resposta);
        });
        servidor.rota("taxista/ganhos", (corpo, request) -> {
            JsonObject ganhos = servidor.dados.getAsJsonObject("ganhos");
            String taxistaId = texto(corpo, "taxista_id");
            if (taxistaId == null || !ganhos.has(taxistaId)) {
                return erro(404, "Taxista não encontrado.");
            }
            JsonObject saldo = new JsonObject();
            saldo.add("saldoGanhos", ganhos.get(taxistaId));
            JsonObject resposta = new JsonObject();
            resposta.add("response", saldo);
            return ok(resposta);
        });
        servidor.rota("taxista/progressoDesafio", (corpo, request) -> {
            JsonObject progresso = new JsonObject();
            for (JsonElement desafio : servidor.dados.getAsJsonArray("desafios")) {
                if (desafio.getAsJsonObject().get("id").equals(corpo.get("id"))) {
                    progresso.add("desafio", desafio.deepCopy());
                }
            }
            JsonObject resposta = new JsonObject();
            resposta.add("response", progresso);
            return ok(resposta);
        });
    }
}
