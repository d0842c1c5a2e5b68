/*
 * Signs a driver in and keeps a session token fresh, through one shared instance. doLogin sends
 * the credentials to AutenticarTaxistaService. If an identity login is set, it then asks for a
 * shadow-login flow id, then performs the shadow login with that id and the password, and stores
 * the token in TaxiSetupObj before notifying the queued login callbacks. renovarSessionToken runs
 * the same flow-then-login pair with the stored identity and password, and notifies its own
 * callback queue. The two paths use separate service instances and callback lists, and share
 * taxiObj, ctx and the static identityLogin.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.app.Activity;
import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.AutenticarTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ShadowLoginFlowObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ShadowLoginObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.pelrenia.taxi.drivermachine.servico.AutenticarTaxistaService;
import br.com.pelrenia.taxi.drivermachine.servico.ShadowLoginFlowService;
import br.com.pelrenia.taxi.drivermachine.servico.ShadowLoginService;
import br.com.pelrenia.taxi.drivermachine.servico.ShadowLogoutService;
import br.com.pelrenia.taxi.drivermachine.servico.core.BaseCallback;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Classe responsávelo controle dos objetos de segurança e login.
 */

public class LoginFacade {


    /**
     * Created by the first getInstance call; later calls reuse it and only update the contexts.
     */
    private static LoginFacade instance;

    /**
     * Static, so it is set before any instance exists. When empty at authentication time, the
     * shadow-login steps are skipped and session tokens are disabled.
     */
    private static String identityLogin;
    /**
     * Callers waiting on a token renewal. executeCallbacks notifies and empties it.
     */
    private ArrayList<ICallback> callbackList;
    /**
     * Callers waiting on doLogin. finalizarLoginFacade notifies and empties it, so every call made
     * while one request is in flight gets that request's result.
     */
    private ArrayList<ICallback> callbackLoginList;

    private Context ctx;

    /**
     * The context held before the latest Activity. doLogin checks it with Util.isRunning to decide
     * whether to rebuild the login service.
     */
    private Context lastCtx;
    private AutenticarTaxistaService serviceLogin;
    private AutenticarTaxistaObj credenciaisLogin;
    /**
     * The successful authentication response, kept so that login callbacks receive it after the
     * shadow-login step instead of the shadow-login object.
     */
    private AutenticarTaxistaObj respostaMachine;
    /**
     * Used only by the renewal path; slFlowLoginService and slLoginService serve the login path.
     */
    private ShadowLoginFlowService shadowLoginFlowService;
    private ShadowLoginService shadowLoginService;

    private ShadowLoginService slLoginService;
    private ShadowLoginFlowService slFlowLoginService;
    /**
     * Loaded once when the instance is created. Each change is persisted with salvar(ctx).
     */
    private TaxiSetupObj taxiObj;

    private LoginFacade() {
    }

    /**
     * The first call stores ctx as both ctx and lastCtx. Later calls take a new ctx only when it
     * is an Activity, and move the previous one into lastCtx; other contexts leave both unchanged.
     */
    public static LoginFacade getInstance(Context ctx) {
        if (LoginFacade.instance == null) {
            LoginFacade.instance = new LoginFacade();
            LoginFacade.instance.ctx = ctx;
            LoginFacade.instance.lastCtx = ctx;
            LoginFacade.instance.taxiObj = TaxiSetupObj.carregar(ctx);
            LoginFacade.instance.callbackList = new ArrayList<>();
            LoginFacade.instance.callbackLoginList = new ArrayList<>();

        } else {
            if (ctx instanceof Activity) {
                LoginFacade.instance.lastCtx = LoginFacade.instance.ctx;
                LoginFacade.instance.ctx = ctx;
            }
        }
        return LoginFacade.instance;
    }

