/*
 * ThreadFactory that creates plain threads and names each one from a counter that starts at 0 and
 * rises by one per thread.
 */
package threading;

import java.util.concurrent.ThreadFactory;

/**
 * Names the loader's worker threads flutter-worker-0, flutter-worker-1 and so on.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public int count;

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("flutter-worker-" + count++);
        return thread;
    }
}
