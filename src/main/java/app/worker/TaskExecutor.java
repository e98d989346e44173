package app.worker;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor extends androidx.arch.core.executor.TaskExecutor {
    public static volatile TaskExecutor instance = null;
    public final Object lock;
    public final int mode;
    public ExecutorService diskIO = null;
    public volatile Handler mainHandler = null;

    /**
     * Mode 1 creates a plain lock object and a four-thread pool. Any other mode builds a mode-1
     * instance and uses it as the lock.
     */
    public TaskExecutor(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.lock = new Object();
                this.diskIO = Executors.newFixedThreadPool(4, new WorkerThreadFactory());
                break;
            default:
                this.lock = new TaskExecutor(1);
                break;
        }
    }

    /**
     * Double-checked locking. The volatile field makes the instance built inside the lock visible
     * to threads taking the fast path.
     */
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

    /**
     * Mode 1 runs the task on its pool; mode 0 hands it to its mode-1 instance.
     */
    @Override
    public void executeOnDiskIO(Runnable runnable) {
        if (mode == 1) {
            diskIO.execute(runnable);
        } else {
            ((TaskExecutor) lock).executeOnDiskIO(runnable);
        }
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        if (mode != 1) {
            ((TaskExecutor) lock).postToMainThread(runnable);
            return;
        }
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        if (mode != 1) {
            return ((TaskExecutor) lock).isMainThread();
        }
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
