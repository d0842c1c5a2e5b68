/*
 * Holds one position report and, in the nested Response, the reply to it. The caller fills
 * coordinates, accuracy, optional speed, elapsed time, flow, request id and distance through
 * setters, and every outgoing field except contingencia can also be read back. The websocket flag
 * is stored with the report and is readable through isWebsocket. Response has getters only, so its
 * values are read after the exchange and are never set in this class.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * A position the app sends (REST or websocket) and the server's answer to it.
 */
public class TaxiPosicaoObj extends DefaultObj {

    private boolean websocket;
    /**
     * contingencia has a setter but no getter, so nothing in this class reads it back.
     */
    private boolean contingencia;
    private String user_id;
    private String taxista_id;
    private double latitude;
    private double longitude;
    private float acuracia;
    /**
     * velocidade is a boxed Float and stays null when no speed was set, unlike acuracia, which is
     * a primitive and defaults to 0; callers of getVelocidade must check for null before unboxing.
     */
    private Float velocidade;
    private long tempoDecorrido;
    private String fluxo;
    private String solicitacaoId;
    private String km;
    private String sec;
    /**
     * distanciaKm is a double set on its own, independently of the String fields above; nothing in
     * this class converts between them.
     */
    private double distanciaKm;
    private Response response;

    /**
     * No field here has a setter, so an instance holds only what was put into it from outside this
     * class; the boxed Integer fields can come back null, and getters return them unchanged.
     */
    public static class Response implements Serializable {
        private String pa;
        private String pf;
        private String avt;
        private String preferencia;
        private String area_id;
        private Integer tc;
        private Integer tn;
        private String aviso_credito;
        /**
         * A primitive boolean, so isArea_bloqueio reads false whenever this field was never
         * filled.
         */
        private boolean area_bloqueio;

        public String getPa() {
            return pa;
        }

        public String getPf() {
            return pf;
        }

        public String getAvt() {
            return avt;
        }

        public String getPreferencia() {
            return preferencia;
        }

        public String getArea_id() {
            return area_id;
        }

        public Integer getTc() {
            return tc;
        }

        public Integer getTn() {
            return tn;
        }

        public String getAviso_credito() {
            return aviso_credito;
        }

        public boolean isArea_bloqueio() {
            return area_bloqueio;
        }
    }

    public boolean isWebsocket() {
        return websocket;
    }

    public void setWebsocket(boolean websocket) {
        this.websocket = websocket;
    }

    public void setContingencia(boolean contingencia) {
        this.contingencia = contingencia;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(float acuracia) {
        this.acuracia = acuracia;
    }

    public Float getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(Float velocidade) {
        this.velocidade = velocidade;
    }

    public long getTempoDecorrido() {
        return tempoDecorrido;
    }

    public void setTempoDecorrido(long tempoDecorrido) {
        this.tempoDecorrido = tempoDecorrido;
    }

    public String getFluxo() {
        return fluxo;
    }

    public void setFluxo(String fluxo) {
        this.fluxo = fluxo;
    }

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public double getDistanciaKm() {
        return distanciaKm;
    }

    public void setDistanciaKm(double distanciaKm) {
        this.distanciaKm = distanciaKm;
    }

    public Response getResponse() {
        return response;
    }
}
