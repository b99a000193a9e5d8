/*
 * Produces a chain of values: the first is taken from the source provider, and each later one
 * comes from passing the previous value to the strategy function. State -2 means the seed is not
 * fetched, -1 means the next value is needed, 1 means ready, and 0 means done.
 */
package app.sequence

import app.device.DeviceInfoProvider

internal class GeneratorIterator<T : Any>(private val sequence: SequenceBuilder) : Iterator<T> {
    private var state = -2
    private var value: Any? = null

    private fun computeNext() {
        // value!! holds here because state becomes -1 only in next, after a non-null value was
        // ready.
        value = if (state == -2) (sequence.source as DeviceInfoProvider).provide() else (sequence.strategy as NextValueFunction).invoke(value!!)
        // A null value ends the sequence.
        state = if (value == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): T {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        @Suppress("UNCHECKED_CAST") val result = value as T
        state = -1
        return result
    }
}
