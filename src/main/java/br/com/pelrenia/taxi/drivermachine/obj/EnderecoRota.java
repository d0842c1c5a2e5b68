/*
 * Holds one route point: its address text, its kind, taken from the three constants, and an
 * external id.
 */
package br.com.pelrenia.taxi.drivermachine.obj;

/**
 * One point of a ride's route: the start, a stop or the destination.
 */
public class EnderecoRota {

    public static final int ENDERECO_PARTIDA = 0;
    public static final int ENDERECO_PARADA = 1;
    public static final int ENDERECO_DESTINO = 2;

    private String endereco = "";
    /**
     * Defaults to 0, which is ENDERECO_PARTIDA, until setTipo is called.
     */
    private int tipo;
    private String idExterno;

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        // Null becomes "", so getEndereco never returns null.
        this.endereco = endereco != null ? endereco : "";
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getIdExterno() {
        return idExterno;
    }
}
