/*
 * Immutable value pairing an upload percentage with a speed text, compared by both fields.
 */
package app.upload;

import app.checks.Checks;

public final class TransferProgress {
    public final int percent;
    public final String speed;

    public TransferProgress(int percent, String speed) {
        Checks.checkNotNullParameter(speed, "speed");
        this.percent = percent;
        this.speed = speed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransferProgress)) {
            return false;
        }
        TransferProgress transferProgress = (TransferProgress) obj;
        return this.percent == transferProgress.percent && Checks.areEqual(this.speed, transferProgress.speed);
    }

    @Override
    public final int hashCode() {
        // Combines as 31 * percent + speed hash, e.g. percent 50 gives 1550 plus the speed's hash.
        return this.speed.hashCode() + (Integer.hashCode(this.percent) * 31);
    }

    @Override
    public final String toString() {
        return "Progress(percent=" + this.percent + ", speed=" + this.speed + ")";
    }
}
