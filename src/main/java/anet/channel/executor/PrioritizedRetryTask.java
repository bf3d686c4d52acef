/*
 * Wraps a Runnable with a priority and submit time so a priority queue can order it, then forwards
 * it to one of two pools when run. If a pool rejects it, run raises the priority value and
 * reschedules this same object after a delay. Cancelling sets a flag that stops later runs and
 * cancels the pool's future if one exists.
 */
package anet.channel.executor;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

final class PrioritizedRetryTask implements Comparable, Runnable, Future {
    Runnable task = null;

    int priority = 0;// 优先级 值越小优先级越大 0最大

    long submitTime = System.currentTimeMillis();

    volatile boolean cancelled = false;

    volatile Future<?> future = null;

    public PrioritizedRetryTask(Runnable task, int priority) {
        this.task = task;
        // Negative priorities are clamped to 0.
        this.priority = priority < 0 ? 0 : priority;
        this.submitTime = System.currentTimeMillis();
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            // The future is set only after a successful submit.
            return future.cancel(mayInterruptIfRunning);
        } else {
            return true;
        }
    }

    @Override
    public final int compareTo(Object o) {
        PrioritizedRetryTask r = (PrioritizedRetryTask) o;
        
        if (priority != r.priority) {
            return priority - r.priority;
        }
        
        // With equal priority, a later submitTime sorts first.
        return (int) (r.submitTime - this.submitTime);
    }

    @Override
    public final Object get() {
        throw new RuntimeException("NOT SUPPORT!");
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) {
        throw new RuntimeException("NOT SUPPORT!");
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final boolean isDone() {
        return false;
    }

    @Override
    public final void run() {
        try {
            if (cancelled) {
                return;
            }
            // Priorities 0 through 6 go to the primary pool, and higher ones go to the backup
            // pool.
            if (priority <= 6) {
                future = TaskPools.primaryExecutor().submit(task);
            } else {
                future = TaskPools.backupExecutor().submit(task);
            }
        } catch (RejectedExecutionException e) {
            // 线程池拒绝时降低优先级并延迟重试
            priority++;
            // For example, a rejected task at priority 6 becomes 7 and waits (7+1)*500 = 4000 ms,
            // then goes to the backup pool.
            RetryScheduler.schedule(PrioritizedRetryTask.this, (priority + 1) * 500, TimeUnit.MILLISECONDS);
        }
    }
}
