/*
 * Immutable result of an install-attribution lookup. It holds a status code (0 or -1 as
 * ChengZiInstallListener sets it), the channel, the attribution data map and an optional error
 * message, with value equality and hashing over all four fields.
 */
package app.download;

import java.util.Map;

public final class InstallResult {
    public final int code;
    public final String channel;
    public final Map<String, Object> data;
    public final String errorMsg;

    public InstallResult(int code, String channel, Map data, String errorMsg) {
        this.code = code;
        this.channel = channel;
        this.data = data;
        this.errorMsg = errorMsg;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof InstallResult) {
                InstallResult installResult = (InstallResult) obj;
                // channel and data are compared with their own equals; only errorMsg is compared
                // null-safely.
                if (this.code == installResult.code && this.channel.equals(installResult.channel) && this.data.equals(installResult.data) && java.util.Objects.equals(this.errorMsg, installResult.errorMsg)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        // The hash is ((code*31 + channelHash)*31 + dataHash)*31 + errorHash, with 0 for a null
        // errorMsg. For the error result with code -1, channel "" and an empty map, ignoring
        // errorHash, that gives ((-31)*31)*31 = -29791.
        int result = Integer.hashCode(this.code);
        result = result * prime;
        int channelHash = this.channel.hashCode();
        result = (result + channelHash) * prime;
        int dataHash = this.data.hashCode();
        result = (result + dataHash) * prime;
        String str = this.errorMsg;
        if (str == null) {
            result = result + 0;
        } else {
            int errorHash = str.hashCode();
            result = result + errorHash;
        }
        return result;
    }

    @Override
    public final String toString() {
        return "InstallResult(code=" + this.code + ", channel=" + this.channel + ", data=" + this.data + ", errorMsg=" + this.errorMsg + ")";
    }
}
