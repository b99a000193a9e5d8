/*
 * Immutable pair of a channel name and a key/value data map, with equality and hashing over both
 * fields. OpConfigLoader builds it from saved preferences.
 */
package app.download;

import java.util.Map;

public final class OpConfig {
    public final String channel;
    /**
     * Stored as Object although the constructor takes a Map; equals and hashCode use the map's own
     * methods.
     */
    public final Object data;

    public OpConfig(String channel, Map data) {
        this.channel = channel;
        this.data = data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OpConfig) {
                OpConfig opConfig = (OpConfig) obj;
                if (this.channel.equals(opConfig.channel) && this.data.equals(opConfig.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is channelHash*31 + dataHash. The default config, with "" and an empty map,
        // hashes to 0.
        int result = this.channel.hashCode();
        result *= 31;
        int dataHash = this.data.hashCode();
        result += dataHash;
        return result;
    }

    @Override
    public final String toString() {
        return "OpConfig(channel=" + this.channel + ", data=" + this.data + ")";
    }
}
