package firebase.analytics;

import java.util.List;

/**
 * Pigeon type of the analytics plugin's messages: one value, carried as a one-element list.
 */
public final class AnalyticsEnum {
  public static final Decoder decoder = new Decoder();

  private final Object value;

  public AnalyticsEnum(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  public static final class Decoder {
    public AnalyticsEnum fromList(List<Object> list) {
      return new AnalyticsEnum(list.get(0));
    }
  }
}
