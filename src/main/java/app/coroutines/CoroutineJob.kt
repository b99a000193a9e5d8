package app.coroutines

/** The app's name for the Job of a coroutine it launched. */
interface CoroutineJob : CancellableJob
