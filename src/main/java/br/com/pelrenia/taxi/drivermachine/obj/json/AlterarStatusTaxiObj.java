/*
 * One object serves as both the request and the reply for a driver status change. The setters fill
 * the request: user id, driver id, the new status and the device's IMEI, model and OS version.
 * force_logout has only a getter, so it is only ever read from the server's answer; a true value
 * asks the app to log the driver out.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

/**
 * A status change of the driver, and the server's status message (which may force a logout).
 */
public class AlterarStatusTaxiObj extends DefaultObj {

    private String user_id;
    private String taxista_id;
    private String status;
    private String imei;
    private String modelo;
    private String versao_so;
    /**
     * A boolean, so it reads false when the answer does not set it.
     */
    private boolean force_logout;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getVersao_so() {
        return versao_so;
    }

    public void setVersao_so(String versao_so) {
        this.versao_so = versao_so;
    }

    public boolean getForce_logout() {
        return force_logout;
    }
}
