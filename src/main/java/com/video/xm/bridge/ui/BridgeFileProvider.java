/*
 * An empty subclass of BaseFileProvider, adding no behavior of its own.
 */
package com.video.xm.bridge.ui;

import provider.BaseFileProvider;

public final class BridgeFileProvider extends BaseFileProvider {
}
