/*
 * Marks whether an NPS answer is still waiting to be delivered.
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

/**
 * Whether an NPS answer is kept on the phone, waiting to be delivered.
 */
public enum NPSAcaoPendenteEnum {
    NONE,
    PENDING
}
