/*
 * Pairs each websocket message name with the class its content is read into: getName gives the
 * name as it arrives, and getTypeClass gives the target class.
 */
package br.com.pelrenia.taxi.drivermachine.servico.core;

import br.com.pelrenia.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.WsAvailableRideObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.WsPingObj;

/**
 * The names of the websocket server's messages, with the class each one's content is read into.
 */
public enum ClassMessageTypeEnum {
    POSICAO("position", TaxiPosicaoObj.class),
    STATUS("status", AlterarStatusTaxiObj.class),
    PING("ping", WsPingObj.class),
    AVAILABLE_RIDE("available_ride", WsAvailableRideObj.class);

    /**
     * Not the same as Enum.name(): name() of AVAILABLE_RIDE is "AVAILABLE_RIDE", while getName()
     * returns "available_ride".
     */
    private final String name;
    private final Class<?> typeClass;

    ClassMessageTypeEnum(String name, Class<?> typeClass) {
        this.name = name;
        this.typeClass = typeClass;
    }

    public String getName() {
        return name;
    }

    public Class<?> getTypeClass() {
        return typeClass;
    }
}
