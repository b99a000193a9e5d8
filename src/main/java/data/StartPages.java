package data;

import json.JsonCodec;
import lazy.AppStorageSpec;

/** The JSON codec the start page list is read with, made on first use. */
public final class StartPages {
    public static final AppStorageSpec<JsonCodec> jsonCodec = new AppStorageSpec<>(JsonCodec::new);

    private StartPages() {
    }
}
