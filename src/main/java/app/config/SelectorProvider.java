package app.config;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;

/** PictureSelector's config queue, as the picker screens read it. */
public final class SelectorProvider {
    private static final SelectorProvider INSTANCE = new SelectorProvider();

    private SelectorProvider() {
    }

    public static SelectorProvider getInstance() {
        return INSTANCE;
    }

    /** The config of the picker now open (SelectorProviders.getSelectorConfig). */
    public SelectorConfig getConfig() {
        return SelectorProviders.getInstance().getSelectorConfig();
    }
}
