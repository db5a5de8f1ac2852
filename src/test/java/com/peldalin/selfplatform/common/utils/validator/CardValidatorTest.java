/*
 * Checks CardValidator.validate for ID-card type 5. A valid number returns 0 and anything else
 * returns a nonzero code. An 18-digit number must have a real birth date and a correct check
 * character, in either letter case, while 15 digits need no checksum. Other lengths, non-digits,
 * empty, null and other card types are all rejected.
 */
package com.peldalin.selfplatform.common.utils.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CardValidatorTest {

    private final CardValidator validator = new CardValidator();

    @Test
    public void idCardPassesOnlyWithRealBirthdayAndChecksum() {
        assertEquals(0, validator.validate("11010519491231002X", 5));
        assertEquals(0, validator.validate("11010519491231002x", 5));   // lower-case check letter
        assertEquals(0, validator.validate("440524188001010014", 5));
        assertEquals(0, validator.validate("110105491231002", 5));       // 15 digits, no checksum

        // This number differs from the first valid one only in its last character, so the checksum
        // alone causes the rejection.
        assertNotEquals(0, validator.validate("110105194912310021", 5)); // wrong checksum
        assertNotEquals(0, validator.validate("110105194902300024", 5)); // 30 February
        assertNotEquals(0, validator.validate("11010519491231002", 5));  // 17 digits
        assertNotEquals(0, validator.validate("1101051949123100AX", 5));
        assertNotEquals(0, validator.validate("", 5));
        assertNotEquals(0, validator.validate(null, 5));
        assertNotEquals(0, validator.validate("11010519491231002X", 1)); // only type 5 is known
    }
}
