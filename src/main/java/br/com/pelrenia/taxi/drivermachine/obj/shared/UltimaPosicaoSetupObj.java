/*
 * Collects the server's answer to the last position send in one SharedObj record. Callers fill it
 * through setters that change only the shared cached object, then call salvarMensageriaPALogs to
 * store it and write a log line. Only the area id and the two polling intervals can be read back
 * here.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

/**
 * What the server answered to the last position: support point, queue position, punishment
 * text, current area and the position polling intervals (seconds).
 */
public class UltimaPosicaoSetupObj extends SharedObj {

    private String ultima_tentativa_ok;
    private String pontoApoio;
    private String posicaoFilaPA;
    private String textoPunicao;
    private String preferenciaPA;
    private String travadoPA;
    private String areaAtual;
    private String areaId;
    /**
     * Boxed, so an interval the server did not send stays null; the getters turn that null into 0.
     */
    private Integer intervaloPollingPosicaoTaxiComCorrida;
    private Integer intervaloPollingPosicaoTaxiSemCorrida;

    public static UltimaPosicaoSetupObj carregar(Context ctx) {
        return carregar(ctx, UltimaPosicaoSetupObj.class);
    }

    public void setUltima_tentativa_ok(String ultima_tentativa_ok) {
        this.ultima_tentativa_ok = ultima_tentativa_ok;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public void setPosicaoFilaPA(String posicaoFilaPA) {
        this.posicaoFilaPA = posicaoFilaPA;
    }

    public void setTextoPunicao(String textoPunicao) {
        this.textoPunicao = textoPunicao;
    }

    public void setPreferenciaPA(String preferenciaPA) {
        this.preferenciaPA = preferenciaPA;
    }

    public void setTravadoPA(String travadoPA) {
        this.travadoPA = travadoPA;
    }

    /**
     * The encoded vertices of the area the driver is in.
     */
    public void setAreaAtual(String areaAtual) {
        this.areaAtual = areaAtual;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public int getIntervaloPollingPosicaoTaxiComCorrida() {
        // A record with no interval reads as 0 instead of a null that would fail on unboxing to
        // int.
        return intervaloPollingPosicaoTaxiComCorrida != null ? intervaloPollingPosicaoTaxiComCorrida : 0;
    }

    public void setIntervaloPollingPosicaoTaxiComCorrida(Integer intervalo) {
        this.intervaloPollingPosicaoTaxiComCorrida = intervalo;
    }

    public int getIntervaloPollingPosicaoTaxiSemCorrida() {
        return intervaloPollingPosicaoTaxiSemCorrida != null ? intervaloPollingPosicaoTaxiSemCorrida : 0;
    }

    public void setIntervaloPollingPosicaoTaxiSemCorrida(Integer intervalo) {
        this.intervaloPollingPosicaoTaxiSemCorrida = intervalo;
    }

    /**
     * Saves the answer and logs the support-point messaging it carried.
     */
    public void salvarMensageriaPALogs(Context ctx) {
        // Saves first, so the record is stored even if logging throws. The log line carries the
        // support point, queue position and area id, and each reads "null" when it is unset.
        salvar(ctx);
        CrashUtil.log("PA: " + pontoApoio + " fila: " + posicaoFilaPA + " area: " + areaId);
    }
}