    public void doLogin(AutenticarTaxistaObj credenciaisLogin, ICallback callback) {
        // Queued before the running check, so the callback is notified even when no new request is
        // started here.
        callbackLoginList.add(callback);
        this.credenciaisLogin = credenciaisLogin;

        // The service is built on first use, or rebuilt on the current ctx when the previous
        // context is no longer running.
        if (!Util.isRunning(lastCtx) || serviceLogin == null) {
            serviceLogin =
                    new AutenticarTaxistaService(ctx, new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable obj) {
                            callbackAutenticarTaxistaService(msgErro, obj);
                        }
                    });
        }


        // A new request starts only when authentication and both shadow-login steps are idle;
        // otherwise the caller waits for the chain already running. The credentials stored above
        // are still read later for the shadow-login password.
        if (!serviceLogin.isRunning() &&
                (slFlowLoginService == null ||
                        !slFlowLoginService.isRunning()) &&
                (slLoginService == null ||
                        !slLoginService.isRunning())) {
            serviceLogin.enviar(credenciaisLogin);
        }
    }

    /**
     * A null object or an unsuccessful response ends the login with the given error. A success
     * either ends it or continues to the shadow-login flow.
     */
    private void callbackAutenticarTaxistaService(String msgErro, Serializable obj){
        if (obj != null) {
            AutenticarTaxistaObj resposta = (AutenticarTaxistaObj) obj;
            if (resposta.isSuccess()) {
                respostaMachine = resposta;
                // With identityLogin empty, the session token is disabled and callbacks get the
                // authentication response with a null error.
                if (Util.ehVazio(identityLogin)) {
                    taxiObj.setEnableSessionToken(false);
                    taxiObj.salvar(ctx);
                    finalizarLoginFacade(null, obj);
                } else {
                    taxiObj.setEnableSessionToken(true);
                    taxiObj.setIdentityLogin(identityLogin);
                    taxiObj.salvar(ctx);

                    // Built once and reused for later logins.
                    if (slFlowLoginService == null) {
                        slFlowLoginService = new ShadowLoginFlowService(ctx,
                                new ICallback() {
                                    @Override
                                    public void callback(String msgErro, Serializable obj) {
                                        callbackShadowLoginFlow(msgErro, obj);
                                    }
                                });
                    }

                    slFlowLoginService.enviar(new DefaultObj());
                }
            } else {
                finalizarLoginFacade(msgErro, obj);
            }
        } else {
            finalizarLoginFacade(msgErro, obj);
        }
    }

    /**
     * Every queued login callback gets the same error and object, and then the queue is emptied.
     */
    private void finalizarLoginFacade(String msgErro, Serializable obj) {
        for (int i = 0; i < callbackLoginList.size(); i++) {
            callbackLoginList.get(i).callback(msgErro, obj);
        }
        callbackLoginList.clear();
    }


    private void callbackShadowLoginFlow(String msgErro, Serializable obj) {
        // Success requires both a null error and a response. The flow id is sent along with
        // identityLogin and the password from the login credentials.
        if (msgErro == null && obj != null) {
            String flowId = ((ShadowLoginFlowObj) obj).getId();
            if (slLoginService == null) {
                slLoginService = new ShadowLoginService(ctx,
                        new ICallback() {
                            @Override
                            public void callback(String msgErro, Serializable obj) {
                                callbackShadowLogin(msgErro, obj);
                            }
                        });
            }
            ShadowLoginObj shadowLoginObj = new ShadowLoginObj();
            shadowLoginObj.setIdentifier(identityLogin);
            shadowLoginObj.setFlowId(flowId);
            shadowLoginObj.setPassword(credenciaisLogin.getSenha());
            slLoginService.enviar(shadowLoginObj);
        } else {
            // Failures are reported to the crash log and then passed unchanged to the login
            // callbacks.
            CrashUtil.logException(new Exception("SegurancaLogin: Erro na request de shadowLoginFlow"
                    + " - msgErro: " + msgErro + " resposta: " + obj));
            finalizarLoginFacade(msgErro, obj);
        }
    }

    private void callbackShadowLogin(String msgErro, Serializable obj) {
        // Stores the new token and expiry, then finishes the login with respostaMachine, not the
        // shadow-login response.
        if (msgErro == null && obj != null) {
            ShadowLoginObj shadowLoginObj = (ShadowLoginObj) obj;
            taxiObj.setSessionToken(shadowLoginObj.getSessionToken());
            taxiObj.setSessionTokenExpiresAt(shadowLoginObj.getSession().getExpiresAt());
            taxiObj.salvar(ctx);
            taxiObj.getSessionToken();
            finalizarLoginFacade(null, respostaMachine);
        } else {
            CrashUtil.logException(new Exception("SegurancaLogin: Erro na request de shadowLogin"
                    + " - msgErro: " + msgErro + " resposta: " + obj));
            finalizarLoginFacade(msgErro, obj);
        }
    }


    /**
     * Returns without queuing the callback when there is no context or the driver is not logged
     * in; in those cases the callback is never called.
     */
    public synchronized void renovarSessionToken(final ICallback callback) {
        if (ctx == null) {
            return;
        }

        if (!taxiObj.getLogado()) {
            CrashUtil.logException(new Exception("SegurancaLogin: Usuário não logado ao tentar renovar o token. Service não executado: " + callback.getClass().getName()));
            return;
        }
        if (shadowLoginFlowService == null) {
            shadowLoginFlowService = new ShadowLoginFlowService(ctx, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable obj) {
                    // A non-empty flow id moves on to efetuarShadowLogin and returns early,
                    // because that step's callback notifies the queue. An empty id disables
                    // session tokens, and a null response is only logged; both then notify with
                    // obj.
                    if (obj != null) {
                        ShadowLoginFlowObj shadowLoginFlowObj = (ShadowLoginFlowObj) obj;
                        String flowId = shadowLoginFlowObj.getId();
                        if (!Util.ehVazio(flowId)) {
                            efetuarShadowLogin(flowId);
                            return;
                        } else {
                            taxiObj.setEnableSessionToken(false);
                            taxiObj.salvar(ctx);
                            CrashUtil.logException(new Exception("SegurancaLogin: Seguranca desligada - Renovacao shadowloginflow" +
                                    " - msgErro: " + msgErro + " - resposta: " + obj));
                        }
                    } else {
                        CrashUtil.logException(new Exception("SegurancaLogin: Usuário não conseguiu renovar session token - msgErro: " + msgErro));
                    }
                    executeCallbacks(obj);
                }
            });
        }
        // Queued before the running check, so callers arriving during a renewal are notified by
        // that renewal.
        callbackList.add(callback);
        if ((shadowLoginFlowService == null || !shadowLoginFlowService.isRunning()) &&
                (shadowLoginService == null || !shadowLoginService.isRunning())) {
            shadowLoginFlowService.enviar(new DefaultObj());
        }
    }


    /**
     * Sends the identity and password persisted in taxiObj, not the credentials held from doLogin.
     */
    private void efetuarShadowLogin(String flowId) {
        if (shadowLoginService == null) {
            shadowLoginService = new ShadowLoginService(ctx, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable obj) {
                    if (obj != null) {
                        ShadowLoginObj shadowLoginObj = (ShadowLoginObj) obj;
                        boolean sucesso = shadowLoginObj.isSuccess();
                        // Tokens are disabled only when the response is unsuccessful and also has
                        // no token. An unsuccessful response that carries a token still has that
                        // token and its expiry stored.
                        if (!sucesso && Util.ehVazio(shadowLoginObj.getSessionToken())) {
                            taxiObj.setEnableSessionToken(false);
                            taxiObj.salvar(ctx);
                            CrashUtil.logException(new Exception("SegurancaLogin: Seguranca desligada - Renovacao shadowlogin" +
                                    " - msgErro: " + msgErro + " - resposta: " + obj));
                        } else {
                            taxiObj.setSessionToken(shadowLoginObj.getSessionToken());
                            taxiObj.setSessionTokenExpiresAt(shadowLoginObj.getSession().getExpiresAt());
                            taxiObj.salvar(ctx);
                        }
                    } else {
                        CrashUtil.logException(new Exception("SegurancaLogin: Usuário não conseguiu renovar session token - msgErro: " + msgErro));
                    }
                    executeCallbacks(obj);
                }
            });
        }

        ShadowLoginObj obj = new ShadowLoginObj();
        obj.setIdentifier(taxiObj.getIdentityLogin());
        obj.setFlowId(flowId);
        obj.setPassword(taxiObj.getSenha());
        shadowLoginService.enviar(obj);

    }

    /**
     * Synchronized on the same instance as renovarSessionToken, so no callback can be queued while
     * the list is being flushed. Every callback gets a null error; a null obj signals failure.
     */
    private synchronized void executeCallbacks(Serializable obj) {
        for (int i = 0; i < callbackList.size(); i++) {
            callbackList.get(i).callback(null, obj);
        }
        callbackList.clear();
    }

    public static void setIdentityLogin(String id){
        identityLogin = id;
    }

    /**
     * Static and independent of the singleton's state. It sends a logout for the given token to
     * ShadowLogoutService.
     */
    public static void expirarSessionToken(Context ctx, String token, BaseCallback callback){
        new ShadowLogoutService(ctx, token, callback).enviar(new DefaultObj());
    }
}
