package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

/**
 * The statuses of a ride, as the server writes them.
 */
public enum StatusSolicitacaoEnum {
    ACEITO("A");

    private final String data;

    StatusSolicitacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
