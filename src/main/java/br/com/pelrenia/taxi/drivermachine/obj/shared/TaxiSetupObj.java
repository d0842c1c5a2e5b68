/*
 * Holds the logged-in driver's record as one SharedObj entry: login state and credentials, session
 * tokens, ride filters, challenge progress, profile, balances, credit warning, pending NPS answer
 * and the signed-up vehicle. Most setters change only the shared cached object and rely on a later
 * salvar, while doLogout and the two NPS setters save at once. doLogout also clears part of
 * SolicitacaoSetupObj, so logging out changes both records.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;

import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;

import java.util.ArrayList;

/**
 * The driver on this phone: whether logged in, and the login's answer.
 */
public class TaxiSetupObj extends SharedObj {

    /**
     * EnviarPosicaoIntentService reads this to decide whether to re-arm the position alarm;
     * doLogout sets it to false and saves.
     */
    private boolean logado;
    private String taxistaID;
    private String login;
    private String senha;
    private String apiToken;
    private boolean enableSessionToken;
    private String identityLogin;
    private String sessionToken;
    private String sessionTokenExpiresAt;
    private String aviso_credito;
    private boolean taxistaNaAreaBloqueio;
    /**
     * Starts empty on a new record; this class offers only its size, a copy and clear, and nothing
     * here adds to it.
     */
    private ArrayList<String> solicitacoesIgnoradas = new ArrayList<>();
    private Integer desafioAtivoId;
    /**
     * LIVRE until a status is set, so a fresh record reads as LIVRE.
     */
    private StatusTaxiEnum status = StatusTaxiEnum.LIVRE;

    public static TaxiSetupObj carregar(Context ctx) {
        return carregar(ctx, TaxiSetupObj.class);
    }

    public boolean getLogado() {
        return logado;
    }

