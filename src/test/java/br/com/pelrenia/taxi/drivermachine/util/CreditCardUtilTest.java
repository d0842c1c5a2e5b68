/*
 * Checks that CreditCardUtil.getBandeira names a card's brand from the number's prefix and length,
 * and gives an empty string when the number matches no rule.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditCardUtilTest {

    @Test
    public void bandeiraPeloPrefixoEComprimento() {
        assertEquals("Visa", CreditCardUtil.getBandeira("4111111111111111"));
        assertEquals("Amex", CreditCardUtil.getBandeira("378282246310005"));
        // Only 13 digits after 6011 still map to Discover, so that brand's rule accepts this
        // length.
        assertEquals("Discover", CreditCardUtil.getBandeira("6011000000000"));
        assertEquals("Hipercard", CreditCardUtil.getBandeira("6062825624254001"));
        // Amex with 16 digits, unknown prefix, non-digits, too short: no brand.
        assertEquals("", CreditCardUtil.getBandeira("3782822463100050"));
        assertEquals("", CreditCardUtil.getBandeira("9111111111111"));
        assertEquals("", CreditCardUtil.getBandeira("4111 1111 1111"));
        assertEquals("", CreditCardUtil.getBandeira("411111111111"));
    }
}
