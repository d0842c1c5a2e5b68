package br.com.pelrenia.taxi.drivermachine.servidor;

import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.erro;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.ok;
import static br.com.pelrenia.taxi.drivermachine.servidor.ServidorStandIn.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The stand-in's paths of the activity screen: today's statistics ("estatisticas", by driver), the
 * earnings of a period (made from "ganhosDia", the driver's earnings repeated day after day, with
 * nothing after today), the pending reviews, the app-review action and the NPS answer (refused while
 * "npsIndisponivel"), each kept in the driver's pending reviews, which then no longer offer it, and
 * pictures by id ("fotos": a solid PNG of that colour).
 */
class RotasAtividades {

    static void registrar(ServidorStandIn servidor) {
        servidor.rota("taxista/estatisticas", (corpo, request) -> {
            JsonObject estatisticas = servidor.dados.getAsJsonObject("estatisticas").getAsJsonObject(texto(corpo, "taxista_id"));
            if (estatisticas == null) {
                return erro(404, "Estatísticas indisponíveis para este taxista.");
            }
            JsonObject resposta = new JsonObject();
            resposta.add("response", estatisticas);
            return ok(resposta);
        });
        servidor.rota("taxista/resumoGanhos", (corpo, request) -> resumoGanhos(servidor, corpo));
        servidor.rota("taxista/avaliacoesPendentes", (corpo, request) -> {
            JsonObject resposta = new JsonObject();
            resposta.add("response", servidor.dados.getAsJsonObject("avaliacoesPendentes").get(texto(corpo, "taxista_id")));
            return ok(resposta);
        });
        servidor.rota("taxista/acaoAppReview", (corpo, request) -> {
            JsonObject pendentes = servidor.dados.getAsJsonObject("avaliacoesPendentes").getAsJsonObject(texto(corpo, "taxista_id"));
            if (pendentes == null) {
                return erro(404, "Taxista não encontrado.");
            }
            pendentes.getAsJsonObject("app_review").addProperty("mostrar", false);
            pendentes.getAsJsonObject("app_review").addProperty("acao", texto(corpo, "acao"));
            return ok(new JsonObject());
        });
        servidor.rota("taxista/avaliacaoNPS", (corpo, request) -> {
            if (servidor.dados.get("npsIndisponivel").getAsBoolean()) {
                return erro(503, "Serviço indisponível.");
            }
            JsonObject pendentes = servidor.dados.getAsJsonObject("avaliacoesPendentes").getAsJsonObject(texto(corpo, "taxistaId"));
            if (pendentes == null) {
                return erro(404, "Taxista não encontrado.");
            }
            pendentes.addProperty("nps_mostrar", false);
            pendentes.add("nps_resposta", corpo);
            return ok(new JsonObject());
        });
        servidor.rota("taxista/foto", (corpo, request) -> {
            String cor = texto(servidor.dados.getAsJsonObject("fotos"), request.getRequestUrl().queryParameter("id"));
            if (cor == null) {
                return erro(404, "Foto não encontrada.");
            }
            BufferedImage imagem = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D pincel = imagem.createGraphics();
            pincel.setColor(Color.decode(cor));
            pincel.fillRect(0, 0, 60, 40);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(imagem, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
        });
    }

    /**
     * A period without earnings data is answered with a validation error, as the server does.
     */
    private static MockResponse resumoGanhos(ServidorStandIn servidor, JsonObject corpo) {
        JsonArray ganhos = servidor.dados.getAsJsonObject("ganhosDia").getAsJsonArray(texto(corpo, "taxista_id"));
        String periodo = texto(corpo, "periodo");
        LocalDate hoje = LocalDate.now();
        LocalDate semana = hoje.with(DayOfWeek.MONDAY);
        LocalDate mes = hoje.withDayOfMonth(1);
        LocalDate inicio = "S".equals(periodo) ? semana : "SA".equals(periodo) ? semana.minusWeeks(1)
                : "M".equals(periodo) ? mes : "MA".equals(periodo) ? mes.minusMonths(1) : null;
        if (ganhos == null || inicio == null) {
            JsonObject validacao = new JsonObject();
            validacao.addProperty("field", "periodo");
            validacao.addProperty("message", "Sem ganhos registrados no período.");
            JsonArray erros = new JsonArray();
            erros.add(validacao);
            JsonObject resposta = new JsonObject();
            resposta.addProperty("success", false);
            resposta.add("validationErrors", erros);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(resposta.toString());
        }
        LocalDate fim = periodo.startsWith("S") ? inicio.plusDays(6) : inicio.plusMonths(1).minusDays(1);
        JsonArray resumo = new JsonArray();
        double total = 0;
        for (LocalDate dia = inicio; !dia.isAfter(fim); dia = dia.plusDays(1)) {
            double valor = dia.isAfter(hoje) ? 0 : ganhos.get((int) (dia.toEpochDay() % ganhos.size())).getAsDouble();
            total += valor;
            JsonObject ganhoDia = new JsonObject();
            ganhoDia.addProperty("data", dia.toString());
            ganhoDia.addProperty("valor", valor);
            resumo.add(ganhoDia);
        }
        JsonObject periodoGanhos = new JsonObject();
        periodoGanhos.addProperty("saldoGanhosPeriodo", total);
        periodoGanhos.addProperty("periodoInicio", inicio.toString());
        periodoGanhos.addProperty("periodoFim", fim.toString());
        periodoGanhos.add("resumo", resumo);
        JsonObject resposta = new JsonObject();
        resposta.addProperty("periodo", periodo);
        resposta.add("response", periodoGanhos);
        return ok(resposta);
    }
}
