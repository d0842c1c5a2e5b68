/*
 * One stop in a ride's paradas list, built with only its address. bairro_parada has no setter and
 * stays null unless filled from outside.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * A stop of a ride's route.
 */
public class ParadaObj implements Serializable {

    private String endereco_parada;
    private String bairro_parada;

    public ParadaObj(String endereco_parada) {
        this.endereco_parada = endereco_parada;
    }

    public String getEndereco_parada() {
        return endereco_parada;
    }

    public String getBairro_parada() {
        return bairro_parada;
    }
}
