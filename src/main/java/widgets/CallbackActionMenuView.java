package widgets;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionMenuView;

/**
 * An {@link ActionMenuView} whose item click listener and menu builder callback can be read back
 * (appcompat keeps both fields package-private and has no getters).
 */
public class CallbackActionMenuView extends ActionMenuView {
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuBuilder.Callback menuBuilderCallback;

    public CallbackActionMenuView(Context context) {
        super(context);
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(listener);
        this.onMenuItemClickListener = listener;
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return this.onMenuItemClickListener;
    }

    @Override
    public void setMenuCallbacks(MenuPresenter.Callback presenterCallback, MenuBuilder.Callback menuCallback) {
        super.setMenuCallbacks(presenterCallback, menuCallback);
        this.menuBuilderCallback = menuCallback;
    }

    public MenuBuilder.Callback getMenuBuilderCallback() {
        return this.menuBuilderCallback;
    }
}
