/*
 * Order-start event as a TrackEvent. The constructor stamps the order event name from
 * TrackEventType, and public fields with plain accessors hold order id, currency, amount, product
 * code and payment channel.
 */
package analytics.events;

import app.track.TrackEventType;

/**
 * 开始订单事件
 */
public class OrderEvent extends TrackEvent {

    /**
     * 订单id
     */
    public String orderId;

    /**
     * 货币类型
     */
    public String currency;

    /**
     * 金额
     */
    public double amount;

    /**
     * 商品编码
     */
    public String productId;

    /**
     * 支付渠道
     */
    public String paymentChannel;

    /**
     * The type is fixed at construction, so callers only fill the order fields. amount defaults to
     * 0.0 and the strings to null.
     */
    public OrderEvent() {
        super.setEventType(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_ORDER.getTrackEventName());
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getPaymentChannel() {
        return paymentChannel;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Stored as given. There is no check against negative values or any link to the currency
     * field.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPaymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }
}
