/*
 * Splits the builder's source text into the ranges that lie between matches, where the strategy
 * callback, given the text and a start index, returns an (index, length) pair or null once nothing
 * more matches. hasNext and next share a state flag: -1 means nothing computed yet, 1 means
 * nextRange is ready, and 0 means finished. Each call to next resets the flag to -1, so the
 * following call computes again. After the last match, the tail from the last match end is emitted
 * once, and nextSearch = -1 then ends iteration.
 */
package app.range

import app.sequence.SequenceBuilder
import web.bridge.BridgeResultCallback

internal class DelimitedRangeIterator(private val input: SequenceBuilder) : Iterator<IntRange> {
    private var state = -1

    private var nextRange: IntRange? = null

    /**
     * Coercing 0 into 0..length always yields 0, so splitting starts at the first character.
     */
    private var matchStart = 0.coerceIn(0, (input.source as CharSequence).length)

    private var nextSearch = matchStart

    private fun computeNext() {
        val source = input.source as CharSequence
        // Check the next search
        if (nextSearch < 0) {
            state = 0
            nextRange = null
            return
        } else {
            val length = source.length
            if (nextSearch > length) {
                // Reached only after a zero-length match at the very end: for length 3, an empty
                // match at 3 sets nextSearch to 4, so the tail 3..2 is an empty range.
                nextRange = matchStart..source.lastIndex
                nextSearch = -1
            } else {
                // 搜索上次结束的位置
                @Suppress("UNCHECKED_CAST")
                val match = (input.strategy as BridgeResultCallback).invoke(source, nextSearch) as Pair<Int, Int>?
                if (match == null) {
                    nextRange = matchStart..source.lastIndex
                    nextSearch = -1
                } else {
                    // 记录此次搜索结果
                    val (index, length) = match
                    // For "a,b" with match (1, 1), this yields 0..0; the next start is 2, and the
                    // no-match branch then yields 2..2.
                    nextRange = matchStart until index
                    // 为下次搜索做准备
                    matchStart = index + length
                    // A zero-length match would otherwise be found again at the same index
                    // forever, so the search steps one past it.
                    nextSearch = matchStart + if (length == 0) 1 else 0
                }
            }
        }
        state = 1
    }
    override fun hasNext(): Boolean {
        if (state == -1) computeNext()
        return state == 1
    }
    override fun next(): IntRange {
        if (state == -1) computeNext()
        if (state == 0) throw NoSuchElementException()
        val result = nextRange as IntRange
        nextRange = null
        state = -1
        return result
    }
}
