/*
 * Keeps the ids of rejected rides in memory only, in one process-wide instance, so the list ends
 * with the process. adicionar skips duplicates, so the count is of distinct ids.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import java.util.ArrayList;

/**
 * The ids of the rides the driver rejected, left out of the available list.
 */
public class RejeitarListSetupObj {

    private static RejeitarListSetupObj instance;
    private final ArrayList<String> listaSolicitacaoIds = new ArrayList<>();

    public static synchronized RejeitarListSetupObj getInstance() {
        if (instance == null) {
            instance = new RejeitarListSetupObj();
        }
        return instance;
    }

    public void adicionar(String solicitacaoId) {
        if (!listaSolicitacaoIds.contains(solicitacaoId)) {
            listaSolicitacaoIds.add(solicitacaoId);
        }
    }

    public int qtdSolicitacoesNaLista() {
        return listaSolicitacaoIds.size();
    }

    public boolean isSolicitacaoIDRejected(String solicitacaoId) {
        return listaSolicitacaoIds.contains(solicitacaoId);
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change what isSolicitacaoIDRejected
     * and the count report.
     */
    public ArrayList<String> getListaSolicitacaoIds() {
        return listaSolicitacaoIds;
    }
}
