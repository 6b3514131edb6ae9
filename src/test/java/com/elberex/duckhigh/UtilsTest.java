/*
 * Checks that the md5 helper returns lowercase hex with every byte written as two digits, and
 * which strings isEmpty counts as empty.
 */
package com.elberex.duckhigh;

import com.elberex.duckhigh.tools.Utils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtilsTest {

    @Test
    void md5IsLowercaseHexWithPaddedBytes() {
        // The expected digests are 32 lowercase hex characters, so a byte below 0x10 must still
        // print its leading zero.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
    }

    @Test
    void isEmptyOnlyForNullEmptyOrOneSpace() {
        assertTrue(Utils.isEmpty(null));
        assertTrue(Utils.isEmpty(""));
        assertTrue(Utils.isEmpty(" "));
        // Only a single space counts as empty; two spaces or a tab do not, so isEmpty is not a
        // general blank check.
        assertFalse(Utils.isEmpty("  "));
        assertFalse(Utils.isEmpty("\t"));
        assertFalse(Utils.isEmpty("a"));
    }
}
