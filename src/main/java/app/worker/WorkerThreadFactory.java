/*
 * Creates the disk-I/O pool's threads with sequential names; the atomic counter keeps concurrent
 * newThread calls from sharing a number.
 */
package app.worker;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of TaskExecutor's disk-I/O pool arch_disk_io_0, _1, ...
 */
public final class WorkerThreadFactory implements ThreadFactory {
    public final AtomicInteger threadId = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // getAndIncrement gives 0 to the first thread, then 1, 2.
        thread.setName("arch_disk_io_" + threadId.getAndIncrement());
        return thread;
    }
}
