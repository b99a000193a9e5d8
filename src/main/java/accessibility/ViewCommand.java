package accessibility;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * An accessibility action that needs no arguments: androidx's {@link AccessibilityViewCommand}
 * with the command arguments left out.
 */
public interface ViewCommand extends AccessibilityViewCommand {
    boolean perform(View view);

    @Override
    default boolean perform(View view, CommandArguments arguments) {
        return perform(view);
    }
}
