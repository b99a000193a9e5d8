/*
 * A click listener whose onClick does nothing.
 */
package ui.picker;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
