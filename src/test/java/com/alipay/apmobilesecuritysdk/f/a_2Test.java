/*
 * Writes two keys under the same first argument and then reads each one back, so the second write
 * must leave the first key's value in place.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class a_2Test {

    @Test
    public void propertyWriterStoresTheValueAndKeepsTheOtherKeys() {
        a_2.a("a2test", "first", "one");
        a_2.a("a2test", "second", "two");
        assertEquals("one", a_2.a("a2test", "first"));
        assertEquals("two", a_2.a("a2test", "second"));
    }
}
