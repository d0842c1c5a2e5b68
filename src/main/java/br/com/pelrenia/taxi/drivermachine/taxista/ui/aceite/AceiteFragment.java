/*
 * Builds the accept card from a ride passed in its arguments. newInstance packs the ride, a type
 * id and the boarding flag into a Bundle, and onCreateView reads them back to fill the order
 * number, value, route and tags. The route list comes from montarRota, with the start first, the
 * stops next and the destination last, and it is built again for the bottom sheet. The accept and
 * reject buttons pass the ride's id to callbacks the host sets; accepting also passes the flag and
 * the driver notice. The fragment itself changes no state.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.ui.aceite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.EnderecoRota;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridaBaseJson;
import br.com.pelrenia.taxi.drivermachine.obj.json.ParadaObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.taxista.RotaBottomSheet;
import br.com.pelrenia.taxi.drivermachine.taxista.adapters.RotaAdapter;
import br.com.pelrenia.taxi.drivermachine.taxista.adapters.TagsAdapter;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * The accept card of a ride: its value, route and tags, the full route in a bottom sheet, and
 * the accept and reject buttons.
 */
public class AceiteFragment extends Fragment {

    /**
     * MainTaxistaActivity has an onAceitar with this same signature.
     */
    public interface OnAceitarCallback {
        void onAceitar(String solicitacaoId, boolean chamadoEmbarque, String aviso);
    }

    public interface OnRejeitarCallback {
        void onRejeitar(String solicitacaoId);
    }

    private static final String ARG_TIPO = "tipo";
    private static final String ARG_CORRIDA = "corrida";
    private static final String ARG_CHAMADO_EMBARQUE = "chamado_embarque";

    /**
     * Kept only in fields, not in the arguments. A recreated fragment has no callbacks until the
     * setters run again, and its buttons do nothing until then.
     */
    private OnAceitarCallback onAceitarCallback;
    private OnRejeitarCallback onRejeitarCallback;

    /**
     * Arguments outlive recreation, so onCreateView reads the ride, put in as Serializable, from
     * them rather than from fields.
     */
    public static AceiteFragment newInstance(int tipoCorridaId, CorridaBaseJson corrida, boolean chamadoEmbarque) {
        AceiteFragment fragment = new AceiteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TIPO, tipoCorridaId);
        args.putSerializable(ARG_CORRIDA, corrida);
        args.putBoolean(ARG_CHAMADO_EMBARQUE, chamadoEmbarque);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAceitarCallback(OnAceitarCallback onAceitarCallback) {
        this.onAceitarCallback = onAceitarCallback;
    }

    public void setOnRejeitarCallback(OnRejeitarCallback onRejeitarCallback) {
        this.onRejeitarCallback = onRejeitarCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aceite, container, false);
        // requireArguments throws when the fragment was given no arguments, as happens when it was
        // not made by newInstance.
        CorridaBaseJson corrida = (CorridaBaseJson) requireArguments().getSerializable(ARG_CORRIDA);
        boolean chamadoEmbarque = requireArguments().getBoolean(ARG_CHAMADO_EMBARQUE);

        ((TextView) v.findViewById(R.id.txtOS)).setText(getString(R.string.os, corrida.getId()));
        String siglaMoeda = ConfiguracaoTaxistaSetupObj.carregar(requireContext()).getSiglaMoeda();
        ((TextView) v.findViewById(R.id.txtValor)).setText(Util.formatarMoeda(corrida.getValor_ganho(), siglaMoeda));

        // The card's adapter passes false where the bottom sheet's passes true. Both get the same
        // stop count, route, company, km estimate, operation type and return flag.
        RotaAdapter rotaAdapter = new RotaAdapter(requireContext(), R.layout.list_rota_row_detalhes_corrida, false,
                corrida.getQtd_paradas(), montarRota(corrida), corrida.getNomeEmpresa(), 0,
                corrida.getEstimativa_km(), corrida.getTipo_operacao(), corrida.isRetorno());
        RecyclerView rvRota = v.findViewById(R.id.rvRota);
        rvRota.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvRota.setAdapter(rotaAdapter);

        RecyclerView rvTags = v.findViewById(R.id.rvTags);
        rvTags.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // Two tags, payment type then category name, in a horizontal row.
        rvTags.setAdapter(new TagsAdapter(requireContext(), new String[]{corrida.getTipo_pagamento(), corrida.getNome_categoria()}));

        // Each tap builds a new route list and adapter for a new sheet.
        v.findViewById(R.id.btnVerRota).setOnClickListener(view -> new RotaBottomSheet(requireContext(),
                new RotaAdapter(requireContext(), R.layout.list_rota_row_detalhes_corrida, true, corrida.getQtd_paradas(),
                        montarRota(corrida), corrida.getNomeEmpresa(), 0, corrida.getEstimativa_km(),
                        corrida.getTipo_operacao(), corrida.isRetorno())).show());
        // The callback is read at tap time, so it may be set after the view is built.
        v.findViewById(R.id.btnAceitar).setOnClickListener(view -> {
            if (onAceitarCallback != null) {
                onAceitarCallback.onAceitar(corrida.getId(), chamadoEmbarque, corrida.getAviso_taxista());
            }
        });
        v.findViewById(R.id.btnRejeitar).setOnClickListener(view -> {
            if (onRejeitarCallback != null) {
                onRejeitarCallback.onRejeitar(corrida.getId());
            }
        });
        return v;
    }

    /**
     * The start, each stop and the destination of the ride.
     */
    private static ArrayList<EnderecoRota> montarRota(CorridaBaseJson corrida) {
        ArrayList<EnderecoRota> rota = new ArrayList<>();
        rota.add(endereco(corrida.getEndereco_partida(), EnderecoRota.ENDERECO_PARTIDA));
        // With no stops list the route has just two entries. With two stops it has four: start,
        // stop, stop, destination.
        if (corrida.getParadas() != null) {
            for (ParadaObj parada : corrida.getParadas()) {
                rota.add(endereco(parada.getEndereco_parada(), EnderecoRota.ENDERECO_PARADA));
            }
        }
        rota.add(endereco(corrida.getEndereco_desejado(), EnderecoRota.ENDERECO_DESTINO));
        return rota;
    }

    private static EnderecoRota endereco(String texto, int tipo) {
        EnderecoRota endereco = new EnderecoRota();
        endereco.setEndereco(texto);
        endereco.setTipo(tipo);
        return endereco;
    }
}
