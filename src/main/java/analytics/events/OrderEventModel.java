/*
 * Order-payment event holder: order ID, amount, currency, payment type and result status, plus
 * inherited custom properties. Values are stored exactly as passed, with no validation or
 * conversion, whether they come through the setters or the full constructor.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 下单支付公共类型
 */
public class OrderEventModel extends BaseEventModel {

    /**
     * 订单ID
     */
    public String orderId;
    /**
     * 支付的金额
     */
    public double payAmount;
    /**
     * 支付的货币类型
     */
    public String currencyType;
    /**
     * 支付类型
     */
    public String payType;
    /**
     * 支付结果
     */
    public String status;

    /**
     * Leaves payAmount at 0.0 until set, which reads the same as a real zero amount.
     */
    public OrderEventModel() {
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getPayType() {
        return payType;
    }

    public String getStatus() {
        return status;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The amount is a double; its unit follows whatever currencyType the caller sets.
     */
    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Prints the five order fields; custom properties are not part of this text.
     */
    @Override
    public String toString() {
        return "SEOrderEventModel{" +
                "orderId='" + orderId + '\'' +
                ", payAmount=" + payAmount +
                ", currencyType='" + currencyType + '\'' +
                ", payType='" + payType + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * customProperties is routed through the inherited setter.
     */
    public OrderEventModel(String orderId, double payAmount, String currencyType, String payType, String status,
                           JSONObject customProperties) {
        this.orderId = orderId;
        this.payAmount = payAmount;
        this.currencyType = currencyType;
        this.payType = payType;
        this.status = status;
        setCustomProperties(customProperties);
    }

}
