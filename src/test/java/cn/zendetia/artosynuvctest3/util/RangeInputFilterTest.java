/*
 * Calls RangeInputFilter.filter with the text before the edit and the range being replaced; null
 * means the edit is accepted and an empty string means it is refused.
 */
package cn.zendetia.artosynuvctest3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Burst count filter (1..120): the text as it would read after the edit decides. */
@RunWith(RobolectricTestRunner.class)
public class RangeInputFilterTest {
    private final RangeInputFilter filter = new RangeInputFilter(120);

    private CharSequence type(String text, int from, int to, String typed) {
        return filter.filter(typed, 0, typed.length(), new SpannableString(text), from, to);
    }

    @Test
    public void editsOutsideOneToMaxAreRefused() {
        // "120" is accepted at the maximum. "121" and "0" fall outside 1..120, and a non-digit is
        // refused.
        assertNull(type("12", 2, 2, "0"));
        assertEquals("", type("12", 2, 2, "1"));
        assertEquals("", type("", 0, 0, "0"));
        assertEquals("", type("", 0, 0, "x"));
        // replacing the selected "120" by "5" reads 5, typing "9" before "12" reads 912
        assertNull(type("120", 0, 3, "5"));
        assertEquals("", type("12", 0, 0, "9"));
    }
}
