/*
 * Phantom reference that runs a cleanup action for its referent, either when clean is called
 * directly or after the garbage collector enqueues it and ReferenceCleaner calls clean.
 */
package app.tasks;

import com.google.mlkit.common.sdkinternal.Cleaner;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class CleanupPhantomReference extends PhantomReference implements Cleaner.Cleanable {
    public final Runnable cleanupAction;
    public final Set references;

    public CleanupPhantomReference(Object referent, ReferenceQueue queue, Set references, Runnable cleanupAction) {
        super(referent, queue);
        this.references = references;
        this.cleanupAction = cleanupAction;
    }

    @Override
    public final void clean() {
        // The shared set keeps this reference reachable and gates the action: a second clean finds
        // it already removed and does nothing, and clear prevents a later enqueue.
        if (this.references.remove(this)) {
            clear();
            this.cleanupAction.run();
        }
    }
}
