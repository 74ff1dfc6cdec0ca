/*
 * The logged-in user's member id and open id. WXEntryActivity stores the WeChat auth code as
 * openId when the server leaves it empty.
 */
package com.selrivia.airenzi.model;

import zuo.biao.library.base.BaseModel;

public class User extends BaseModel {

    private String memberId;
    private String openId;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
