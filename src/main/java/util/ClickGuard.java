package util;

import android.view.View;

import app.ui.NoOpClickListener;

/**
 * The fake splash's click consumer: while the splash shows, it takes the clicks meant for the page
 * beneath it and hands them to NoOpClickListener, which does nothing with them.
 */
public final class ClickGuard implements View.OnClickListener {
    private final NoOpClickListener consumer = new NoOpClickListener();

    @Override
    public void onClick(View view) {
        consumer.onClick(view);
    }
}
