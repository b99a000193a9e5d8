package widget;

import android.content.Context;
import android.view.Gravity;

import service.ServiceHolder;

/** The app's toast look: its dark bar colour (#1F2329), near the bottom of the screen. */
public final class AppServiceHolder extends ServiceHolder {

    @Override
    public int getBackgroundColor() {
        return 0xE61F2329;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public int getYOffset(Context context) {
        return dp(context, 100);
    }
}
