/*
 * Runs the driver's home screen. setContentView builds it, adding the rides list fragment and,
 * when the configuration enables it, the dynamic-areas map, then draws the controls from the
 * stored status. A status change goes to the server through WSManager and, only when it is sent,
 * is saved, redrawn and followed by a list refresh. While resumed, the activity is registered with
 * mc for pushes; each ride push reloads the available rides through one reused
 * CorridasDisponiveisService, whose answer is stored in CorridasDisponiveisTaxiObj and handed to
 * the fragment. The accept card calls back onAceitar or onRejeitar, and both remove every
 * AceiteFragment.
 */
package br.com.pelrenia.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.pelrenia.taxi.drivermachine.BaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.pelrenia.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.pelrenia.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.pelrenia.taxi.drivermachine.servico.core.WSManager;
import br.com.pelrenia.taxi.drivermachine.taxista.ui.aceite.AceiteFragment;
import br.com.pelrenia.taxi.drivermachine.util.Dialog;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.util.Arrays;

/**
 * The driver's main screen after login: the driver's status, the dynamic-areas map, the ride
 * lists, and the accept card over them.
 */
public class MainTaxistaActivity extends BaseFragmentActivity implements ISolicitacaoReceiver {

    /**
     * Key of the boolean extra that onNewIntent checks; an intent without it reads as false.
     */
    public static final String EXTRA_RECONTEXTUALIZACAO = "br.com.pelrenia.drivermachine.MainTaxistaActivity";

    /**
     * Set before the screen is reopened to take the app back to it.
     */
    public static boolean recontextualizacao = false;

