/*
 * A click listener that reads MainActivity.DEFAULT_FLAG and otherwise does nothing on a click.
 */
package app.ui;

import android.view.View;

import com.video.xm.MainActivity;

public final class NoOpClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        int flag = MainActivity.DEFAULT_FLAG;
    }
}
