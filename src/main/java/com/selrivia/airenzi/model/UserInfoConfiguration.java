/*
 * Holds one offer's id, title, prices and pay flag, plus the remaining countdown time and the
 * timer state that go with it.
 */
package com.selrivia.airenzi.model;

import in.xiandan.countdowntimer.TimerState;

/** One membership offer and the state of its countdown. */
public class UserInfoConfiguration {

    /**
     * Boxed Integers, so a missing value stays null rather than 0.
     */
    private Integer id;
    private String title;
    private Integer price;
    private Integer discountPrice;
    private Integer canPay;
    /**
     * remainingTime starts at 0 and state starts as null until they are set.
     */
    private long remainingTime;
    private TimerState state;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Integer discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setCanPay(Integer canPay) {
        this.canPay = canPay;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public TimerState getState() {
        return state;
    }

    public void setState(TimerState state) {
        this.state = state;
    }
}
