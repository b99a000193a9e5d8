package app.range;

/** StringOps (kotlin.text.StringsKt) under the name some screens call it by. */
public final class StringSearch extends StringOps {
    private StringSearch() {
    }
}
