/*
 * Contract for an object that owns an ImageSource and reads its full bytes, or thumbnail bytes
 * given a Context and an int, as suspending calls.
 */
package app.imagesource;

import android.content.Context;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImageSourceProvider {

    @NotNull
    public ImageSource getSource();

    @Nullable
    public Object readBytes(@NotNull Continuation<? super byte[]> continuation);

    @Nullable
    public Object readThumbnailBytes(@NotNull Context context, int i, @NotNull Continuation<? super byte[]> continuation);


}
