package defaults;

import java.util.Collections;
import java.util.List;

import data.StartPage;

/**
 * The start pages shown when no list has been stored: the app ships no banners of its own, so this
 * is empty and the splash ends without banners.
 */
public final class DefaultPages {
    public static final List<StartPage> list = Collections.emptyList();

    private DefaultPages() {
    }
}
