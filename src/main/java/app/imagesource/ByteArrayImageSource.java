/*
 * Wraps an in-memory byte array as an ImageSource with a file suffix; the constructor takes any
 * object but accepts only a byte array, and getBytes hands back the stored array.
 */
package app.imagesource;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ByteArrayImageSource implements ImageSource {

    @NotNull
    public final Object source;

    @NotNull
    public final String suffix;

    @NotNull
    public byte[] bytes;

    public ByteArrayImageSource(@NotNull Object source, @NotNull String suffix) {
        this.source = source;
        this.suffix = suffix;
        // Fields are assigned before this type check, so a non-array source ends in
        // IllegalArgumentException naming its runtime class.
        if (getSource() instanceof byte[]) {
            this.bytes = (byte[]) getSource();
            return;
        }
        throw new IllegalArgumentException("source should be ByteArray but it's " + getSource().getClass().getName());
    }

    @Override
    @NotNull
    public Object getSource() {
        return this.source;
    }

    /**
     * Returning the array itself rather than a suspension marker means the coroutine caller gets
     * the bytes without suspending.
     */
    @Override
    @Nullable
    public Object getBytes(@NotNull Continuation<? super byte[]> continuation) {
        return this.bytes;
    }

    @Override
    @NotNull
    public String getSuffix() {
        return this.suffix;
    }
}
