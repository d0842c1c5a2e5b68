/*
 * Wraps a Veiculo for a single-choice list, titled by the vehicle's name, and hands the wrapped
 * Veiculo back so the caller can use the chosen one.
 */
package br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs;

import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj.ObterDadosCadastroJson.Veiculo;

public class VeiculoOptionSelectorItem extends OptionSelectorItem {

    private final Veiculo veiculo;

    /**
     * veiculo must not be null, since getOptionTitle calls it directly.
     */
    public VeiculoOptionSelectorItem(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    @Override
    public String getOptionTitle() {
        return veiculo.getNome();
    }
}
