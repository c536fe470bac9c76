/*
 * In-app purchase event holder: order ID, amount, currency, payment type, product ID, name and
 * count, an integer payment status and a failure reason, plus inherited custom properties. Every
 * field is public and also has a getter and setter. The full constructor assigns all nine fields
 * in parameter order and then the custom properties. No field is checked or derived from another.
 */
package analytics.events;

import org.json.JSONObject;

/**
 * 内购公共参数
 */
public class PurchaseEventModel extends BaseEventModel {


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
     * 商品ID
     */
    public String productId;
    /**
     * 商品名称
     */
    public String productName;
    /**
     * 商品数量
     */
    public int productNum;
    /**
     * 支付状态
     */
    public int payStatus;
    /**
     * 失败原因
     */
    public String failReason;

    /**
     * Numeric fields start at zero: payAmount is 0.0, productNum is 0 and payStatus is 0, so an
     * unset status cannot be told apart from a status whose code is 0.
     */
    public PurchaseEventModel() {
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getPayType() {
        return payType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    /**
     * Stored independently of payStatus; nothing here clears the reason or requires it for any
     * status.
     */
    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * The status is an int code, and this class attaches no meaning to particular values.
     */
    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    /**
     * Lists all nine purchase fields; custom properties are not included.
     */
    @Override
    public String toString() {
        return "SEPurchaseEventModel{" +
                "orderId='" + orderId + '\'' +
                ", payAmount=" + payAmount +
                ", currencyType='" + currencyType + '\'' +
                ", payType='" + payType + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productNum=" + productNum +
                ", payStatus=" + payStatus +
                ", failReason='" + failReason + '\'' +
                '}';
    }

    /**
     * Ten parameters in field order. Swapping adjacent Strings such as productId and productName
     * still compiles, so argument order matters.
     */
    public PurchaseEventModel(String orderId, double payAmount, String currencyType, String payType, String productId, String productName, int productNum, int payStatus, String failReason, JSONObject customProperties) {
        this.orderId = orderId;
        this.payAmount = payAmount;
        this.currencyType = currencyType;
        this.payType = payType;
        this.productId = productId;
        this.productName = productName;
        this.productNum = productNum;
        this.payStatus = payStatus;
        this.failReason = failReason;
        setCustomProperties(customProperties);
    }

}
