package app.range;

/** StringOps (kotlin.text.StringsKt) under the name some screens call it by. */
public final class PrefixMatcher extends StringOps {
    private PrefixMatcher() {
    }
}
