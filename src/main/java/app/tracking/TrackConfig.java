/*
 * Holds the settings for one tracker: batch size, timeout and queue capacity, the body builder,
 * filter and listener used during reporting, and a request queue. Builder starts from the
 * TrackConstants defaults, and its numeric setters replace out-of-range values with those
 * defaults. build copies the current builder state into a new TrackConfig. Handlers that are never
 * set stay null.
 */
package app.tracking;

import app.network.RequestQueue;

/**
 * Track 配置类，管理报告和相关参数
 */
public class TrackConfig {
  public final int batchSize;
  public final int timeoutMillis;
  public final int queueCapacity;
  public final ReportBodyBuilder decorator;
  public final EventFilter interceptor;
  public final ReportListener reportListener;
  public RequestQueue requestQueue;


  /**
   * Numbers are copied, so later builder changes do not reach this config. Handler objects are
   * shared by reference. requestQueue is the only field that can be reassigned after build.
   */
  public TrackConfig(Builder builder) {
      this.batchSize = Builder.getBatchSize(builder);
      this.timeoutMillis = Builder.getTimeoutMillis(builder);
      this.queueCapacity = Builder.getQueueCapacity(builder);
      
      // 初始化处理器
      this.decorator = Builder.getDecorator(builder);
      this.interceptor = Builder.getInterceptor(builder);
      this.reportListener = Builder.getReportListener(builder);
      this.requestQueue = Builder.getRequestQueue(builder);

  }




  // Static builder
  public static final class Builder{
    /**
     * These fields are public, so assigning them directly skips the range checks in the setters.
     */
    public int batchSize = TrackConstants.MAX_BATCH_SIZE;
    public int timeoutMillis = TrackConstants.TIMEOUT_MS;
    public int queueCapacity = TrackConstants.MAX_CACHE_SIZE;
    public ReportBodyBuilder decorator;
    public EventFilter interceptor;
    public ReportListener reportListener;
    public RequestQueue requestQueue;

      /**
       * The static getters feed the constructor; a null builder throws NullPointerException.
       */
      public static int getBatchSize(Builder builder) {
          return builder.batchSize;
      }

      public static int getTimeoutMillis(Builder builder) {
          return builder.timeoutMillis;
      }

      public static int getQueueCapacity(Builder builder) {
          return builder.queueCapacity;
      }

      public static ReportBodyBuilder getDecorator(Builder builder) {
          return builder.decorator;
      }

      public static EventFilter getInterceptor(Builder builder) {
          return builder.interceptor;
      }

      public static ReportListener getReportListener(Builder builder) {
          return builder.reportListener;
      }

      public static RequestQueue getRequestQueue(Builder builder) {
          return builder.requestQueue;
      }

      /**
       * Each call creates a new config, so one builder can produce several configs with different
       * later settings.
       */
      public TrackConfig build(){
          return new TrackConfig(this);
    }


    public Builder setDecorator(ReportBodyBuilder decorator){
        this.decorator = decorator;
        return this;
    }

    public Builder setInterceptor(EventFilter interceptor){
        this.interceptor = interceptor;
        return this;
    }

    public Builder setReportListener(ReportListener reportListener){
        this.reportListener = reportListener;
        return this;
    }


    /**
     * Zero or negative falls back to TIMEOUT_MS: setTimeoutMillis(0) keeps the default, while 5000
     * is kept as given.
     */
    public Builder setTimeoutMillis(int timeoutMillis){
        if (timeoutMillis <= 0) {
            this.timeoutMillis = TrackConstants.TIMEOUT_MS;
            return this;
        }
        this.timeoutMillis = timeoutMillis;
        return this;
    }


    /**
     * Only negative values fall back, so zero is accepted, unlike batch size and timeout: -1 gives
     * MAX_CACHE_SIZE and 0 stays 0.
     */
    public Builder setQueueCapacity(int queueCapacity){
        if (queueCapacity < 0) {
            this.queueCapacity = TrackConstants.MAX_CACHE_SIZE;
            return this;
        }
        this.queueCapacity = queueCapacity;
        return this;
    }


    /**
     * Zero or negative falls back to MAX_BATCH_SIZE: setBatchSize(-3) gives the default, while 20
     * is kept.
     */
    public Builder setBatchSize(int batchSize) {
        if (batchSize <=0){
            this.batchSize = TrackConstants.MAX_BATCH_SIZE;
            return this;
        }
        this.batchSize =batchSize;
        return this;
    }

      /**
       * null is accepted and leaves the built config's requestQueue null until it is reassigned.
       */
      public Builder setRequestQueue(RequestQueue requestQueue) {
          this.requestQueue = requestQueue;
        return this;
      }
  }
}
