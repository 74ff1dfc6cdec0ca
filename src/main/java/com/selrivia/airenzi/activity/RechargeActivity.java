/*
 * Shows a top-up page that lists recharge options fetched from the server, lets the user pick one
 * and pay through the WeChat or Alipay SDK, then asks the server to confirm the payment. A 36-hour
 * offer countdown is kept in SPUtils preferences under SP_TIME_CUR_DURATION and SP_TIME_CUR_MS, so
 * it keeps running across visits. onCreate seeds those keys before loadRechargeConfigs builds the
 * adapter and starts a one-second timer that ages every row. btn_pay routes by payType to order
 * creation, then SDK payment, then a server check whose result is shown in a MessageDialog. The
 * WeChat path carries its prepay id between steps in the PREPAY_ID preference.
 */
package com.selrivia.airenzi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.model.ThirdPartyPayBean;
import com.selrivia.airenzi.model.UserInfoConfiguration;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import callback.HttpCallback;
import callback.PageActiveListener;

import countdown.CountDownListener;
import countdown.CountDownTimer;

import dialog.ContactDialog;

import util.JsonParser;
import util.LogUtil;

import in.xiandan.countdowntimer.TimerState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pay.PayResult;
import pay.PaySuccessEvent;

import wechat.PayCallback;
import wechat.PayManager;

import common.HttpClient;
import common.ResponseCode;
import common.ToastUtil;

import widget.MessageDialog;

import org.greenrobot.eventbus.EventBus;

import store.UserManager;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.ui.WebViewActivity;

/**
 * The activity is its own click, page-activity and contact-dialog listener. The adapter and
 * countDownTimer stay null until the recharge list loads with at least one record.
 */
public class RechargeActivity extends BaseActivity implements PageActiveListener, View.OnClickListener, ContactDialog.OnContactListener {
    public String title;
    public RecyclerView recyclerView;
    public RechargeAdapter adapter;
    public CountDownTimer countDownTimer;
    public Button payButton;
    public NestedScrollView scrollView;
    public TextView serviceTextView, moreTextView;
    public ImageView wechatSelectView, alipaySelectView;
    /**
     * 0 selects WeChat and 1 selects Alipay. bindViews switches it to 1 for logged-in users, and
     * the two payment rows toggle it.
     */
    public int payType = 0;
    /**
     * Offer length in ms: 36 × 3600 × 1000 = 129,600,000, which fits in an int. onCreate sets it to
     * the stored offer's remaining time, and convert overwrites it with the remaining time of each
     * bound item in START state.
     */
    public long remainingDuration = 36 * 60 * 60 * 1000;

    /**
     * Stores the title under INTENT_TITLE, which onCreate reads back.
     */
    public static Intent createIntent(Context context, String title) {
        return new Intent(context, RechargeActivity.class)
                .putExtra("INTENT_TITLE", title);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the countdown keys are written before loadRechargeConfigs runs,
        // because its callback reads both keys with no defaults. Example: a stored duration of
        // 129,600,000 with a start mark 36,000,000 ms ago leaves 93,600,000 ms (26 hours).
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recharge_activity, this);

        title = (intent = getIntent()).getStringExtra("INTENT_TITLE");
        // Seeds the 36-hour offer length (129,600,000 ms) only when no value is stored or the
        // stored offer has run out, so a countdown already running survives leaving and reopening
        // the page.
        remainingDuration = SPUtils.getInstance().getLong("SP_TIME_CUR_DURATION", 36 * 60 * 60 * 1000L) - (System.currentTimeMillis() - SPUtils.getInstance().getLong("SP_TIME_CUR_MS", System.currentTimeMillis()));
        if (!SPUtils.getInstance().contains("SP_TIME_CUR_DURATION") || remainingDuration - 1000 <= 0) {
            SPUtils.getInstance().put("SP_TIME_CUR_DURATION", 36 * 60 * 60 * 1000L);
        }
        // The start mark is written on the first visit and again when the offer has run out, so
        // elapsed time counts from the start of the running offer.
        if (!SPUtils.getInstance().contains("SP_TIME_CUR_MS") || remainingDuration - 1000 <= 0) {
            SPUtils.getInstance().put("SP_TIME_CUR_MS", System.currentTimeMillis());
        }

