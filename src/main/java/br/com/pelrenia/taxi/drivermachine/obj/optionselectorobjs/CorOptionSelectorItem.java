/*
 * Wraps a Cor so it can appear in a single-choice list, titled by the colour's name and also
 * exposing its hexadecimal value.
 */
package br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs;

import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj.ObterDadosCadastroJson.Cor;

public class CorOptionSelectorItem extends OptionSelectorItem {

    private final Cor cor;

    /**
     * cor must not be null, since both getters call straight through to it.
     */
    public CorOptionSelectorItem(Cor cor) {
        this.cor = cor;
    }

    public String getHexadecimal() {
        return cor.getHexadecimal();
    }

    @Override
    public String getOptionTitle() {
        return cor.getNome();
    }
}
