package app.sequence

/** The app's name for a generated sequence's next-value function: Kotlin's (T) -> T?. */
interface NextValueFunction : (Any) -> Any?
