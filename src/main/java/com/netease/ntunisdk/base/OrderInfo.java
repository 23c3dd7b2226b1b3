/*
 * Mutable bean for one purchase: the game hands it to a channel through ntCheckOrder, and it comes
 * back through checkOrderDone to the order listener carrying its status and error reason.
 */
package com.netease.ntunisdk.base;

/** One order of the game: what is bought, for whom, and how the channel answered. */
public class OrderInfo {
    /**
     * Status codes kept in orderStatus; a new order starts at UNKNOWN.
     */
    public static final int ORDER_STATUS_UNKNOWN = 0;
    public static final int ORDER_STATUS_CHECKING = 1;
    public static final int ORDER_STATUS_CHECK_OK = 2;
    public static final int ORDER_STATUS_CHECK_ERR = 3;
    public static final int ORDER_STATUS_CANCELED = 4;

    private String productId;
    private String productName;
    private float productPrice;
    /**
     * Defaults to one item when the game sets no count.
     */
    private int count = 1;
    private String orderId;
    private String sdkOrderId;
    private String orderDesc;
    private String orderCurrency;
    private int orderStatus = ORDER_STATUS_UNKNOWN;
    private String orderErrReason;
    /**
     * Picks the listener in SdkBase.checkOrderDone: a web payment goes to the code-scanner
     * listener when one is registered, and otherwise to the normal order listener.
     */
    private boolean isWebPayment;
    private String qrCodeParams;
    private String uid;
    private String aid;
    private String serverId;
    private String userName;
    private String jfExtInfo;

    /**
     * Only the product id is needed up front; every other field is set through its setter.
     */
    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public float getProductPrice() { return productPrice; }
    public void setProductPrice(float productPrice) { this.productPrice = productPrice; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getSdkOrderId() { return sdkOrderId; }
    public void setSdkOrderId(String sdkOrderId) { this.sdkOrderId = sdkOrderId; }
    public String getOrderDesc() { return orderDesc; }
    public void setOrderDesc(String orderDesc) { this.orderDesc = orderDesc; }
    public String getOrderCurrency() { return orderCurrency; }
    public void setOrderCurrency(String orderCurrency) { this.orderCurrency = orderCurrency; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderErrReason() { return orderErrReason; }
    public void setOrderErrReason(String orderErrReason) { this.orderErrReason = orderErrReason; }
    public boolean isWebPayment() { return isWebPayment; }
    /**
     * The setter is named setIsWebPayment, while the getter is isWebPayment.
     */
    public void setIsWebPayment(boolean isWebPayment) { this.isWebPayment = isWebPayment; }
    public String getQrCodeParams() { return qrCodeParams; }
    public void setQrCodeParams(String qrCodeParams) { this.qrCodeParams = qrCodeParams; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getJfExtInfo() { return jfExtInfo; }
    public void setJfExtInfo(String jfExtInfo) { this.jfExtInfo = jfExtInfo; }

    @Override
    public String toString() {
        // Shows only the ids, count, status and error reason; price, names, user fields and extra
        // info are left out.
        return "OrderInfo{productId=" + productId + ", orderId=" + orderId + ", sdkOrderId=" + sdkOrderId
                + ", count=" + count + ", status=" + orderStatus + ", err=" + orderErrReason + "}";
    }
}
