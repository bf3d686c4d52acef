// Stand-in for the Aliyun network library (anet.channel.executor): the two task pools that
// PrioritizedRetryTask submits to. Daemon threads, so they never hold the process open.
package anet.channel.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskPools {
    private static final ExecutorService PRIMARY = Executors.newFixedThreadPool(4, factory("anet-primary"));
    private static final ExecutorService BACKUP = Executors.newFixedThreadPool(2, factory("anet-backup"));

    public static ExecutorService primaryExecutor() {
        return PRIMARY;
    }

    public static ExecutorService backupExecutor() {
        return BACKUP;
    }

    static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }
}
