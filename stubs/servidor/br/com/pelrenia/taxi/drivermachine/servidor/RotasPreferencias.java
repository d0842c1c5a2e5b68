package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.erro;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * The stand-in's ride preferences paths, over the "filtros" data: each driver's payment filters,
 * request filters and maximum discount (a driver without his own starts from "padrao"), and
 * whether app card payment is enabled for him. Saving app card payment while it is not enabled is
 * refused as a validation error on the field "aceita_cartao_app".
 */
class RotasPreferencias {

    static void registrar(ServidorStandIn servidor) {
        servidor.rota("taxista/preferencias", (corpo, request) -> {
            JsonObject filtros = filtros(servidor, texto(corpo, "taxistaId"));
            if (filtros == null) {
                return erro(404, "Taxista não encontrado.");
            }
            JsonObject preferencias = new JsonObject();
            preferencias.add("filtrosPagamento", filtros.get("filtrosPagamento"));
            preferencias.add("filtrosSolicitacao", filtros.get("filtrosSolicitacao"));
            preferencias.add("descontoMaximo", filtros.get("descontoMaximo"));
            JsonObject resposta = new JsonObject();
            resposta.add("response", preferencias);
            return ok(resposta);
        });
        servidor.rota("taxista/salvarFiltros", (corpo, request) -> {
            JsonObject filtros = filtros(servidor, texto(corpo, "taxistaId"));
            if (filtros == null) {
                return erro(404, "Taxista não encontrado.");
            }
            if (!filtros.get("cartaoAppHabilitado").getAsBoolean()
                    && marcado(corpo.getAsJsonArray("filtrosPagamento"), "aceita_cartao_app")) {
                return recusaCampo("aceita_cartao_app", "O pagamento com cartão pelo app não está habilitado para você.");
            }
            filtros.add("filtrosPagamento", corpo.get("filtrosPagamento"));
            filtros.add("filtrosSolicitacao", corpo.get("filtrosSolicitacao"));
            filtros.add("descontoMaximo", corpo.get("descontoMaximo"));
            return ok(new JsonObject());
        });
    }

    /**
     * The driver's filters, started from "padrao" the first time; null for an unknown driver.
     */
    static JsonObject filtros(ServidorStandIn servidor, String taxistaId) {
        if (RotasLogin.taxista(servidor, "id", taxistaId) == null) {
            return null;
        }
        JsonObject todos = servidor.dados.getAsJsonObject("filtros");
        if (!todos.has(taxistaId)) {
            todos.add(taxistaId, todos.getAsJsonObject("padrao").deepCopy());
        }
        return todos.getAsJsonObject(taxistaId);
    }

    private static boolean marcado(JsonArray filtros, String filtroId) {
        for (JsonElement item : filtros) {
            JsonObject filtro = item.getAsJsonObject();
            if (filtroId.equals(texto(filtro, "filtroId")) && filtro.get("checked").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A refusal of one field, answered as the app reads it: success false with the validation
     * error of that field.
     */
    private static MockResponse recusaCampo(String campo, String mensagem) {
        JsonObject erroCampo = new JsonObject();
        erroCampo.addProperty("field", campo);
        erroCampo.addProperty("message", mensagem);
        JsonArray erros = new JsonArray();
        erros.add(erroCampo);
        JsonObject resposta = new JsonObject();
        resposta.addProperty("success", false);
        resposta.add("validationErrors", erros);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(resposta.toString());
    }
}
