package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.erro;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The stand-in's sign-up paths: the form data ("formularioCadastro"; without it the sign-up is
 * refused), the vehicle-type icons ("icones"), states and cities ("ufs", "cidades"), and the
 * registrations ("cadastros", by driver id), which the app fetches, creates, updates and adds
 * photos to (each photo kept in "fotosCadastro" and served at the address answered). A new
 * registration also becomes a driver of "taxistas", with the next id.
 */
class RotasCadastro {

    static void registrar(ServidorStandIn servidor) {
        JsonObject dados = servidor.dados;
        dados.add("fotosCadastro", new JsonObject());

        servidor.rota("cadastro/obterDados", (corpo, request) -> {
            JsonObject formulario = dados.getAsJsonObject("formularioCadastro");
            if (formulario == null) {
                return erro(503, "Cadastro indisponível.");
            }
            return resposta(JsonParser.parseString(formulario.toString().replace("{servidor}", servidor.getEndereco())));
        });
        servidor.rota("cadastro/icone", (corpo, request) -> new MockResponse().setHeader("Content-Type", "image/svg+xml")
                .setBody(texto(dados.getAsJsonObject("icones"), request.getRequestUrl().queryParameter("nome"))));
        servidor.rota("endereco/ufs", (corpo, request) -> resposta(dados.get("ufs")));
        servidor.rota("endereco/cidades", (corpo, request) -> {
            JsonArray cidades = new JsonArray();
            for (JsonElement cidade : dados.getAsJsonArray("cidades")) {
                if (texto(cidade.getAsJsonObject(), "uf_id").equals(texto(corpo, "uf_id"))) {
                    cidades.add(cidade);
                }
            }
            return resposta(cidades);
        });
        servidor.rota("cadastro/buscar", (corpo, request) -> {
            JsonObject cadastro = dados.getAsJsonObject("cadastros").getAsJsonObject(texto(corpo, "id"));
            return cadastro == null ? erro(404, "Cadastro não encontrado.") : resposta(cadastro);
        });
        servidor.rota("cadastro/tratar", (corpo, request) -> {
            JsonObject taxista = corpo.getAsJsonObject("taxista");
            String id = texto(taxista, "id");
            if (id == null) {
                id = novoTaxista(dados, taxista);
            }
            JsonObject cadastro = dados.getAsJsonObject("cadastros").getAsJsonObject(id);
            if (cadastro == null) {
                return erro(404, "Cadastro não encontrado.");
            }
            for (Map.Entry<String, JsonElement> campo : taxista.entrySet()) {
                if (campo.getKey().equals("veiculo")) {
                    for (Map.Entry<String, JsonElement> item : campo.getValue().getAsJsonObject().entrySet()) {
                        cadastro.add(item.getKey(), item.getValue());
                    }
                } else if (campo.getKey().equals("cidade")) {
                    cadastro.add("cidade", cidade(dados, campo.getValue().getAsJsonObject()));
                } else {
                    cadastro.add(campo.getKey(), campo.getValue());
                }
            }
            cadastro.addProperty("veiculo_tipo_id", Integer.parseInt(texto(cadastro, "veiculo_tipo_id")));
            JsonObject resultado = new JsonObject();
            resultado.addProperty("id", id);
            return resposta(resultado);
        });
        servidor.rota("cadastro/salvarFoto", (corpo, request) -> {
            String id = texto(corpo, "taxista_id");
            JsonObject cadastro = dados.getAsJsonObject("cadastros").getAsJsonObject(id);
            if (cadastro == null) {
                return erro(404, "Cadastro não encontrado.");
            }
            String tipo = texto(corpo, "tipo_foto");
            JsonObject anexo = new JsonObject();
            anexo.addProperty("id", id + "-" + tipo);
            anexo.addProperty("url", HttpUrl.get(servidor.getEndereco()).newBuilder().addPathSegments("api/cadastro/foto")
                    .addQueryParameter("id", id + "-" + tipo).build().toString());
            dados.getAsJsonObject("fotosCadastro").add(id + "-" + tipo, corpo.get("foto"));
            if (tipo.equals("foto_rosto")) {
                cadastro.add("foto_rosto", anexo);
            } else {
                if (!cadastro.has("foto_documentos")) {
                    cadastro.add("foto_documentos", new JsonObject());
                }
                cadastro.getAsJsonObject("foto_documentos").add(tipo, anexo);
            }
            return resposta(anexo);
        });
        servidor.rota("cadastro/foto", (corpo, request) -> {
            String foto = texto(dados.getAsJsonObject("fotosCadastro"), request.getRequestUrl().queryParameter("id"));
            if (foto == null) {
                return erro(404, "Foto não encontrada.");
            }
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(Base64.getDecoder().decode(foto)));
        });
    }

    private static MockResponse resposta(JsonElement conteudo) {
        JsonObject resposta = new JsonObject();
        resposta.add("response", conteudo);
        return ok(resposta);
    }

    /**
     * Adds the driver (login by e-mail) with an empty registration; returns the new id.
     */
    private static String novoTaxista(JsonObject dados, JsonObject enviado) {
        int maior = 0;
        for (JsonElement item : dados.getAsJsonArray("taxistas")) {
            maior = Math.max(maior, Integer.parseInt(texto(item.getAsJsonObject(), "id")));
        }
        String id = String.valueOf(maior + 1);
        JsonObject taxista = new JsonObject();
        taxista.addProperty("id", id);
        taxista.addProperty("login", texto(enviado, "email"));
        taxista.addProperty("email", texto(enviado, "email"));
        taxista.addProperty("nome", texto(enviado, "nome"));
        dados.getAsJsonArray("taxistas").add(taxista);
        dados.getAsJsonObject("cadastros").add(id, new JsonObject());
        return id;
    }

    /**
     * The city as the registration answers it (with its UF), from the id or the name and UF sent.
     */
    private static JsonObject cidade(JsonObject dados, JsonObject enviada) {
        JsonObject cidade = new JsonObject();
        cidade.addProperty("nome_cidade", texto(enviada, "nome_cidade"));
        String ufId = texto(enviada, "uf_id");
        for (JsonElement item : dados.getAsJsonArray("cidades")) {
            if (texto(item.getAsJsonObject(), "id").equals(texto(enviada, "id"))) {
                cidade = item.getAsJsonObject().deepCopy();
                ufId = texto(cidade, "uf_id");
            }
        }
        for (JsonElement uf : dados.getAsJsonArray("ufs")) {
            if (texto(uf.getAsJsonObject(), "id").equals(ufId)) {
                cidade.add("uf", uf);
            }
        }
        return cidade;
    }
}
