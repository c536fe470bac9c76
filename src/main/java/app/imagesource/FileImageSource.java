/*
 * Wraps a File and a suffix as an ImageSource. getSource returns the File and getSuffix the
 * suffix. getBytes suspends the caller while the IO dispatcher loads the whole file into memory.
 */
package app.imagesource;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.io.FilesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Image source backed by a file; its bytes are read on the IO dispatcher.
 */
public final class FileImageSource implements ImageSource {

    @NotNull
    public final File source;

    @NotNull
    public final String suffix;

    public FileImageSource(@NotNull File source, @NotNull String suffix) {
        this.source = source;
        this.suffix = suffix;
    }

    @Override
    @NotNull
    public Object getSource() {
        return this.source;
    }

    /**
     * A missing or unreadable file ends the call with the IOException of the read.
     */
    @Override
    @Nullable
    public Object getBytes(@NotNull Continuation<? super byte[]> continuation) {
        // The whole file goes into one array, so its size must fit in memory; withContext resumes
        // the caller on its own context afterwards.
        return BuildersKt.withContext(Dispatchers.getIO(), (scope, c) -> FilesKt.readBytes(this.source), continuation);
    }

    @Override
    @NotNull
    public String getSuffix() {
        return this.suffix;
    }
}