    /**
     * Set in setContentView before any other use. mudarStatus, onNewIntent, onRejeitar and the
     * rides callback all call it without a null check.
     */
    private CorridasFragment corridasFragment;
    /**
     * Made on the first call of carregarCorridasDisponiveis and reused after that, so every reload
     * sends through the same service and callback.
     */
    private CorridasDisponiveisService corridasDisponiveisService;

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_taxista);
        // After recreation the FragmentManager has already restored the fragment, so looking it up
        // first keeps a second list from being added over it.
        corridasFragment = (CorridasFragment) getSupportFragmentManager().findFragmentById(R.id.frameCorridas);
        if (corridasFragment == null) {
            corridasFragment = CorridasFragment.newInstance(TipoCorridaEnum.DISPONIVEIS.getID());
            // commit is scheduled rather than run at once, so the fragment is attached a little
            // after this method returns.
            getSupportFragmentManager().beginTransaction().add(R.id.frameCorridas, corridasFragment).commit();
        }
        // The dynamic-areas map shows above the lists when the central enables it.
        if (ConfiguracaoTaxistaSetupObj.carregar(this).isExibir_tela_dinamica_area()) {
            // When the option is off, frameDinamica keeps the visibility the layout gives it.
            findViewById(R.id.frameDinamica).setVisibility(View.VISIBLE);
            // Same lookup as for the list, so a restored map is not added twice.
            if (getSupportFragmentManager().findFragmentById(R.id.frameDinamica) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.frameDinamica, new DinamicaAreaFragment()).commit();
            }
        }
        findViewById(R.id.btnDesconectar).setOnClickListener(v -> pedirMudancaStatus(StatusTaxiEnum.OCUPADO, R.string.desconectar));
        findViewById(R.id.btnComecar).setOnClickListener(v -> pedirMudancaStatus(StatusTaxiEnum.LIVRE, R.string.comecar));
        // The controls are drawn from the status kept in taxiObj, before any change is sent.
        mostrarStatus();
        recontextualizacao = false;
    }

    /**
     * Desconectar and Começar change the driver's status, after a confirmation when the
     * configuration asks for one.
     */
    private void pedirMudancaStatus(StatusTaxiEnum status, int acao) {
        if (!configTaxistaObj.isConfirma_mudanca_status_taxi()) {
            mudarStatus(status);
            return;
        }
        // The message names the target status through StatusTaxiEnum.getText. Confirmar runs
        // mudarStatus with that status; Cancelar has no listener, so nothing changes.
        Dialog.message(this, getString(acao), getString(R.string.confirmaMudancaStatus, StatusTaxiEnum.getText(status.getData(), this)),
                false, getString(R.string.confirmar), (erro, resultado) -> mudarStatus(status), getString(R.string.cancelar), null).show();
    }

    /**
     * The status goes to the server over the websocket; once sent it is kept, and the control and
     * the ride lists follow it.
     */
    private void mudarStatus(StatusTaxiEnum status) {
        AlterarStatusTaxiObj pedido = new AlterarStatusTaxiObj();
        // The request is identified by the stored push token and the driver's id, as in
        // carregarCorridasDisponiveis.
        pedido.setUser_id(FcmConfigObj.carregar(this).getToken());
        pedido.setTaxista_id(taxiObj.getTaxistaID());
        pedido.setStatus(status.getData());
        // When enviarStatus returns false, nothing is saved and the screen keeps the old status,
        // so local state does not run ahead of what was sent.
        if (WSManager.getInstance(this).enviarStatus(pedido)) {
            taxiObj.setStatus(status);
            taxiObj.salvar(this);
            mostrarStatus();
            // Refreshes with true, where onRejeitar passes false.
            corridasFragment.atualizarTela(true);
        }
    }

    /**
     * Free: the connected text and Desconectar; otherwise Desconectado and Começar.
     */
    private void mostrarStatus() {
        // Any status other than LIVRE counts as disconnected: OCUPADO, for one, shows
        // txtDesconectado and Começar.
        boolean livre = taxiObj.getStatus() == StatusTaxiEnum.LIVRE;
        TextView txtConectado = findViewById(R.id.txtConectado);
        txtConectado.setText(Util.isTaxiExecutivo(this) ? R.string.mensagem_conectado : R.string.livre);
        // The texts swap with INVISIBLE, which keeps their space, while the buttons use GONE so
        // only the one shown takes room.
        txtConectado.setVisibility(livre ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.txtDesconectado).setVisibility(livre ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.btnDesconectar).setVisibility(livre ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnComecar).setVisibility(livre ? View.GONE : View.VISIBLE);
    }

    /**
     * Reopened by another screen to take the app back here: the list shows the available rides.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying the extra as true switches the list back to the available tab;
        // other new intents go only to the base class.
        if (intent.getBooleanExtra(EXTRA_RECONTEXTUALIZACAO, false)) {
            recontextualizacao = false;
            corridasFragment.setTab(TipoCorridaEnum.DISPONIVEIS.getID());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes reach notificationCallback only between onResume and onPause, where the
        // registration is undone.
        mc.addClientReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mc.removeClientReceiver(this);
    }

    /**
     * A push about the rides brings the lists up to date.
     */
    @Override
    public boolean notificationCallback(Object notificationData) {
        // MchPay credit-operation payloads, and data that is not a PushPayloadObj, return false
        // and reload nothing; any other payload reloads the rides and counts as handled.
        if (notificationData instanceof PushPayloadObj
                && !PushObjFactory.isMchPayOperacaoCredito((PushPayloadObj) notificationData)) {
            carregarCorridasDisponiveis();
            return true;
        }
        return false;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The bottom sheet that holds the ride list, in the layouts that have one.
     */
    public FrameLayout getFrameBottomSheet() {
        // findViewById gives null when the current layout has no bottomSheet.
        return findViewById(R.id.bottomSheet);
    }

    public boolean isAppBackground() {
        return isBackground();
    }

    public boolean isAppPaused() {
        return isPaused();
    }

    /**
     * Fetches the available rides; the answer is kept, with its new-ride flags, and shown.
     */
    public void carregarCorridasDisponiveis() {
        if (corridasDisponiveisService == null) {
            corridasDisponiveisService = new CorridasDisponiveisService(this, (erro, resposta) -> {
                CorridasDisponiveisObj corridas = (CorridasDisponiveisObj) resposta;
                // A failed call, an unsuccessful answer or a finishing activity leaves the stored
                // rides and the lists as they were.
                if (corridas == null || !corridas.isSuccess() || isFinishing()) {
                    return;
                }
                CorridasDisponiveisTaxiObj instance = CorridasDisponiveisTaxiObj.getInstance();
                // The available rides are both set as the JSON list and added through
                // addCorridaDisponivel. The pending ids go in as one text: ids 12 and 15 become
                // "[12, 15]".
                instance.setCorridasJson(corridas.getResponse().getDisponiveis());
                instance.addCorridaDisponivel(corridas.getResponse().getDisponiveis());
                instance.addCorridaPendente(Arrays.toString(corridas.getResponse().getPendentes_ids()));
                instance.addCorridaProgramada(corridas.getResponse().getProgramadas());
                corridasFragment.mostrarCorridas(corridas);
            });
        }
        CorridasDisponiveisObj pedido = new CorridasDisponiveisObj();
        pedido.setUser_id(FcmConfigObj.carregar(this).getToken());
        pedido.setTaxista_id(taxiObj.getTaxistaID());
        // Each call sends a new request, and the answer arrives in the callback built on first
        // use.
        corridasDisponiveisService.enviar(pedido);
    }

    /**
     * The rejected ride leaves the available list; the card closes and the tab shown stays.
     */
    public void onRejeitar(String solicitacaoId) {
        // The id is recorded in RejeitarListSetupObj before the card closes and the list is
        // redrawn.
        RejeitarListSetupObj.getInstance().adicionar(solicitacaoId);
        fecharCardAceite();
        corridasFragment.atualizarTela(false);
    }

    /**
     * The accepted ride becomes the current one; the card closes and its notice shows.
     */
    public void onAceitar(String solicitacaoId, boolean chamadoEmbarque, String aviso) {
        // SolicitacaoSetupObj takes the accepted id first; the card then closes, along with every
        // other AceiteFragment shown.
        SolicitacaoSetupObj.carregar(this).aceitar(this, solicitacaoId);
        fecharCardAceite();
        // The notice shows only when Util.ehVazio finds it not empty.
        if (!Util.ehVazio(aviso)) {
            Util.showMessageAviso(this, aviso);
        }
    }

    private void fecharCardAceite() {
        // Every AceiteFragment found is removed, so no card is left over when more than one was
        // added; each removal is its own committed transaction.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AceiteFragment) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }
}
