package app.range;

/** StringOps (kotlin.text.StringsKt) under the name some screens call it by. */
public final class TextChecks extends StringOps {
    private TextChecks() {
    }
}
