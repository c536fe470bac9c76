package app.tracking;

import app.tracking3.SolarEvent;

/**
 * An {@link EventHandler} that safely delegates to an {@link EventProcessor}.
 *
 * <p>This acts as a lightweight wrapper that prevents null-pointer crashes when the underlying
 * processor is null.
 */
public class NullSafeEventHandler implements EventHandler {

  /**
   * A null processor turns all three calls into no-ops. The event itself is passed through
   * unchecked.
   */
  public final EventProcessor processor;

  public NullSafeEventHandler(EventProcessor processor) {
    this.processor = processor;
  }

  @Override
  public void trackEvent(SolarEvent event) {
    if (CursorUtils.isNull(processor)) return;
    processor.trackEvent(event);
  }

  @Override
  public void updateEvent(SolarEvent event) {
    if (CursorUtils.isNull(processor)) return;
    processor.updateEvent(event);
  }

    @Override
    public void flushEvent(SolarEvent event) {
        if (CursorUtils.isNull(processor)) return;
        processor.flushEvent(event);
    }


}
