package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.erro;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.maps.android.PolyUtil;

import java.util.Map;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * The stand-in's driver configuration, REST position, area vertices and error log paths, and the
 * websocket: every message the app sends there is kept in "mensagensWs". A position (websocket or
 * REST) is answered from where it lies: see posicionar. A status is kept on the driver and answered
 * with a status message.
 */
class RotasPosicao {

    static void registrar(ServidorStandIn servidor) {
        JsonArray mensagensWs = new JsonArray();
        servidor.dados.add("mensagensWs", mensagensWs);
        servidor.dados.add("errosApp", new JsonArray());
        servidor.dados.add("filas", new JsonObject());
        for (Map.Entry<String, JsonElement> posicao : servidor.dados.getAsJsonObject("posicoes").entrySet()) {
            JsonObject ultima = posicao.getValue().getAsJsonObject();
            posicionar(servidor, posicao.getKey(), ultima.get("lat").getAsDouble(), ultima.get("lng").getAsDouble());
        }

        servidor.rota("taxista/configuracao", (corpo, request) -> {
            JsonObject configuracao = servidor.dados.getAsJsonObject("configuracao").deepCopy();
            configuracao.addProperty("websocketServerUrl",
                    texto(configuracao, "websocketServerUrl").replace("{servidor}", servidor.getEndereco()));
            JsonObject resposta = new JsonObject();
            resposta.add("response", configuracao);
            return ok(resposta);
        });
        servidor.rota("taxi/posicao", (corpo, request) -> {
            String taxistaId = texto(corpo, "taxista_id");
            if (RotasLogin.taxista(servidor, "id", taxistaId) == null) {
                return erro(404, "Taxista não encontrado.");
            }
            JsonObject resposta = new JsonObject();
            resposta.add("response", posicionar(servidor, taxistaId, corpo.get("latitude").getAsDouble(), corpo.get("longitude").getAsDouble()));
            return ok(resposta);
        });
        servidor.rota("taxi/vertices", (corpo, request) -> {
            JsonObject area = servidor.dados.getAsJsonObject("areas").getAsJsonObject(texto(corpo, "area_id"));
            if (area == null) {
                return erro(404, "Área não encontrada.");
            }
            JsonObject resposta = new JsonObject();
            resposta.add("response", area);
            return ok(resposta);
        });
        servidor.rota("app/registrarErro", (corpo, request) -> {
            servidor.dados.getAsJsonArray("errosApp").add(corpo);
            return ok(new JsonObject());
        });
        servidor.rota("ws", (corpo, request) -> {
            String apiToken = request.getRequestUrl().pathSegments().get(1);
            JsonObject taxista = RotasLogin.taxista(servidor, "apiToken", apiToken);
            if (taxista == null) {
                return erro(401, "Token inválido.");
            }
            String taxistaId = texto(taxista, "id");
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                    servidor.sockets.put(taxistaId, webSocket);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    JsonObject mensagem = JsonParser.parseString(text).getAsJsonObject();
                    synchronized (servidor.dados) {
                        mensagensWs.add(mensagem);
                    }
                    if ("position".equals(texto(mensagem, "wsc_route"))) {
                        JsonObject rota = new JsonObject();
                        rota.addProperty("type", "route");
                        rota.addProperty("name", "position");
                        JsonObject conteudo = new JsonObject();
                        conteudo.addProperty("success", true);
                        synchronized (servidor.dados) {
                            conteudo.add("response", posicionar(servidor, taxistaId, mensagem.get("lat").getAsDouble(), mensagem.get("lng").getAsDouble()));
                        }
                        rota.add("content", conteudo);
                        webSocket.send(rota.toString());
                    }
                    if ("status".equals(texto(mensagem, "wsc_route"))) {
                        synchronized (servidor.dados) {
                            taxista.addProperty("status", texto(mensagem, "status"));
                        }
                        JsonObject conteudo = new JsonObject();
                        conteudo.addProperty("success", true);
                        conteudo.addProperty("status", texto(mensagem, "status"));
                        servidor.enviarWs(taxistaId, "route", "status", conteudo);
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    servidor.sockets.remove(taxistaId, webSocket);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                    servidor.sockets.remove(taxistaId, webSocket);
                }
            });
        });
    }

    /**
     * Keeps the driver's last position in "posicoes" and answers it with the driver's fields there,
     * the area of "areas" whose polygon holds it (none outside every area) with its support point,
     * whether the configuration's "areas_bloqueio" lists that area, and the driver's place in the
     * area's queue ("filas": the drivers whose last position lies there, in the order they entered).
     */
    static JsonObject posicionar(ServidorStandIn servidor, String taxistaId, double lat, double lng) {
        JsonObject posicoes = servidor.dados.getAsJsonObject("posicoes");
        if (!posicoes.has(taxistaId)) {
            posicoes.add(taxistaId, new JsonObject());
        }
        JsonObject posicao = posicoes.getAsJsonObject(taxistaId);
        posicao.addProperty("lat", lat);
        posicao.addProperty("lng", lng);
        JsonObject areas = servidor.dados.getAsJsonObject("areas");
        String areaId = null;
        for (Map.Entry<String, JsonElement> area : areas.entrySet()) {
            if (PolyUtil.containsLocation(lat, lng, PolyUtil.decode(texto(area.getValue().getAsJsonObject(), "vertices")), false)) {
                areaId = area.getKey();
            }
        }
        JsonPrimitive id = new JsonPrimitive(taxistaId);
        JsonObject filas = servidor.dados.getAsJsonObject("filas");
        for (Map.Entry<String, JsonElement> fila : filas.entrySet()) {
            if (!fila.getKey().equals(areaId)) {
                fila.getValue().getAsJsonArray().remove(id);
            }
        }
        JsonObject resposta = posicao.deepCopy();
        resposta.addProperty("area_bloqueio", areaId != null
                && servidor.dados.getAsJsonObject("configuracao").getAsJsonArray("areas_bloqueio").contains(new JsonPrimitive(areaId)));
        if (areaId != null) {
            if (!filas.has(areaId)) {
                filas.add(areaId, new JsonArray());
            }
            JsonArray fila = filas.getAsJsonArray(areaId);
            if (!fila.contains(id)) {
                fila.add(id);
            }
            resposta.addProperty("area_id", areaId);
            resposta.addProperty("pa", texto(areas.getAsJsonObject(areaId), "pa"));
            resposta.addProperty("pf", String.valueOf(fila.asList().indexOf(id) + 1));
        }
        return resposta;
    }
}
