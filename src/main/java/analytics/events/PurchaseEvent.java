/*
 * Payment event as a TrackEvent. The constructor stamps the purchase event name from
 * TrackEventType, and public fields with accessors carry order, user, currency, product, quantity,
 * price, payment channel and attempt count. No total is derived: price and quantity are kept as
 * separate raw values.
 */
package analytics.events;

import app.track.TrackEventType;

/**
 * 支付事件
 */
public class PurchaseEvent extends TrackEvent {

    /**
     * 订单id
     */
    public String orderId;
    /**
     * User identifier attached to the payment alongside orderId. It stays null unless setUserId is
     * called.
     */
    public String userId;

    /**
     * 货币类型
     */
    public String  currency;

    /**
     * 产品id
     */
    public String productId;

    /**
     * 产品名称
     */
    public String productName;

    /**
     * 产品数量
     */
    public int quantity;

    /**
     * 产品金额
     */
    public double price;

    /**
     * 支付渠道
     */
    public String paymentChannel;

    /**
     * 尝试次数
     */
    public int attempts;

    /**
     * The event type is fixed here. Numeric fields start at 0 and strings at null until set.
     */
    public PurchaseEvent() {
        super.setEventType(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE.getTrackEventName());
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCurrency() {
        return currency;
    }

    public double getPrice() {
        return price;
    }

    public int getAttempts() {
        return attempts;
    }

    public String getProductId() {
        return productId;
    }

    public String getPaymentChannel() {
        return paymentChannel;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Price is stored as passed, with no rounding and no multiplication by quantity. For example,
     * quantity 3 and price 6.0 remain 3 and 6.0.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * A plain counter with no bounds. Zero is the default when it is never set.
     */
    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPaymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
