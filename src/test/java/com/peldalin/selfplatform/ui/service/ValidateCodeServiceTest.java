/*
 * Unit test of ValidateCodeService. Before start() no code is valid. After start() only the same
 * string is valid, null is rejected, and the code is not yet expired.
 */
package com.peldalin.selfplatform.ui.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateCodeServiceTest {

    @Test
    public void codeIsValidOnlyWhenItMatchesTheSentOne() {
        ValidateCodeService service = new ValidateCodeService();
        assertFalse(service.isValid("123456"));
        service.start("123456");
        assertTrue(service.isValid("123456"));
        assertFalse(service.isValid("654321"));
        assertFalse(service.isValid(null));
        assertFalse(service.isExpired());
    }
}
