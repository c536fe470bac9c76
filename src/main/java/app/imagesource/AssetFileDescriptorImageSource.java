/*
 * Wraps an AssetFileDescriptor and a suffix as an ImageSource. getSource hands back the descriptor
 * itself and getSuffix returns the given suffix. getBytes suspends the caller while the IO
 * dispatcher reads the descriptor's bytes into one array.
 */
package app.imagesource;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Image source backed by an asset's file descriptor; its bytes (the descriptor's range only) are
 * read on the IO dispatcher.
 */
public final class AssetFileDescriptorImageSource implements ImageSource {

    @NotNull
    public final AssetFileDescriptor source;

    @NotNull
    public final String suffix;

    public AssetFileDescriptorImageSource(@NotNull AssetFileDescriptor source, @NotNull String suffix) {
        this.source = source;
        this.suffix = suffix;
    }

    @Override
    @NotNull
    public Object getSource() {
        return this.source;
    }

    /**
     * Reading closes the descriptor. A read error ends the call with UncheckedIOException.
     */
    @Override
    @Nullable
    public Object getBytes(@NotNull Continuation<? super byte[]> continuation) {
        // withContext suspends the calling coroutine and resumes it with the array, or with the
        // thrown exception, once the IO work finishes.
        return BuildersKt.withContext(Dispatchers.getIO(), (scope, c) -> {
            // try-with-resources closes the stream on both the success path and the error path.
            try (InputStream in = this.source.createInputStream()) {
                return ByteStreamsKt.readBytes(in);
            } catch (IOException e) {
                // IOException is checked and the lambda cannot declare it, so it is wrapped;
                // callers read getCause for the original failure.
                throw new UncheckedIOException(e);
            }
        }, continuation);
    }

    @Override
    @NotNull
    public String getSuffix() {
        return this.suffix;
    }
}
