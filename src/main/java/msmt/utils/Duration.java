package msmt.utils;

/**
 * A length of time in milliseconds, shown as hours:minutes:seconds.
 */
public class Duration {

    private long milliseconds;

    public Duration(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public long getDuration() {
        return milliseconds;
    }

    /** Adds the other duration to this one, in place. */
    public void add(Duration other) {
        milliseconds += other.milliseconds;
    }

    @Override
    public String toString() {
        long seconds = milliseconds / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
