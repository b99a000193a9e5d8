// STAND-IN for the ChengZi attribution SDK (com.chengzi.api), which is not available here. Only the
// members the app calls exist; they are written from the app's calls, not from the real SDK.
package com.chengzi.api.model;

/** The attribution of this install: its channel and the channel's data as JSON text. */
public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    /** JSON object text (for example {"pid": "...", "activity_invite": "..."}), or null. */
    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AppData{channel='" + channel + "', data=" + data + "}";
    }
}
