package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.erro;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * The stand-in's driver configuration, REST position, area vertices and error log paths, and the
 * websocket: every message the app sends there is kept in "mensagensWs"; a position is answered
 * with what the "posicoes" data holds for the driver; a status is kept on the driver and answered
 * with a status message.
 */
class RotasPosicao {

    static void registrar(ServidorStandIn servidor) {
        JsonArray mensagensWs = new JsonArray();
        servidor.dados.add("mensagensWs", mensagensWs);
        servidor.dados.add("errosApp", new JsonArray());

        servidor.rota("taxista/configuracao", (corpo, request) -> {
            JsonObject configuracao = servidor.dados.getAsJsonObject("configuracao").deepCopy();
            configuracao.addProperty("websocketServerUrl",
                    texto(configuracao, "websocketServerUrl").replace("{servidor}", servidor.getEndereco()));
            JsonObject resposta = new JsonObject();
            resposta.add("response", configuracao);
            return ok(resposta);
        });
        servidor.rota("taxi/posicao", (corpo, request) -> respostaPosicao(servidor, texto(corpo, "taxista_id")));
        servidor.rota("taxi/vertices", (corpo, request) -> {
            String vertices = texto(servidor.dados.getAsJsonObject("areas"), texto(corpo, "area_id"));
            if (vertices == null) {
                return erro(404, "Área não encontrada.");
            }
            JsonObject area = new JsonObject();
            area.addProperty("vertices", vertices);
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
                        conteudo.add("response", servidor.dados.getAsJsonObject("posicoes").get(taxistaId));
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

    private static MockResponse respostaPosicao(ServidorStandIn servidor, String taxistaId) {
        JsonObject posicao = servidor.dados.getAsJsonObject("posicoes").getAsJsonObject(taxistaId);
        if (posicao == null) {
            return erro(404, "Taxista não encontrado.");
        }
        JsonObject resposta = new JsonObject();
        resposta.add("response", posicao);
        return ok(resposta);
    }
}
