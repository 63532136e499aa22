/*
 * Holds the product name, brief, order serial number and total price for a payment request, with a
 * notify address that has a fixed default and can be replaced through setNotifyUrl.
 */
package com.tordevan;

public class OrderTradeInfo {
    private String mProductName;
    private String mProductBrief;
    private String mOrderSerialNumber;
    private String mTotalPackage;
    private String mTotalPrice;
    private String mNotifyUrl = "http://shop.example/pay/notify";
    private String mReturnUrl = "";

    public OrderTradeInfo(String productName, String productBrief,String orderNumber,String totalPrice) {
        mProductName = productName;
        mProductBrief = productBrief;
        mOrderSerialNumber = orderNumber;
        mTotalPrice = totalPrice;
    }

    public void setNotifyUrl(String notifyUrl) {
        mNotifyUrl = notifyUrl;
    }
}
