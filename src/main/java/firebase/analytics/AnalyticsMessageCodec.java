package firebase.analytics;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnalyticsMessageCodec extends StandardMessageCodec {
  @Override
  public @Nullable Object readValueOfType(byte type, @NotNull ByteBuffer buffer) {
    switch (type) {
      // Tag 129 marks AnalyticsEnum. writeValue emits the same tag, so both sides must change
      // together.
      case (byte) 129:
        Object enumAsList = readValue(buffer);
        List<Object> asList = null;
        if (enumAsList instanceof List) asList = (List<Object>) enumAsList;
        // The payload must decode to a List; anything else yields null instead of an error.
        return asList == null ? null : AnalyticsEnum.decoder.fromList(asList);
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  public void writeValue(@NotNull ByteArrayOutputStream stream, @Nullable Object value) {
    if (value instanceof AnalyticsEnum) {
      stream.write(129);
      // The enum's value goes through writeValue again, as the one-element list that tag 129
      // reads back, so it is encoded by the standard codec after the tag.
      writeValue(stream, Collections.singletonList(((AnalyticsEnum) value).getValue()));
    } else {
      super.writeValue(stream, value);
    }
  }
}
