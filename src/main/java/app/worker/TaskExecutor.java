/*
 * Provides one lazily created TaskExecutor through double-checked locking on the class and the
 * volatile instance field.
 */
package app.worker;

import app.common.BaseService;

import java.util.concurrent.Executors;

public final class TaskExecutor extends BaseService {
    public static volatile TaskExecutor instance = null;
    public final Object lock;

    /**
     * Mode 1 uses a plain Object as lock; any other mode uses a nested mode-1 TaskExecutor, so
     * construction recurses exactly once.
     */
    public TaskExecutor(int mode) {
        switch (mode) {
            case 1:
                this.lock = new Object();
                Executors.newFixedThreadPool(4, new WorkerThreadFactory());
                break;
            default:
                this.lock = new TaskExecutor(1);
                break;
        }
    }

    public static TaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                TaskExecutor integrityClient = new TaskExecutor(0);
                instance = integrityClient;
            }
        }
        return instance;
    }
}