    /**
     * Like most setters here, this changes only the cached object; the value is stored on the next
     * salvar.
     */
    public void setLogado(boolean logado) {
        this.logado = logado;
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        this.taxistaID = taxistaID;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public boolean isEnableSessionToken() {
        return enableSessionToken;
    }

    public void setEnableSessionToken(boolean enableSessionToken) {
        this.enableSessionToken = enableSessionToken;
    }

    public String getIdentityLogin() {
        return identityLogin;
    }

    public void setIdentityLogin(String identityLogin) {
        this.identityLogin = identityLogin;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setSessionTokenExpiresAt(String sessionTokenExpiresAt) {
        this.sessionTokenExpiresAt = sessionTokenExpiresAt;
    }

    public void setAviso_credito(String aviso_credito) {
        this.aviso_credito = aviso_credito;
    }

    /**
     * Clears the driver's login and session, and the ride accepted on this phone.
     */
    public void doLogout(Context ctx) {
        // Clears the login flag and tokens but keeps taxistaID, login and senha. This record is
        // saved before the ride record is touched, so a failure in the ride step still leaves the
        // driver logged out.
        logado = false;
        apiToken = null;
        sessionToken = null;
        sessionTokenExpiresAt = null;
        salvar(ctx);
        // Loads the shared ride record and drops only its id and status; km, sec and the pickup
        // wait stay.
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(ctx);
        solObj.setSolicitacaoID(null);
        solObj.setSolicitacao(null);
        solObj.salvar(ctx);
    }

    public boolean getTaxistaNaAreaBloqueio() {
        return taxistaNaAreaBloqueio;
    }

    public void setTaxistaNaAreaBloqueio(boolean taxistaNaAreaBloqueio) {
        this.taxistaNaAreaBloqueio = taxistaNaAreaBloqueio;
    }

    public int getQuantidadeSolicitacoesIgnoradas() {
        return solicitacoesIgnoradas.size();
    }

    public ArrayList<String> getSolicitacoesIgnoradas() {
        // Returns a copy, so a caller's edits never reach the stored list.
        return new ArrayList<>(solicitacoesIgnoradas);
    }

    public void limparSolicitacoesIgnoradas() {
        // Empties the list in memory only; the next salvar stores it empty.
        solicitacoesIgnoradas.clear();
    }

    public Integer getDesafioAtivoId() {
        return desafioAtivoId;
    }

    public void setDesafioAtivoId(Integer desafioAtivoId) {
        this.desafioAtivoId = desafioAtivoId;
    }

    public StatusTaxiEnum getStatus() {
        return status;
    }

    public void setStatus(StatusTaxiEnum status) {
        this.status = status;
    }

    // Ride filters, kept as JSON so that every read gives new objects that edits don't share
    private String filtros_pagamento;
    private String filtros_solicitacao;
    private Integer desconto_maximo;
    private boolean veiculoConfirmado;

    public FiltroTaxistaObj[] getFiltros_pagamento() {
        // Parses the text again on each call. A null field reads back as null, not as an empty
        // array, and setChecked on a returned item changes nothing stored until the array goes
        // back through the setter.
        return new com.google.gson.Gson().fromJson(filtros_pagamento, FiltroTaxistaObj[].class);
    }

    public void setFiltros_pagamento(FiltroTaxistaObj[] filtros_pagamento) {
        // Null clears the filters. Any array, even an empty one, is kept as its JSON text, so an
        // empty array reads back as an empty array, not as null.
        this.filtros_pagamento = filtros_pagamento == null ? null : new com.google.gson.Gson().toJson(filtros_pagamento);
    }

    public FiltroTaxistaObj[] getFiltros_solicitacao() {
        return new com.google.gson.Gson().fromJson(filtros_solicitacao, FiltroTaxistaObj[].class);
    }

    public void setFiltros_solicitacao(FiltroTaxistaObj[] filtros_solicitacao) {
        this.filtros_solicitacao = filtros_solicitacao == null ? null : new com.google.gson.Gson().toJson(filtros_solicitacao);
    }

    public Integer getDesconto_maximo() {
        return desconto_maximo;
    }

    public void setDesconto_maximo(Integer desconto_maximo) {
        this.desconto_maximo = desconto_maximo;
    }

    public void setVeiculoConfirmado(boolean veiculoConfirmado) {
        this.veiculoConfirmado = veiculoConfirmado;
    }

    // Progress of the active challenge, as the map's chip shows it
    private String progressoDesafioAtivo;

    public String getProgressoDesafioAtivo() {
        return progressoDesafioAtivo;
    }

    public void setProgressoDesafioAtivo(String progressoDesafioAtivo) {
        this.progressoDesafioAtivo = progressoDesafioAtivo;
    }

    // Activity screen: profile, balances, credit warning, and the NPS answer not yet delivered.
    public static final String AVISO_CREDITO_SEM_CREDITO = "SEM_CREDITO";
    /**
     * aviso_credito is compared against these two values; any other text, or null, makes both
     * checks false.
     */
    public static final String AVISO_CREDITO_ACIONAR_RECARGA = "ACIONAR_RECARGA";
    private String nome;
    private String[] categorias;
    private BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo fotoRosto;
    /**
     * Boxed, so null can stand apart from a balance of 0.0.
     */
    private Double saldoCreditos;
    private Double saldoGanhos;
    private NPSAcaoPendenteEnum npsAcaoPendente;
    // {score, justification}
    private String[] npsRespostaPendente;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String[] getCategorias() {
        return categorias;
    }

    public void setCategorias(String[] categorias) {
        this.categorias = categorias;
    }

    public BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo getFotoRosto() {
        return fotoRosto;
    }

    public void setFotoRosto(BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo fotoRosto) {
        this.fotoRosto = fotoRosto;
    }

    public void setSaldoCreditos(Double saldoCreditos) {
        this.saldoCreditos = saldoCreditos;
    }

    public void setSaldoGanhos(Double saldoGanhos) {
        this.saldoGanhos = saldoGanhos;
    }

    public boolean isAvisoCreditoSemCredito() {
        // Calling equals on the constant means a null warning gives false instead of throwing.
        return AVISO_CREDITO_SEM_CREDITO.equals(aviso_credito);
    }

    public boolean isAvisoCreditoAcionarRecarga() {
        return AVISO_CREDITO_ACIONAR_RECARGA.equals(aviso_credito);
    }

    public NPSAcaoPendenteEnum getNPSAcaoPendente(Context ctx) {
        // Never returns null: an unset action reads as NONE.
        return npsAcaoPendente == null ? NPSAcaoPendenteEnum.NONE : npsAcaoPendente;
    }

    public void setNPSAcaoPendente(Context ctx, NPSAcaoPendenteEnum npsAcaoPendente) {
        // Saves at once, unlike most setters here, so the pending action outlives the process.
        this.npsAcaoPendente = npsAcaoPendente;
        salvar(ctx);
    }

    public String[] getNPSRespostaPendente(Context ctx) {
        return npsRespostaPendente;
    }

    public void setNPSRespostaPendente(Context ctx, String nota, String justificativa) {
        // Builds a new two-item array that replaces any earlier answer, and saves at once.
        // getNPSRespostaPendente returns that same array, not a copy, and returns null until this
        // runs.
        this.npsRespostaPendente = new String[]{nota, justificativa};
        salvar(ctx);
    }

    // The vehicle signed up (sign-up flow)
    private String modelo;
    private String placa;
    private String ano_modelo;

    /**
     * The vehicle setters change memory only; the values are stored with the rest of the record on
     * the next salvar.
     */
    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setAno_modelo(String ano_modelo) {
        this.ano_modelo = ano_modelo;
    }
}
