/*
 * Checks that a GeneratorIterator built on a SequenceBuilder stops once its next-value function
 * returns null, after yielding one value.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import app.device.DeviceInfoProvider;
import kotlin.Unit;

/** A generated sequence ends where its next-value function gives null. */
public class GeneratorIteratorTest {

    @Test
    public void aNullNextValueEndsTheSequence() {
        GeneratorIterator<Object> values = new GeneratorIterator<>(
                new SequenceBuilder(new DeviceInfoProvider(9), (NextValueFunction) previous -> null));
        // The first value is Unit.INSTANCE. The function answers null for any previous value, so
        // nothing follows it.
        assertEquals(Unit.INSTANCE, values.next());
        assertFalse(values.hasNext());
    }
}
