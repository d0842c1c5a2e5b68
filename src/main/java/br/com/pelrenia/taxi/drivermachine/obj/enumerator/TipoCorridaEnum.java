/*
 * The ride list tabs and their numeric ids 1 to 3, with a lookup back from an id.
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

/**
 * The ride list tabs.
 */
public enum TipoCorridaEnum {
    DISPONIVEIS(1),
    PROGRAMADAS(2),
    PENDENTES(3);

    private final int id;

    TipoCorridaEnum(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    /**
     * The tab of the id, or null for an unknown one.
     */
    public static TipoCorridaEnum getEnumFromID(int id) {
        // A linear scan over the three tabs, so 0 or 4 gives null.
        for (TipoCorridaEnum tipo : values()) {
            if (tipo.id == id) {
                return tipo;
            }
        }
        return null;
    }
}
