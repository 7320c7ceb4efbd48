/*
 * Checks that getDuration returns the very object passed to the hd and m2_2 constructors, and a
 * duration whose value is 0 for any other v9, here an anonymous one.
 */
package app.sight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import m3.hd;
import m3.m2_2;
import m3.v9;

import org.junit.Test;

public class SightActionsTest {

    @Test
    public void durationOfEachSightAction() {
        Z2.b_2<Long> visible = Z2.b_2.a.a(500L);
        Z2.b_2<Long> gone = Z2.b_2.a.a(800L);
        assertSame(visible, SightActionsKt.getDuration(new hd(visible)));
        assertSame(gone, SightActionsKt.getDuration(new m2_2(gone)));
        assertEquals(0L, (long) SightActionsKt.getDuration(new v9() {}).getValue());
    }
}
