/*
 * Describes an image as a source object, a file suffix and a suspending byte read, and builds the
 * matching implementation from a loosely typed parameter map. The factory reads the integer schema
 * entry and picks a string, asset-descriptor, file or byte-array source, passing the suffix along.
 * The asset path uses a caller-supplied function to turn the source string into an
 * AssetFileDescriptor.
 */
package app.imagesource;

import android.content.res.AssetFileDescriptor;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.Map;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImageSource {

    public ImageSource.ImageSourceFactory FACTORY = ImageSource.ImageSourceFactory.INSTANCE;

    @NotNull
    Object getSource();

    /**
     * This is the compiled form of a suspending read: an implementation either returns the bytes
     * or a suspension marker and resumes the continuation later.
     */
    @Nullable
    Object getBytes(@NotNull Continuation<? super byte[]> continuation);

    @NotNull
    String getSuffix();

    public static final class ImageSourceFactory {
        public static final ImageSource.ImageSourceFactory INSTANCE = new ImageSource.ImageSourceFactory();

        @NotNull
        public final ImageSource create(@NotNull Map<String, ?> params, @NotNull Function1<? super String, ? extends AssetFileDescriptor> assetFileDescriptor) {
            String path;
            byte[] bytes;
            // A suffix entry that is present but not a String throws ClassCastException here; a
            // missing one falls back to .jpeg.
            String suffix = (String) params.get("suffix");
            if (suffix == null) {
                suffix = ".jpeg";
            }
            Object schema = params.get("schema");
            // A missing or non-Integer schema counts as 0. Schema 0 and unlisted values give a
            // string source, 1 an asset descriptor, 2 a file and 3 a byte array; for example
            // schema 2 with source "a.png" returns FileImageSource(new File("a.png"), suffix).
            Integer schemaInt = schema instanceof Integer ? (Integer) schema : null;
            int schemaValue = schemaInt != null ? schemaInt.intValue() : 0;
            if (schemaValue == 0) {
                Object source = params.get("source");
                String sourceString = source instanceof String ? (String) source : null;
                if (sourceString == null) {
                    sourceString = "";
                }
                return new StringImageSource(sourceString, suffix);
            } else if (schemaValue != 1) {
                if (schemaValue != 2) {
                    if (schemaValue != 3) {
                        Object source = params.get("source");
                        String sourceString = source instanceof String ? (String) source : null;
                        if (sourceString == null) {
                            sourceString = "";
                        }
                        return new StringImageSource(sourceString, suffix);
                    }
                    // A non-array source becomes an empty array, so ByteArrayImageSource never
                    // gets a wrong type from this branch.
                    Object source = params.get("source");
                    if (source instanceof byte[]) {
                        bytes = (byte[]) source;
                    } else {
                        bytes = null;
                    }
                    if (bytes == null) {
                        bytes = new byte[0];
                    }
                    return new ByteArrayImageSource(bytes, suffix);
                }
                Object source = params.get("source");
                if (source instanceof String) {
                    path = (String) source;
                } else {
                    path = null;
                }
                if (path == null) {
                    path = "";
                }
                return new FileImageSource(new File(path), suffix);
            } else {
                Object source = params.get("source");
                String sourceString = source instanceof String ? (String) source : null;
                if (sourceString == null) {
                    sourceString = "";
                }
                // The descriptor function runs only on this branch, once per call, and gets an
                // empty string when the source entry is missing or not a String.
                return new AssetFileDescriptorImageSource(assetFileDescriptor.invoke(sourceString), suffix);
            }
        }
    }
}