        initUi();
        loadRechargeConfigs();
        setupExtras();
    }


    /**
     * Shows the title first, then binds views. loadRechargeConfigs needs recyclerView, which is
     * assigned in bindViews.
     */
    public void initUi() {
        showIntentTitle();
        bindViews();
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.rv_recharge);
        payButton = findViewById(R.id.btn_pay);
        scrollView = findViewById(R.id.nested_scroll_view);
        serviceTextView = findViewById(R.id.tv_four);
        payButton.setOnClickListener(this);
        moreTextView = findViewById(R.id.tv_more);
        wechatSelectView = findViewById(R.id.iv_select_wechat);
        alipaySelectView = findViewById(R.id.iv_select_alipay);
        RelativeLayout rlytWechat = findViewById(R.id.rlyt_wechat);
        RelativeLayout rlytAlipay = findViewById(R.id.rlyt_alipay);

        // A logged-in user gets no WeChat row: payType becomes Alipay and the selection icons are
        // flipped to match.
        if (UserManager.getInstance().isLogin()) {
            rlytWechat.setVisibility(View.GONE);
            payType = 1;
            wechatSelectView.setImageResource(R.drawable.ic_pay_balance_unselected);
            alipaySelectView.setImageResource(R.drawable.ic_pay_balance_selected);
        }
        rlytWechat.setOnClickListener(this);
        rlytAlipay.setOnClickListener(this);

        findViewById(R.id.tv_four).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        findViewById(R.id.tv_question_right).setOnClickListener(this);
        String text = serviceTextView.getText().toString();
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
        // Colors characters 16 and 17 of the tv_four text. The span's end index 18 must not exceed
        // the text length, or setSpan throws.
        sb.setSpan(colorSpan, 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceTextView.setText(sb);
        moreTextView.setTextColor(Color.BLUE);
    }

    /**
     * Shows a progress dialog, requests the option list, and builds one UserInfoConfiguration per
     * record. Each row starts in START state with the offer's current remaining time. When at
     * least one row exists, it also installs the adapter and starts the shared countdown.
     */
    public void loadRechargeConfigs() {
        showProgressDialog(R.string.loading);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Resets the scroll position so the list is seen from its top while it loads.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        HttpClient.getRechargeConfigs(0, new HttpCallback() {
            @Override
            public void onHttpResponse(int code, String text, Exception e) {
                // Dismissed before any parsing, so a malformed reply cannot leave the spinner
                // showing.
                dismissProgressDialog();
                try {
                    JSONObject data = JsonParser.parseObject(text);
                    if (data != null) {
                        // Success needs a non-null status equal to ResponseCode.SUCCESS and a
                        // success flag that is true. If status is not an Integer, the cast throws
                        // and the catch below absorbs it.
                        if (data.get("status") != null && ((Integer) data.get("status")).equals(ResponseCode.SUCCESS) && data.get("success") != null && (Boolean) data.get("success")) {
                            JSONArray records = data.getJSONArray("data");
                            List<UserInfoConfiguration> list = new ArrayList<>();

                            for (int i = 0; i < records.size(); i++) {
                                JSONObject jsonObject = (JSONObject) records.get(i);
                                UserInfoConfiguration userInfoConfiguration = new UserInfoConfiguration();
                                //判断返回的数据类型是否是 BigDecimal
                                if (jsonObject.get("canPay") instanceof BigDecimal) {
                                    // A decimal such as 12.50 is cut to its digits before the
                                    // point, so 12 is stored.
                                    userInfoConfiguration.setCanPay(convertToInteger((BigDecimal) jsonObject.get("canPay")));
                                } else {
                                    userInfoConfiguration.setCanPay((Integer) jsonObject.get("canPay"));
                                }
                                if (jsonObject.get("price") instanceof BigDecimal) {
                                    userInfoConfiguration.setPrice(convertToInteger((BigDecimal) jsonObject.get("price")));
                                } else {
                                    userInfoConfiguration.setPrice((Integer) jsonObject.get("price"));
                                }
                                if (jsonObject.get("discountPrice") instanceof BigDecimal) {
                                    userInfoConfiguration.setDiscountPrice(convertToInteger((BigDecimal) jsonObject.get("discountPrice")));
                                } else {
                                    userInfoConfiguration.setDiscountPrice((Integer) jsonObject.get("discountPrice"));
                                }
                                if (jsonObject.get("id") instanceof BigDecimal) {
                                    userInfoConfiguration.setId(convertToInteger((BigDecimal) jsonObject.get("id")));
                                } else {
                                    userInfoConfiguration.setId((Integer) jsonObject.get("id"));
                                }
                                userInfoConfiguration.setTitle((String) jsonObject.get("title"));
                                // Each row gets the same remaining time, computed as stored
                                // duration minus the time since the start mark, which onCreate
                                // wrote.
                                long amount = SPUtils.getInstance().getLong("SP_TIME_CUR_DURATION") - (System.currentTimeMillis() - SPUtils.getInstance().getLong("SP_TIME_CUR_MS"));
                                userInfoConfiguration.setRemainingTime(amount);
                                userInfoConfiguration.setState(TimerState.START);
                                list.add(userInfoConfiguration);
                            }

                            // With an empty list, no adapter or timer is created. The pay handlers
                            // then do nothing because adapter stays null.
                            if (list.size() > 0) {
                                adapter = new RechargeAdapter(R.layout.item_recharge, list);
                                // The constructor passes no data to the base class, so the rows
                                // reach the adapter only through setNewData.
                                adapter.setNewData(list);
                                recyclerView.setAdapter(adapter);
                                adapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        // Selection goes through the activity's adapter field,
                                        // which repaints the highlight and decides which item a
                                        // payment uses.
                                        RechargeActivity.this.adapter.setSelectedPosition(position);
                                    }
                                });

                                // The timer runs for the offer time left right now, ticking once
                                // per second.
                                long amount = SPUtils.getInstance().getLong("SP_TIME_CUR_DURATION") - (System.currentTimeMillis() - SPUtils.getInstance().getLong("SP_TIME_CUR_MS"));
                                countDownTimer = new CountDownTimer(amount, 1000);
                                countDownTimer.setCountDownListener(new CountDownListener() {
                                    @Override
                                    public void onCancel() {
                                        LogUtil.info("CountDownTimerSupport", "onCancel");
                                    }

                                    // On each tick, every START row loses 1000 ms, floored at 0.
                                    // Example: 800 becomes -200, then 0. A row that reaches 0
                                    // restarts the offer: it writes a fresh 36-hour duration and
                                    // start mark, and sets the row back to 129,600,000.
                                    @Override
                                    public void onTick(long remaining) {
                                        LogUtil.info("CountDownTimerSupport", "onTick : " + remaining + "ms");
                                        List<UserInfoConfiguration> config = adapter.getData();
                                        for (UserInfoConfiguration userInfoConfiguration : config) {
                                            if (userInfoConfiguration.getState() == TimerState.START) {
                                                long remainingTime = userInfoConfiguration.getRemainingTime() - 1000;
                                                remainingTime = Math.max(0, remainingTime);
                                                userInfoConfiguration.setRemainingTime(remainingTime);
                                                userInfoConfiguration.setState(TimerState.START);
                                                if (remainingTime <= 0) {
                                                    SPUtils.getInstance().put("SP_TIME_CUR_DURATION", 36 * 60 * 60 * 1000L);
                                                    SPUtils.getInstance().put("SP_TIME_CUR_MS", System.currentTimeMillis());
                                                    userInfoConfiguration.setRemainingTime(36 * 60 * 60 * 1000);
                                                }

                                            }
                                        }
                                        // Rebinding every row makes convert and onBindViewHolder
                                        // redraw the time labels and highlight once per tick.
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFinish() {
                                        LogUtil.info("CountDownTimerSupport", "onFinish");
                                    }
                                });
                                countDownTimer.start();

                            }
                        } else if (data.get("msg") != null) {
                            ToastUtil.show((String) data.get("msg"));
                        }
                    }
                } catch (Exception e2) {
                    // Parse failures, cast failures and missing fields all end here with only a
                    // stack trace. The page then stays without a list.
                    e2.printStackTrace();
                }

            }
        });


    }


    /**
     * Goes through the decimal's string form and keeps the part before the point. Example: 7.00
     * gives "7", which gives 7.
     */
    public final Integer convertToInteger(BigDecimal bigDecimal) {
        String numberString = bigDecimal.toString();
        String string = "0";
        if (numberString.contains(".")) {
            String[] parts = numberString.split("\\.");
            if (parts.length > 0) {
                string = parts[0];
            }
        }
        return new Integer(string);
    }

    public void setupExtras() {

    }


    /**
     * Holds selection state over the option rows. convert fills a row's texts, and
     * onBindViewHolder runs convert through super, then applies visibility and highlight colors.
     */
    public class RechargeAdapter extends BaseQuickAdapter<UserInfoConfiguration, BaseViewHolder> {

        /**
         * The same list object given to setNewData, so getSelectedItem reads the rows the adapter
         * shows.
         */
        public List<UserInfoConfiguration> configs = new ArrayList<>();
        public int selectedPosition = 0; // 这个变量用于记录被选中的元素位置

        public RechargeAdapter(int layoutResId, List<UserInfoConfiguration> list) {
            super(layoutResId);
            this.configs = list;
        }


        /**
         * Fills the title, a struck-through original price and the discount price. START rows also
         * get the remaining-time label and copy their time into the activity's remainingDuration.
         */
        @Override
        public void convert(BaseViewHolder helper, UserInfoConfiguration item) {
            RelativeLayout relativeLayout = helper.getView(R.id.rl_item_recharge);
            TextView title = helper.getView(R.id.tv_recharge_name);
            TextView originalPriceTextView = helper.getView(R.id.tv_original_price);
            TextView discountTextView = helper.getView(R.id.tv_discount_price);
            TextView rmbTextView = helper.getView(R.id.tv_rmb);
            title.setText(item.getTitle());
            originalPriceTextView.setText("原价￥" + item.getPrice());
            // setFlags replaces the paint's flags, so only strike-through stays set on that paint.
            originalPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            rmbTextView.setText("￥");
            discountTextView.setText(item.getDiscountPrice() + "");
            TextView timeTextView = helper.getView(R.id.tv_time);
            if (item.getState() == TimerState.START) {
                timeTextView.setText(String.format("%s%s", "剩余", formatDuration(item.getRemainingTime())));
                remainingDuration = item.getRemainingTime();
            }
        }

        /**
         * Splits milliseconds into hours, minutes and seconds with no zero padding. Example:
         * 3,723,000 ms gives 1 h, 2 min, 3 s, so "1 : 2 : 3". 129,600,000 gives "36 : 0 : 0".
         */
        public String formatDuration(long duration) {
            long hours = duration / (60 * 60 * 1000);
            long minutes = (duration % (60 * 60 * 1000)) / (60 * 1000);
            long seconds = (duration % (60 * 1000)) / 1000;
            return hours + " : " + minutes + " : " + seconds;
        }

        // 获取当前选中的商品数据
        public UserInfoConfiguration getSelectedItem() {
            // selectedPosition starts at 0, so the first row counts as chosen before any tap.
            if (configs == null) {
                return null;
            }
            return configs.get(selectedPosition);
        }

        /**
         * Repaints every row, so the old highlight clears and the new one shows.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged(); // 更新UI
        }

        @Override
        public void onBindViewHolder(BaseViewHolder helper, int position) {
            // super binds first and calls convert. The lines below then override visibility and
            // colors.
            super.onBindViewHolder(helper, position);

            RelativeLayout relativeLayout = helper.getView(R.id.rl_item_recharge);
            TextView title = helper.getView(R.id.tv_recharge_name);
            TextView originalPriceTextView = helper.getView(R.id.tv_original_price);
            TextView timeTextView = helper.getView(R.id.tv_time);
            TextView rmbTextView = helper.getView(R.id.tv_rmb);
            TextView discountTextView = helper.getView(R.id.tv_discount_price);
            // Only the first row shows the sale badge and the countdown label. The other rows hide
            // both.
            if (position == 0) {
                helper.setVisible(R.id.iv_sale, true);
                timeTextView.setVisibility(View.VISIBLE);
            } else {
                helper.setVisible(R.id.iv_sale, false);
                helper.setVisible(R.id.tv_time, false);
                timeTextView.setVisibility(View.GONE);
            }

            String color = "#FF7920";
            // The selected row gets the me_vip_s background and the second color string. Other
            // rows get me_vip_n and the first. All five texts share the chosen color.
            if (selectedPosition == position) {
                color = "#FFE8C5";
                relativeLayout.setBackground(getResources().getDrawable(R.drawable.me_vip_s));
            } else {
                relativeLayout.setBackground(getResources().getDrawable(R.drawable.me_vip_n));
            }
            title.setTextColor(Color.parseColor(color));
            originalPriceTextView.setTextColor(Color.parseColor(color));
            timeTextView.setTextColor(Color.parseColor(color));
            discountTextView.setTextColor(Color.parseColor(color));
            rmbTextView.setTextColor(Color.parseColor(color));
            rmbTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageActive(boolean active) {
        // An active page stays open; an inactive one closes.
        if (active) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // The two payment rows and btn_pay return at once. Only the contact and help links fall
        // through to toActivity, and default returns, so intent is set whenever toActivity runs.
        switch (view.getId()) {
            // Each payment row sets payType and flips the two selection icons, so exactly one
            // shows as selected.
            case R.id.rlyt_wechat://微信
                payType = 0;
                wechatSelectView.setImageResource(R.drawable.ic_pay_balance_selected);
                alipaySelectView.setImageResource(R.drawable.ic_pay_balance_unselected);
                return;
            case R.id.rlyt_alipay://支付宝
                payType = 1;
                wechatSelectView.setImageResource(R.drawable.ic_pay_balance_unselected);
                alipaySelectView.setImageResource(R.drawable.ic_pay_balance_selected);
                return;
            case R.id.btn_pay:
                // Any value other than 0 goes to Alipay.
                if (payType == 0) {
                    requestWechatPay();
                } else {
                    requestAlipayOrder();
                }
                return;
            case R.id.tv_four:
            case R.id.tv_more:
                intent = ServicesActivity.createIntent(context, "联系客服");
                break;
            case R.id.tv_question_right:
                intent = WebViewActivity.createIntent(context, "用户答疑", "http://help.example/attachment/qanda.html");
                break;
            default:
                return;
        }
        toActivity(intent);
    }

    /**
     * Asks the server for an Alipay order for the selected item. On success, the data string is
     * the order string passed to payWithAlipay.
     */
    public final void requestAlipayOrder() {
        // Does nothing before the list has loaded, or if it loaded empty.
        if (adapter != null && adapter.getSelectedItem() != null) {
            showProgressDialog(R.string.loading);
            HttpClient.createAlipayOrder(adapter.getSelectedItem().getId(), 0, new HttpCallback() {
                @Override
                public void onHttpResponse(int code, String text, Exception e) {
                    LogUtil.debug("RechargeActivity", "返回结果" + text);
                    dismissProgressDialog();
                    try {
                        JSONObject data = JsonParser.parseObject(text);
                        if (data != null) {
                            if (data.get("status") != null && ((Integer) data.get("status")).equals(ResponseCode.SUCCESS) && data.get("success") != null && (Boolean) data.get("success")) {
                                // A null data field skips payment silently, with the progress
                                // dialog already gone.
                                String payData = data.getString("data");
                                if (payData != null) {
                                    payWithAlipay(payData);
                                }
                            } else if (data.get("msg") != null) {
                                ToastUtil.show((String) data.get("msg"));
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps ticks from touching the adapter after the page closes. The
        // offer keys are kept, so the countdown resumes on the next visit.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //清除缓存
        SPUtils.getInstance().remove("PREPAY_ID");
    }

    /**
     * Asks the server for a WeChat order for the selected item, maps the returned fields onto a
     * ThirdPartyPayBean, and starts the SDK payment.
     */
    public final void requestWechatPay() {
        if (adapter != null && adapter.getSelectedItem() != null) {
            showProgressDialog(R.string.loading);
            HttpClient.createWechatOrder(adapter.getSelectedItem().getId(), 0, new HttpCallback() {
                @Override
                public void onHttpResponse(int code, String text, Exception e) {
                    dismissProgressDialog();
                    try {
                        JSONObject data = JsonParser.parseObject(text);
                        if (data != null) {
                            // Same success test as the other replies: non-null status equal to
                            // SUCCESS, plus success true.
                            if (data.get("status") != null && ((Integer) data.get("status")).equals(ResponseCode.SUCCESS) && data.get("success") != null && (Boolean) data.get("success")) {
                                JSONObject wechatPayConfig = data.getJSONObject("data");
                                if (wechatPayConfig != null) {
                                    ThirdPartyPayBean model = new ThirdPartyPayBean();
                                    model.setAppId((String) wechatPayConfig.get("appid"));
                                    model.setNonceStr((String) wechatPayConfig.get("noncestr"));
                                    model.setSign((String) wechatPayConfig.get("sign"));
                                    model.setPrepayId((String) wechatPayConfig.get("prepayid"));
                                    model.setPartnerId((String) wechatPayConfig.get("partnerid"));
                                    model.setTimeStamp((String) wechatPayConfig.get("timestamp"));
                                    model.setPackages((String) wechatPayConfig.get("package"));
                                    // The prepay id is then saved under PREPAY_ID, which the
                                    // ERR_OK branch of payWithWechat reads back for its order
                                    // check. onDestroy removes it.
                                    payWithWechat(model);
                                    SPUtils.getInstance().put("PREPAY_ID", model.getPrepayId());
                                }
                            } else if (data.get("msg") != null) {
                                ToastUtil.show((String) data.get("msg"));
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Hands the bean to PayManager and reacts to the SDK result code. A common error or a user
     * cancel offers the contact dialog, ERR_OK triggers a server check, and any other code is only
     * logged.
     */
    public final void payWithWechat(ThirdPartyPayBean thirdPartyPayBean) {
        new PayManager(this, new PayCallback() {
            @Override
            public void onPayResult(int code) {
                LogUtils.i("pay_callback:" + code);
                if (code == BaseResp.ErrCode.ERR_COMM || code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    // which = 0 and this activity as listener route a confirm back to
                    // onContactResult, which opens the service page.
                    new ContactDialog(context, "", "未完成支付，遇到什么问题了吗？", true, "咨询客服", 0, RechargeActivity.this).show();
                } else if (code == BaseResp.ErrCode.ERR_OK) {
                    showProgressDialog(R.string.loading);
                    // The order is checked by the prepay id stored by requestWechatPay.
                    HttpClient.checkWechatOrder(SPUtils.getInstance().getString("PREPAY_ID"), 0, new HttpCallback() {
                        @Override
                        public void onHttpResponse(int code, String text, Exception e) {
                            dismissProgressDialog();
                            JSONObject data = JsonParser.parseObject(text);
                            final MessageDialog dialog = new MessageDialog(RechargeActivity.this);
                            dialog.setTitle("提示");
                            // A null or unparsable reply shows no dialog at all. A failed check
                            // shows the server msg if one is given, and its button only dismisses
                            // the dialog.
                            if (data != null) {
                                MessageDialog.OnButtonClickListener listener = null;
                                if (data.get("status") != null && ((Integer) data.get("status")).equals(ResponseCode.SUCCESS) && data.get("success") != null && (Boolean) data.get("success")) {
                                    dialog.setMessage(" 充值成功");
                                    // Subscribers on EventBus learn of the top-up from this
                                    // event. The page itself closes only when the dialog button is
                                    // pressed.
                                    EventBus.getDefault().post(new PaySuccessEvent());
                                    listener = new MessageDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick() {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    };
                                } else {
                                    if (data.get("msg") != null) {
                                        dialog.setMessage((String) data.get("msg"));
                                    }
                                    listener = new MessageDialog.OnButtonClickListener() {
                                        @Override
                                        public void onClick() {
                                            dialog.dismiss();
                                        }
                                    };
                                }
                                dialog.setButtonListener(listener);
                                dialog.show();
                            }
                        }
                    });

                }
            }
        }).pay(thirdPartyPayBean);
    }

    @Override
    public void onContactResult(int which, boolean shouldChat) {
        if (!shouldChat) {
            return;
        }
        // Only which 0 leads anywhere. Both payment paths pass 0 when they open the contact
        // dialog.
        if (which == 0) {
            toActivity(ServicesActivity.createIntent(context, "联系客服"));
        }

    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * handed back through payHandler as message 1.
     */
    public final void payWithAlipay(final String payData) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(payData, true);

                Message msg = new Message();
                msg.what = 1;//1表示支付宝支付结果消息
                msg.obj = result;
                // Sends through payHandler, so the result is handled on the thread that created
                // the handler, not on the pay thread.
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @SuppressLint("HandlerLeak")
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.debug("RechargeActivity", "返回结果payResult：" + payResult);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String orderNo = "";
                        // The order number comes from out_trade_no inside the
                        // alipay_trade_app_pay_response object of the result JSON. With no result
                        // string it stays empty, and the check is still sent.
                        if (payResult.getResult() != null) {
                            JSONObject result = JsonParser.parseObject(payResult.getResult());
                            JSONObject bizData = JsonParser.cast(result.get("alipay_trade_app_pay_response"));
                            orderNo = (String) bizData.get("out_trade_no");
                        }

                        showProgressDialog(R.string.loading);
                        // As on the WeChat side, a successful check shows a dialog whose button
                        // closes the page. A failed check shows the server msg, and its button
                        // only dismisses the dialog. A null reply shows nothing.
                        HttpClient.checkAlipayOrder(orderNo, 0, new HttpCallback() {
                            @Override
                            public void onHttpResponse(int code, String text, Exception e) {
                                dismissProgressDialog();
                                JSONObject data = JsonParser.parseObject(text);
                                final MessageDialog dialog = new MessageDialog(RechargeActivity.this);
                                dialog.setTitle("提示");
                                if (data != null) {
                                    MessageDialog.OnButtonClickListener listener = null;
                                    if (data.get("status") != null && ((Integer) data.get("status")).equals(ResponseCode.SUCCESS) && data.get("success") != null && (Boolean) data.get("success")) {
                                        dialog.setMessage("充值成功");
                                        listener = new MessageDialog.OnButtonClickListener() {
                                            @Override
                                            public void onClick() {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        };
                                    } else {
                                        if (data.get("msg") != null) {
                                            dialog.setMessage((String) data.get("msg"));
                                        }
                                        listener = new MessageDialog.OnButtonClickListener() {
                                            @Override
                                            public void onClick() {
                                                dialog.dismiss();
                                            }
                                        };
                                    }
                                    dialog.setButtonListener(listener);
                                    dialog.show();
                                }
                            }
                        });
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        new ContactDialog(context, "", "未完成支付，遇到什么问题了吗？", true, "咨询客服", 0, RechargeActivity.this).show();
                    }
                    break;
            }
        }
    };

}
