package textview;

import android.widget.TextView;

/** A helper bound to one text view (emoji2's EmojiTextViewHelper is not among the app's libraries). */
public final class TextViewHelper {
    public final TextView textView;

    public TextViewHelper(TextView textView) {
        this.textView = textView;
    }
}
