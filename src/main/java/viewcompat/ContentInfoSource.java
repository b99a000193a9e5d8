package viewcompat;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Content being inserted into a view: the clip, its flags and source, and the platform object it
 * wraps (androidx.core 1.5.0 has no ContentInfoCompat.Compat).
 */
public interface ContentInfoSource {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo getWrapped();
}
