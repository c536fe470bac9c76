/*
 * Runs a Callable and completes a TaskCompletionSource with its result or with an exception.
 */
package app.tasks;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.MlKitException;

import java.util.concurrent.Callable;

public final class CallableTaskRunnable implements Runnable {

    public final Callable callable;
    public final TaskCompletionSource taskCompletionSource;

    public CallableTaskRunnable(Callable callable, TaskCompletionSource taskCompletionSource) {
        this.callable = callable;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final void run() {
        Object result;
        try {
            result = this.callable.call();
        } catch (MlKitException e) {
            this.taskCompletionSource.setException(e);
            return;
        } catch (Exception e) {
            this.taskCompletionSource.setException(new MlKitException("Internal error has occurred when executing ML Kit tasks", 13, e));
            return;
        }
        // setResult sits outside the try, so an exception it throws is not turned into a task
        // failure.
        this.taskCompletionSource.setResult(result);
    }
}
