/*
 * Pairs a raw list of items with an enabled flag and has no behaviour of its own.
 */
package app.media;

import java.util.ArrayList;

public final class MediaHolder {
    public ArrayList items;
    public boolean enabled;
}
