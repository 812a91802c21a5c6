/*
 * Checks that ThingCode.convert maps business code 1126 to its constant and gives null for 1027, a
 * code with no constant.
 */
package com.eldetix.eldetix_sdk.Component.ControlCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ThingCodeTest {

    @Test
    public void convertGivesTheConstantOfABusinessCode() {
        assertEquals(ThingCode.THING_CODE_ONE_CLICK_CHARGING_FAILED, ThingCode.convert(1126));
    }

    @Test
    public void convertGivesNullForAnUnknownCode() {
        assertNull(ThingCode.convert(1027));
    }
}
