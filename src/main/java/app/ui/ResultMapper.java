/*
 * A single-argument mapper whose role is set by mode. Mode 0 shows a String argument as a style-0
 * toast and returns NoResult.INSTANCE. Any other mode treats the argument as a coroutine context
 * element and returns it as a CoroutineDispatcher, or null when it is another kind of element.
 */
package app.ui;

import app.checks.Checks;
import kotlin.coroutines.CoroutineContext;
import app.core.NoResult;
import kotlinx.coroutines.CoroutineDispatcher;
import app.functions.Action1;
import app.views.ToastRequest;
import app.views.ViewUtils;

import com.video.xm.MainActivity;

public final class ResultMapper implements Action1 {

    public final int mode;

    public ResultMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (mode) {
            case 0:
                String str = (String) arg;
                int flag = MainActivity.DEFAULT_FLAG;
                Checks.checkParameter(str, "msg");
                ToastRequest request = new ToastRequest();
                request.text = str;
                request.style = 0;
                ViewUtils.showToast(request);
                return NoResult.INSTANCE;
            default:
                // The cast throws ClassCastException for any argument that is not a
                // CoroutineContext.Element.
                CoroutineContext.Element element = (CoroutineContext.Element) arg;
                return element instanceof CoroutineDispatcher ? (CoroutineDispatcher) element : null;
        }
    }
}
