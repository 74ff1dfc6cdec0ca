/*
 * A plain holder for the seven strings a WeChat pay request needs, with no checks or conversion;
 * timeStamp is kept as text rather than as a number.
 */
package com.selrivia.airenzi.model;

/** The fields of a WeChat payment request. */
public class ThirdPartyPayBean {

    private String appId;
    private String partnerId;
    private String prepayId;
    private String packages;
    private String nonceStr;
    private String timeStamp;
    /**
     * The sign is stored as given; nothing in this class computes or checks it.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
