package br.com.pelrenia.taxi.drivermachine.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the taxi company's server, which dispatches rides to drivers and is not rebuilt
 * here. A small HTTP server on this machine that answers each path the app's services call under
 * /api/, from the JSON data files of stubs/servidor/dados (every file's top-level keys, merged; the
 * folder can be changed with -Dservidor.dados). It keeps what the app sends in that data, so later
 * answers show it, and every request's body under "recebidos", by path. A refusal is an HTTP error whose JSON body carries success false and the message.
 * The websocket at /ws/{apiToken} takes the app's position, status and ack messages.
 *
 * Start it alone on port 8080 with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn
 */
public class ServidorStandIn extends Dispatcher {

    public interface Rota {
        MockResponse responder(JsonObject corpo, RecordedRequest request);
    }

    private final Map<String, Rota> rotas = new HashMap<>();
    private final MockWebServer servidor = new MockWebServer();
    public final JsonObject dados;
    /** The open websocket of each driver id. */
    final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    public ServidorStandIn() throws IOException {
        dados = lerDados(new File(System.getProperty("servidor.dados", "stubs/servidor/dados")));
        dados.add("recebidos", new JsonObject());
        RotasLogin.registrar(this);
        RotasPosicao.registrar(this);
        RotasCadastro.registrar(this);
        RotasAtividades.registrar(this);
        RotasCorridas.registrar(this);
        RotasDinamica.registrar(this);
        RotasPreferencias.registrar(this);
        RotasDesafios.registrar(this);
    }

    private static JsonObject lerDados(File pasta) throws IOException {
        JsonObject dados = new JsonObject();
        File[] arquivos = pasta.listFiles((dir, nome) -> nome.endsWith(".json"));
        if (arquivos == null) {
            throw new IOException("Pasta de dados não encontrada: " + pasta.getAbsolutePath());
        }
        for (File arquivo : arquivos) {
            String texto = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> item : JsonParser.parseString(texto).getAsJsonObject().entrySet()) {
                dados.add(item.getKey(), item.getValue());
            }
        }
        return dados;
    }

    public void rota(String caminho, Rota rota) {
        rotas.put(caminho, rota);
    }

    /**
     * Starts on the port (0 for a free one) and returns the API's base address.
     */
    public String iniciar(int porta) throws IOException {
        servidor.setDispatcher(this);
        servidor.start(porta);
        return getEndereco() + "/api/";
    }

    /**
     * This server's own address, as the app's configuration names it for the websocket.
     */
    public String getEndereco() {
        return "http://localhost:" + servidor.getPort();
    }

    public void parar() throws IOException {
        servidor.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String caminho = request.getRequestUrl().encodedPath().replaceFirst("^/api/", "").replaceFirst("^/ws/.*", "ws");
        Rota rota = rotas.get(caminho);
        if (rota == null) {
            return erro(404, "Caminho desconhecido: " + caminho);
        }
        String texto = request.getBody().readUtf8();
        JsonObject corpo = texto.isEmpty() ? new JsonObject() : JsonParser.parseString(texto).getAsJsonObject();
        synchronized (dados) {
            JsonObject recebidos = dados.getAsJsonObject("recebidos");
            if (!recebidos.has(caminho)) {
                recebidos.add(caminho, new JsonArray());
            }
            recebidos.getAsJsonArray(caminho).add(corpo);
            return rota.responder(corpo, request);
        }
    }

    /**
     * Sends the driver's app a websocket message of the given type (route or callback), name and
     * content; false when the driver has no open websocket.
     */
    public boolean enviarWs(String taxistaId, String tipo, String nome, JsonObject conteudo) {
        WebSocket socket = sockets.get(taxistaId);
        if (socket == null) {
            return false;
        }
        JsonObject mensagem = new JsonObject();
        mensagem.addProperty("type", tipo);
        mensagem.addProperty("name", nome);
        mensagem.add("content", conteudo);
        return socket.send(mensagem.toString());
    }

    public static MockResponse ok(JsonObject resposta) {
        resposta.addProperty("success", true);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(resposta.toString());
    }

    public static MockResponse erro(int codigo, String mensagem) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("success", false);
        resposta.addProperty("message", mensagem);
        return new MockResponse().setResponseCode(codigo).setHeader("Content-Type", "application/json")
                .setBody(resposta.toString());
    }

    public static String texto(JsonObject obj, String campo) {
        JsonElement valor = obj.get(campo);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("Servidor stand-in em " + new ServidorStandIn().iniciar(porta));
        Thread.currentThread().join();
    }
}
