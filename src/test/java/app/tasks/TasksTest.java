/*
 * Tests the task helpers: SerialExecutor queues tasks onto another executor so they run one at a
 * time in submission order, CallableTaskRunnable settles a TaskCompletionSource from a callable,
 * MainThreadExecutor posts work to the main looper, and ReferenceCleaner runs each
 * CleanupPhantomReference's cleanup. Robolectric lets the main looper be idled by hand.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.MlKitException;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

  @Test
  public void serialExecutorRunsOneTaskAtATimeInOrder() throws Exception {
    SerialExecutor serial = new SerialExecutor();
    // Three pool threads would let the tasks overlap unless SerialExecutor holds each back until
    // the one before it finishes; most records the highest value running reached and must end at
    // 1.
    ExecutorService pool = Executors.newFixedThreadPool(3);
    List<String> ran = new CopyOnWriteArrayList<>();
    AtomicInteger running = new AtomicInteger();
    AtomicInteger most = new AtomicInteger();
    // release keeps the first task blocked, so the test thread can call checkOnThread while a task
    // is in flight; done fires when the last task ends.
    CountDownLatch release = new CountDownLatch(1);
    CountDownLatch done = new CountDownLatch(1);
    for (String name : List.of("first", "second", "third")) {
      serial.execute(pool, () -> {
        most.accumulateAndGet(running.incrementAndGet(), Math::max);
        serial.checkOnThread(); // passes on the thread that runs the task
        try {
          release.await();
        } catch (InterruptedException e) {
          // Restores the interrupt flag that await cleared.
          Thread.currentThread().interrupt();
        }
        ran.add(name);
        running.decrementAndGet();
        if (name.equals("third")) {
          done.countDown();
        }
      });
    }
    // The test thread is not running a task, so the check throws.
    assertThrows(IllegalStateException.class, serial::checkOnThread);
    release.countDown();
    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals(List.of("first", "second", "third"), ran);
    assertEquals(1, most.get());
    pool.shutdown();
    assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS)); // the last task has handed on

    // a task its executor rejects is skipped, and the queue goes on
    serial.execute(task -> {
      throw new RejectedExecutionException();
    }, () -> ran.add("rejected"));
    // Runnable::run runs the task on the calling thread, so "after" is in the list before execute
    // returns and no waiting is needed.
    serial.execute(Runnable::run, () -> ran.add("after"));
    assertEquals(List.of("first", "second", "third", "after"), ran);
  }

  @Test
  public void callableSettlesItsTask() {
    TaskCompletionSource<Object> ok = new TaskCompletionSource<>();
    new CallableTaskRunnable(() -> "result", ok).run();
    assertEquals("result", ok.getTask().getResult());

    TaskCompletionSource<Object> failed = new TaskCompletionSource<>();
    IOException cause = new IOException("disk");
    new CallableTaskRunnable(() -> {
      throw cause;
    }, failed).run();
    // Any other exception is wrapped in an MlKitException with code INTERNAL, and the original is
    // kept as the cause.
    MlKitException wrapped = (MlKitException) failed.getTask().getException();
    assertEquals(MlKitException.INTERNAL, wrapped.getErrorCode());
    assertSame(cause, wrapped.getCause());

    TaskCompletionSource<Object> own = new TaskCompletionSource<>();
    MlKitException mlKit = new MlKitException("unavailable", MlKitException.UNAVAILABLE);
    new CallableTaskRunnable(() -> {
      throw mlKit;
    }, own).run();
    // An MlKitException is passed on as the same object, not wrapped again.
    assertSame(mlKit, own.getTask().getException());
  }

  @Test
  public void mainThreadExecutorRunsOnTheMainLooper() throws Exception {
    AtomicReference<Looper> ranOn = new AtomicReference<>();
    Thread other = new Thread(() -> MainThreadExecutor.INSTANCE.execute(() -> ranOn.set(Looper.myLooper())));
    other.start();
    other.join();
    // Robolectric runs posted work only when the looper is idled; join has already made sure the
    // post happened.
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(Looper.getMainLooper(), ranOn.get());
  }

  @Test
  public void cleanerRunsEachCleanupOnce() {
    Set<Object> references = ConcurrentHashMap.newKeySet();
    ReferenceQueue<Object> queue = new ReferenceQueue<>();
    AtomicInteger cleaned = new AtomicInteger();
    CleanupPhantomReference reference = new CleanupPhantomReference(new Object(), queue, references, cleaned::incrementAndGet);
    references.add(reference);

    reference.enqueue(); // what the collector does once the object is gone
    new ReferenceCleaner(queue, references).run(); // returns once no reference is left
    // Calling clean again after the cleaner has run it must not run the cleanup a second time, so
    // the count stays 1.
    reference.clean();

    assertEquals(1, cleaned.get());
  }
}
