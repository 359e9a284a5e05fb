/*
 * Tests LocInfo.parse on both location forms and on malformed input.
 */
package com.jaldetor.app.rfid.corner.logis.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picking locations: shelf walls and numbered layers, two layers to a floor. */
@RunWith(RobolectricTestRunner.class)
public class LocInfoTest {

    /**
     * Layer codes 3 and 4 show the same floor-2 display and differ only in layer: 1 for 3, 0 for
     * 4. A shelf code such as A-3-5 keeps its text and yields floor 3 and number 5.
     */
    @Test
    public void layersShareFloorsAndShelvesKeepTheirCode() throws Exception {
        LocInfo lower = LocInfo.parse("3-B-7");
        LocInfo upper = LocInfo.parse("4-B-7");
        assertFalse(lower.isShelf());
        assertEquals("2층 B-7", lower.getDisplay());
        assertEquals(upper.getDisplay(), lower.getDisplay());
        assertEquals(1, lower.getLayer());
        assertEquals(0, upper.getLayer());

        LocInfo shelf = LocInfo.parse("A-3-5");
        assertTrue(shelf.isShelf());
        assertEquals("A-3-5", shelf.getDisplay());
        assertEquals(3, shelf.getFloor());
        assertEquals(5, shelf.getNum());
    }

    @Test
    public void otherFormsAreRefused() {
        // An empty code, a missing part, an extra part and a code without dashes must each throw;
        // a normal return fails the test with that code.
        for (String location : new String[]{"", "A-1-", "1-2-3-4", "A3"}) {
            try {
                LocInfo.parse(location);
                fail(location);
            } catch (Exception expected) {
            }
        }
    }
}
