package msmt.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories whose threads are named by a prefix and a count.
 */
public final class NamedThreadFactory {

    private NamedThreadFactory() {
    }

    /** The threads are daemons, so an idle pool keeps no JVM alive. */
    public static ThreadFactory newThreadFactory(final String prefix) {
        final AtomicInteger count = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
