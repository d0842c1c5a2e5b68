/*
 * Binds a list of route addresses into rows that show a title, the address, an icon and, between
 * rows, a dotted connector. onBindViewHolder picks the title and icon from the entry's type
 * (start, stop or destination). It also uses the operation type, company name, stop count and
 * return flag, all fixed at construction. The two distances are shown on the start row and
 * appended to the destination title. formatarTituloComNumeroPedido supplies delivery titles and
 * may switch the holder's order-number and distance views, and adicionarPontilhado fills the
 * connector with dot views once the row has been laid out.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.EnderecoRota;
import br.com.pelrenia.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.util.ArrayList;

public class RotaAdapter extends RecyclerView.Adapter<RotaAdapter.RotaHolder> {

    Context ctx;
    private int row_layout;
    private boolean incluirPadding;
    private ArrayList<EnderecoRota> listPercurso;
    private String empresa;
    /**
     * Stop count used only for titles, taken as given rather than counted from listPercurso.
     */
    private int paradas;
    private double distanciaEmbarqueColeta, distanciaEstimativa;
    private String tipoOperacao;
    private boolean retorno;
    LayoutInflater mInflater;

    public RotaAdapter(Context ctx, int row_layout, boolean incluirPadding, int paradas, ArrayList<EnderecoRota> listPercurso, String empresa, double distanciaEmbarqueColeta, double distanciaEstimativa, String tipoOperacao, boolean retorno) {
        this.ctx = ctx;
        this.row_layout = row_layout;
        this.incluirPadding = incluirPadding;
        this.listPercurso = listPercurso;
        this.empresa = empresa;
        this.paradas = paradas;
        this.distanciaEmbarqueColeta = distanciaEmbarqueColeta;
        this.distanciaEstimativa = distanciaEstimativa;
        this.tipoOperacao = tipoOperacao;
        this.retorno = retorno;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RotaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(row_layout, parent, false);
        return new RotaHolder(view);
    }

    @Override
    public void onBindViewHolder(RotaHolder holder, int position) {

        // Default pin icon; the _theme drawables are picked whenever row_layout is the
        // ride-details row and the plain ones otherwise, a choice repeated for every icon below.
        int icon = row_layout == R.layout.list_rota_row_detalhes_corrida ? R.drawable.ic_pin_theme : R.drawable.ic_pin;
        // Stays empty when no branch sets it, for example a stop row with paradas 0, and an empty
        // title hides the whole row further down.
        String titulo = "";

        // A recycled holder may still show another row's order number and distance.
        if (holder.txtNumPedido != null)
            holder.txtNumPedido.setVisibility(View.GONE);
        holder.txtDistancia.setText("");
        holder.txtDistancia.setVisibility(View.VISIBLE);

        // Padding is only removed, never restored, so with incluirPadding true the row keeps
        // whatever padding its layout declares.
        if (!this.incluirPadding)
            holder.cl.setPadding(0, 0, 0, 0);

        if (listPercurso.get(position).getTipo() == EnderecoRota.ENDERECO_PARTIDA) {

            // A company name, when present, wins over the boarding or pickup title chosen from
            // tipoOperacao.
            if (!Util.ehVazio(this.empresa)) {
                titulo = this.empresa;
                icon = row_layout == R.layout.list_rota_row_detalhes_corrida ? R.drawable.ic_trade_theme : R.drawable.ic_trade;
            } else {

                if (!DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao)) {
                    titulo = ctx.getString(R.string.embarque);
                    icon = row_layout == R.layout.list_rota_row_detalhes_corrida ? R.drawable.ic_person_theme : R.drawable.ic_person_solid_black;
                } else {
                    titulo = ctx.getString(R.string.coleta);
                    icon = row_layout == R.layout.list_rota_row_detalhes_corrida ? R.drawable.ic_trade_theme : R.drawable.ic_trade;
                }

            }

            // The start row shows distanciaEmbarqueColeta in its own view in parentheses, and
            // hides that view when the formatter returns an empty string.
            String distancia = Util.formatarDistanciaKm(this.distanciaEmbarqueColeta);

            if (!Util.ehVazio(distancia)) {
                holder.txtDistancia.setText("(" + distancia + ")");
                holder.txtDistancia.setVisibility(View.VISIBLE);
            } else {
                holder.txtDistancia.setVisibility(View.GONE);
            }

        } else if (listPercurso.get(position).getTipo() == EnderecoRota.ENDERECO_PARADA) {

            // A stop with no address acts as a summary row: with paradas 1 the singular string
            // gets the count, with more the plural one, and with 0 or less the title stays empty
            // and the row is hidden.
            if (listPercurso.get(position).getEndereco().isEmpty()) {

                if (this.paradas == 1) {

                    if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao))
                        titulo = ctx.getString(R.string.parada, this.paradas);
                    else
                        titulo = ctx.getString(R.string.corrida_destino, this.paradas);

                } else if (this.paradas > 1) {

                    if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao))
                        titulo = ctx.getString(R.string.paradas, this.paradas);
                    else
                        titulo = ctx.getString(R.string.corrida_destinos, this.paradas);
                }

            } else {

                // A stop with an address gets a numbered title, and the adapter position itself is
                // the number, so a stop at index 2 reads as number 2.
                if (this.paradas > 0) {

                    if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao))
                        titulo = formatarTituloComNumeroPedido(listPercurso.get(position).getIdExterno(), position, holder);
                    else
                        titulo = ctx.getString(R.string.numero_destino, position);
                }
            }

            icon = row_layout == R.layout.list_rota_row_detalhes_corrida ? R.drawable.ic_pin_theme : R.drawable.ic_pin;

        } else if (listPercurso.get(position).getTipo() == EnderecoRota.ENDERECO_DESTINO) {

            // On deliveries the destination first gets an order-number title, which may already
            // show the order view and hide the distance view; the return string then replaces only
            // the text when retorno is set.
            if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao)) {
                titulo = formatarTituloComNumeroPedido(listPercurso.get(position).getIdExterno(), position, holder);
                if(this.retorno)
                    titulo = ctx.getString(R.string.retorno);
            } else {

                if (this.paradas > 0)
                    titulo = ctx.getString(R.string.ultimo_destino);
                else
                    titulo = ctx.getString(R.string.destino);
            }

            // Unlike the start row, the estimated distance is appended to the title text, so a
            // formatted value of 5 km turns title T into "T (5 km)".
            String distancia = Util.formatarDistanciaKm(this.distanciaEstimativa);

            if (!Util.ehVazio(distancia))
                titulo += " (" + distancia + ")";

            icon = row_layout == R.layout.list_rota_row_detalhes_corrida ? R.drawable.ic_destination_solid_theme : R.drawable.ic_destination_solid_black;
        }

        // The last row gets the destination icon whatever its type, except a start entry, so a
        // route ending on a stop still ends with the destination marker.
        if ((position == listPercurso.size() - 1) && !(listPercurso.get(position).getTipo() == EnderecoRota.ENDERECO_PARTIDA))
            icon = row_layout == R.layout.list_rota_row_detalhes_corrida ? R.drawable.ic_destination_solid_theme : R.drawable.ic_destination_solid_black;

        // On the last row the connector is made INVISIBLE rather than GONE, so the row keeps its
        // laid-out size.
        if (holder.layLinear != null){

            if (position == listPercurso.size() - 1)
                holder.layLinear.setVisibility(View.INVISIBLE);
            else
                holder.layLinear.setVisibility(View.VISIBLE);

        }

        adicionarPontilhado(holder, position);

        if (Util.ehVazio(titulo)){
            holder.cl.setVisibility(View.GONE);
        } else {
            holder.cl.setVisibility(View.VISIBLE);
        }

        holder.txtTitulo.setText(titulo);
        holder.txtEndereco.setText(listPercurso.get(position).getEndereco());
        holder.imgIcone.setImageResource(icon);

        // Only the plain row layout forces white text; every holder comes from the same
        // row_layout, so no color reset is needed for the other layouts.
        if (row_layout == R.layout.list_rota_row) {
            holder.txtTitulo.setTextColor(ContextCompat.getColor(ctx, R.color.solid_white));
            holder.txtEndereco.setTextColor(ContextCompat.getColor(ctx, R.color.solid_white));
            holder.txtDistancia.setTextColor(ContextCompat.getColor(ctx, R.color.solid_white));
        }
    }

    /**
     * When an external id exists and the layout has the order view, shows the order number there,
     * hides the distance and returns a short prefix such as "3º - " for position 3; otherwise
     * returns the numbered-stop string for the position and leaves the views alone.
     */
    private String formatarTituloComNumeroPedido(String idExterno, int position, RotaHolder holder) {

        String titulo;

        if (!Util.ehVazio(idExterno) && holder.txtNumPedido != null) {

            holder.txtNumPedido.setVisibility(View.VISIBLE);
            holder.txtNumPedido.setText(ctx.getString(R.string.num_pedido, idExterno));
            holder.txtDistancia.setVisibility(View.GONE);
            titulo = position + "º - ";

        } else
            titulo = ctx.getString(R.string.numero_parada, position);

        return titulo;
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so the RecyclerView shows no rows.
        if (this.listPercurso == null)
            return 0;

        return listPercurso.size();
    }

    /**
     * findViewById gives null for views the inflated layout lacks; txtNumPedido, layDotted and
     * layLinear are null-checked before use so row layouts may omit them, while the other views
     * are used unchecked.
     */
    public static class RotaHolder extends RecyclerView.ViewHolder {

        // Views
        private ConstraintLayout cl, clParada;
        private TextView txtTitulo, txtDistancia, txtEndereco, txtNumPedido;
        private AppCompatImageView imgIcone;
        private LinearLayout layDotted, layLinear;

        /**
         * Set once dots have been added to layDotted, so later layout passes and later binds of
         * this holder don't add another set.
         */
        private boolean pontilhadoGerado = false;

        public RotaHolder(View itemView) {
            super(itemView);

            cl = itemView.findViewById(R.id.clRota);
            clParada = itemView.findViewById(R.id.clParada);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtDistancia = itemView.findViewById(R.id.txtDistancia);
            txtEndereco = itemView.findViewById(R.id.txtEndereco);
            txtNumPedido = itemView.findViewById(R.id.txtNumPedido);
            imgIcone = itemView.findViewById(R.id.imgIcone);
            layDotted = itemView.findViewById(R.id.layDotted);
            layLinear = itemView.findViewById(R.id.layLinear);
        }
    }

    /**
     * Dots can only be counted once layDotted has a measured height, so the work waits for a
     * global layout listener; the last row has no connector and only hides it.
     */
    private void adicionarPontilhado(RotaHolder holder, int position) {

        if (holder.layDotted == null)
            return;

        if (position == this.listPercurso.size() - 1) {
            holder.layDotted.setVisibility(View.INVISIBLE);
        } else {
            holder.layDotted.setVisibility(View.VISIBLE);

            ViewTreeObserver viewTreeObserver = holder.layDotted.getViewTreeObserver();

            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // A later bind's listener finds the dots built and removes itself.
                    if (holder.pontilhadoGerado) {
                        holder.layDotted.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }

                    holder.pontilhadoGerado = true;

                    // Height is divided by one dot plus one gap, each dimension truncated to int,
                    // then one is subtracted and the result floored: height 100 px with a gap of 6
                    // and a dot of 4 gives 100/10 - 1 = 9.
                    int qtdPontos = (int) Math.floor((double) holder.layDotted.getMeasuredHeight() / (((int) ctx.getResources().getDimension(R.dimen.espacamento_pontos_aceite)) + (int) (ctx.getResources().getDimension(R.dimen.ponto_cinza_aceite))) - 1.0);
                    // A row shorter than one dot plus gap gives a negative count, clamped to 0.
                    qtdPontos = qtdPontos < 0 ? 0 : qtdPontos;

                    // Two extra pairs are added, so the 100 px example ends with 11 pairs.
                    qtdPontos += 2;

                    // One leading dot, then each pair adds a gap and a dot, giving qtdPontos + 1
                    // dots: 12 dots for the example.
                    LayoutInflater.from(ctx).inflate(R.layout.ponto_cinza_imageview, holder.layDotted);

                    for (int i = 0; i < qtdPontos; i++) {

                        LayoutInflater.from(ctx).inflate(R.layout.espacamento, holder.layDotted);
                        LayoutInflater.from(ctx).inflate(R.layout.ponto_cinza_imageview, holder.layDotted);

                    }

                    // The observer captured at bind may no longer be alive, and removing a
                    // listener from a dead observer throws, so the call is guarded.
                    if (viewTreeObserver.isAlive())
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
