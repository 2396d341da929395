/*
 * Pins the inputs that PatternValidator's static checks accept and refuse, one assertion per
 * example.
 */
package app.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input rules of the forms: phone, amount, code, pickup-code prefix, letters-and-digits.
 */
public class PatternValidatorTest {

    @Test
    public void acceptsWellFormedValues() {
        assertTrue(PatternValidator.isPhone("13812345678"));
        assertTrue(PatternValidator.isDecimal("12"));
        // A leading plus sign is accepted, as are one or two decimal places.
        assertTrue(PatternValidator.isDecimal("+12.5"));
        assertTrue(PatternValidator.isDecimal("0.25"));
        assertTrue(PatternValidator.isCode("SF12345-678"));
        assertTrue(PatternValidator.isPostCode("A1"));
        assertTrue(PatternValidator.isAlphaNumeric("abc1"));
    }

    @Test
    public void refusesMalformedValues() {
        assertFalse(PatternValidator.isPhone("23812345678"));
        // Null input gives false instead of an exception.
        assertFalse(PatternValidator.isPhone(null));
        assertFalse(PatternValidator.isDecimal("1a23"));
        // Three decimal places and a minus sign are both refused, so an amount is non-negative
        // with at most two decimals.
        assertFalse(PatternValidator.isDecimal("1.234"));
        assertFalse(PatternValidator.isDecimal("-1"));
        // SF123 and a value ending in an underscore fail, while SF12345-678 passes.
        assertFalse(PatternValidator.isCode("SF123"));
        assertFalse(PatternValidator.isCode("SF12345678_"));
        assertFalse(PatternValidator.isPostCode("1A"));
        // An all-letter value fails, while abc1 passes.
        assertFalse(PatternValidator.isAlphaNumeric("abc"));
    }
}
