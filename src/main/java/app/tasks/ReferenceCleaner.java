/*
 * Loop that waits on a reference queue and cleans each enqueued CleanupPhantomReference until the
 * shared set of live references is empty.
 */
package app.tasks;

import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class ReferenceCleaner implements Runnable {

    public final ReferenceQueue queue;
    public final Set references;

    public ReferenceCleaner(ReferenceQueue queue, Set references) {
        this.queue = queue;
        this.references = references;
    }

    @Override
    public final void run() {
        // Interrupts are swallowed and the wait repeats; any object on the queue that is not a
        // CleanupPhantomReference fails the cast.
        while (!this.references.isEmpty()) {
            try {
                ((CleanupPhantomReference) this.queue.remove()).clean();
            } catch (InterruptedException e) {
            }
        }
    }
}
