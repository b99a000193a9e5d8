/*
 * Builds a toast's view as a centered white 14sp TextView with 24 by 12 dp padding on a rounded
 * drawable, whose color comes from getBackgroundColor; a subclass can override that color, the
 * gravity or the offset.
 */
package service;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The default look of a toast: white text on a rounded black panel, in the middle of the screen. */
public class ServiceHolder {

    public View createView(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        int horizontal = dp(context, 24);
        int vertical = dp(context, 12);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getBackgroundColor());
        background.setCornerRadius(dp(context, 8));
        view.setBackground(background);
        return view;
    }

    public int getBackgroundColor() {
        // ARGB black with alpha 0xB3 (179 of 255), so the panel is about 70% opaque.
        return 0xB3000000;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public int getYOffset(Context context) {
        // No vertical shift from the gravity's position.
        return 0;
    }

    protected static int dp(Context context, float value) {
        // Scales by screen density and truncates: 24 dp at density 2.0 gives 48 px, and 8.5 px
        // would become 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
