package app.sequence

/**
 * The state of a lazily computed sequence (the stdlib's DelimitedRangesSequence / GeneratorSequence,
 * which are not public): what it starts from ([source]) and how it finds each next element
 * ([strategy]). Its iterators (DelimitedRangeIterator, GeneratorIterator) read both.
 */
class SequenceBuilder(val source: Any, val strategy: Any)
