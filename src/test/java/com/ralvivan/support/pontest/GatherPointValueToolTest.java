/*
 * Checks that GatherPointValueTool keeps, in its static ponValueBean, the highest dBm seen for the
 * current wavelength. iniPoint clears that shared state first. Within 1490 nm, -30 does not
 * replace -25 but -18 does.
 */
package com.ralvivan.support.pontest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GatherPointValueToolTest {

    @Test
    public void theHighestDbmIsKeptPerWavelength() {
        GatherPointValueTool.iniPoint();
        GatherPointValueTool.setPoint(1490, -25f);
        GatherPointValueTool.setPoint(1490, -30f);
        assertEquals(-25d, GatherPointValueTool.ponValueBean.getDbm(), 0);
        GatherPointValueTool.setPoint(1490, -18f);
        assertEquals(-18d, GatherPointValueTool.ponValueBean.getDbm(), 0);
        // -40 is lower than -18, yet it is kept because the wavelength changed to 1310, which
        // restarts the comparison.
        GatherPointValueTool.setPoint(1310, -40f);
        assertEquals(1310, GatherPointValueTool.ponValueBean.getWaveLength());
        assertEquals(-40d, GatherPointValueTool.ponValueBean.getDbm(), 0);
    }
}
