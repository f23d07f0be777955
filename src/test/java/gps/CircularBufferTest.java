/*
 * Pins CircularBuffer's behaviour: inserting past capacity drops the oldest item, get(0) gives the
 * newest, and delete() removes the oldest or gives null when empty.
 */
package gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CircularBufferTest {
    @Test
    public void keepsOrderAcrossWrapAroundAndAnswersNullOnUnderflow() {
        CircularBuffer buffer = new CircularBuffer(3);
        for (String item : new String[]{"a", "b", "c", "d"}) {
            buffer.insert(item);
        }
        assertEquals(3, buffer.size());
        // After four inserts at capacity 3, "a" is overwritten, so size stays 3 and index 0 is the
        // last insert.
        assertEquals("d", buffer.get(0));
        assertEquals("b", buffer.delete());
        assertEquals("c", buffer.delete());
        assertEquals("d", buffer.delete());
        assertNull(buffer.delete());
    }

    @Test
    public void deletesTheOldestItemOfAPartlyFilledBufferAndKeepsTheNewestFirst() {
        CircularBuffer buffer = new CircularBuffer(3);
        buffer.insert("a");
        assertEquals("a", buffer.delete());
        buffer.insert("b");
        buffer.insert("c");
        assertEquals("b", buffer.delete());
        assertEquals(1, buffer.size());
        assertEquals("c", buffer.get(0));
    }
}
