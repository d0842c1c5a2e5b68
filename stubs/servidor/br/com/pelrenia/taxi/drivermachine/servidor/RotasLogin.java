package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.erro;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in's login, session-token and password-recovery paths, over the "taxistas" data.
 */
class RotasLogin {

    private static final long VALIDADE_SESSAO_MS = 60 * 60 * 1000;

    static void registrar(ServidorStandIn servidor) {
        Set<String> fluxos = new HashSet<>();
        JsonObject sessoes = new JsonObject();
        servidor.dados.add("sessoes", sessoes);

        servidor.rota("taxista/autenticar", (corpo, request) -> {
            JsonObject taxista = taxista(servidor, "login", texto(corpo, "login"));
            if (taxista == null || !texto(taxista, "senha").equals(texto(corpo, "senha"))) {
                return erro(401, "Login ou senha inválidos.");
            }
            JsonObject dadosLogin = new JsonObject();
            dadosLogin.add("id", taxista.get("id"));
            dadosLogin.add("apiToken", taxista.get("apiToken"));
            dadosLogin.add("categorias", taxista.get("categorias"));
            JsonObject filtros = RotasPreferencias.filtros(servidor, texto(taxista, "id"));
            dadosLogin.add("filtros_pagamento", filtros.get("filtrosPagamento"));
            dadosLogin.add("filtros_solicitacao", filtros.get("filtrosSolicitacao"));
            dadosLogin.add("desconto_maximo", filtros.get("descontoMaximo"));
            JsonObject resposta = new JsonObject();
            resposta.add("response", dadosLogin);
            return ok(resposta);
        });
        servidor.rota("shadow/loginFlow", (corpo, request) -> {
            String id = UUID.randomUUID().toString();
            fluxos.add(id);
            JsonObject resposta = new JsonObject();
            resposta.addProperty("id", id);
            return ok(resposta);
        });
        servidor.rota("shadow/login", (corpo, request) -> {
            JsonObject taxista = taxista(servidor, "email", texto(corpo, "identifier"));
            if (!fluxos.remove(texto(corpo, "flowId")) || taxista == null
                    || !texto(taxista, "senha").equals(texto(corpo, "password"))) {
                return erro(401, "Identificação inválida.");
            }
            String token = UUID.randomUUID().toString();
            sessoes.addProperty(token, texto(taxista, "id"));
            JsonObject sessao = new JsonObject();
            sessao.addProperty("expiresAt", java.time.Instant.ofEpochMilli(System.currentTimeMillis() + VALIDADE_SESSAO_MS).toString());
            JsonObject resposta = new JsonObject();
            resposta.addProperty("sessionToken", token);
            resposta.add("session", sessao);
            return ok(resposta);
        });
        servidor.rota("shadow/logout", (corpo, request) -> {
            if (sessoes.remove(String.valueOf(request.getHeader("X-Session-Token"))) == null) {
                return erro(401, "Sessão inválida.");
            }
            return ok(new JsonObject());
        });
        servidor.rota("taxista/esqueciSenha", (corpo, request) -> {
            JsonObject taxista = taxista(servidor, "email", texto(corpo, "login"));
            if (taxista == null) {
                return erro(404, "E-mail não cadastrado.");
            }
            JsonObject mensagem = new JsonObject();
            mensagem.addProperty("mensagem", "Enviamos as instruções para criar uma nova senha para " + texto(taxista, "email") + ".");
            JsonObject resposta = new JsonObject();
            resposta.add("response", mensagem);
            return ok(resposta);
        });
    }

    /**
     * The driver whose field has the value, or null.
     */
    static JsonObject taxista(ServidorStandIn servidor, String campo, String valor) {
        JsonArray taxistas = servidor.dados.getAsJsonArray("taxistas");
        for (JsonElement item : taxistas) {
            JsonObject taxista = item.getAsJsonObject();
            if (valor != null && valor.equalsIgnoreCase(texto(taxista, campo))) {
                return taxista;
            }
        }
        return null;
    }
}
