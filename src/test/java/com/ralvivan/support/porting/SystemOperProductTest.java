/*
 * Checks product detection in both SystemOper classes, the porting one and libplatformdiscern's. A
 * known board label maps to its product. An unknown label makes getInstance throw and getProduct
 * return null. With an empty label, the ro.product.name and ro.product.brand properties decide.
 * tearDown releases holds and clears the cached instance between tests.
 */
package com.ralvivan.support.porting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SystemOperProductTest {

    @After
    public void tearDown() throws Exception {
        TestBoard.release();
    }

    @Test
    public void productFromPtLabel() throws Exception {
        TestBoard.use("ST-P008");
        assertEquals(SystemOper.Product.ST327V4, SystemOper.getInstance().getProduct());
        assertEquals(com.ralvivan.support.libplatformdiscern.SystemOper.Product.ST327V4,
                com.ralvivan.support.libplatformdiscern.SystemOper.getProduct());
    }

    @Test
    public void unknownProductIsRefused() throws Exception {
        // An unknown label: getInstance throws a RuntimeException, and the static getProduct gives
        // null rather than a default.
        TestBoard.use("ST-X999");
        try {
            SystemOper.getInstance();
            fail();
        } catch (RuntimeException expected) {
        }
        assertNull(com.ralvivan.support.libplatformdiscern.SystemOper.getProduct());
    }

    @Test
    public void productNameUsedOnlyWithoutLabel() throws Exception {
        // An empty label makes detection fall back to system properties. Name "pda_x1" with the
        // first brand value yields ST327.
        TestBoard.use("");
        ShadowSystemProperties.override("ro.product.name", "pda_x1");
        ShadowSystemProperties.override("ro.product.brand", "Senter");
        assertEquals(SystemOper.Product.ST327, SystemOper.getInstance().getProduct());

        // use again clears the cached instance, so the second getInstance re-detects. The name's
        // case and the brand both differ from the first case, and together they yield no product.
        TestBoard.use("");
        ShadowSystemProperties.override("ro.product.name", "PDA_x1");
        ShadowSystemProperties.override("ro.product.brand", "other");
        assertNull(com.ralvivan.support.libplatformdiscern.SystemOper.getProduct());
        try {
            SystemOper.getInstance();
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
