/*
 * Wraps a URL string and a suffix as an ImageSource. getSource returns the string unchanged.
 * getBytes parses the string and downloads the whole response body on the IO dispatcher,
 * suspending the caller until it is done.
 */
package app.imagesource;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.coroutines.Continuation;
import kotlin.io.TextStreamsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Image source given as a URL string (a network image); its bytes are fetched on the IO
 * dispatcher.
 */
public final class StringImageSource implements ImageSource {

    @NotNull
    public final String source;

    @NotNull
    public final String suffix;

    public StringImageSource(@NotNull String source, @NotNull String suffix) {
        this.source = source;
        this.suffix = suffix;
    }

    @Override
    @NotNull
    public Object getSource() {
        return this.source;
    }

    /**
     * A string that is no URL ends the call with IllegalArgumentException, a failed fetch with
     * the IOException of the read.
     */
    @Override
    @Nullable
    public Object getBytes(@NotNull Continuation<? super byte[]> continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), (scope, c) -> {
            URL url;
            try {
                // Parsing happens inside the IO block, so a bad string shows up only when getBytes
                // is awaited, not when the source is built.
                url = new URL(this.source);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("not a URL: " + this.source, e);
            }
            // readBytes opens the URL with the platform's default connection settings and reads
            // the full body into memory.
            return TextStreamsKt.readBytes(url);
        }, continuation);
    }

    @Override
    @NotNull
    public String getSuffix() {
        return this.suffix;
    }
}
