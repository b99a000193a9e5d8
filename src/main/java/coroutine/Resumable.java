package coroutine;

import kotlin.coroutines.Continuation;

/** The app's name for kotlin's Continuation: what a suspended call resumes with its result. */
public interface Resumable extends Continuation<Object> {
}
