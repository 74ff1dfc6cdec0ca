/*
 * Hosts the main screen of bottom tabs, each backed by a reused fragment, and runs start-up work:
 * scheduling a daily alarm, fetching the feature switch configuration, and showing the protocol
 * dialog until it has been accepted. It is subscribed to EventBus from onCreate to onDestroy. A
 * sticky LoginSuccessEvent selects the first tab and stops selectTab from refreshing user info,
 * while an AppConfigEvent can raise a non-cancelable maintenance dialog. The third tab switches
 * between a course page and a grade chooser, depending on whether UserManager holds a grade. A
 * second back press within 2000 ms closes every tracked activity and exits the process.
 */
package com.selrivia.airenzi.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.application.DemoApplication;
import com.selrivia.airenzi.fragment.ChooseGradeFragment;
import com.selrivia.airenzi.fragment.CourseFragment;
import com.selrivia.airenzi.fragment.LiteracyFragment;
import com.selrivia.airenzi.fragment.MeFragment;
import com.selrivia.airenzi.fragment.PoetryFragment;
import com.selrivia.airenzi.fragment.XuePinYinFragment;
import com.selrivia.airenzi.model.AppConfig;
import com.selrivia.airenzi.model.User;

import callback.HttpCallback;
import callback.PageActiveListener;

import manager.AppActivityStack;

import util.JsonParser;
import util.LogUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.ThreadMode;

import store.AppConfigManager;
import store.UserManager;

import event.AppConfigEvent;
import event.FragmentSwitchEvent;
import event.LoginSuccessEvent;

import statusbar.StatusBarConfig;

import common.AlarmScheduler;
import common.HttpClient;
import common.ResponseCode;
import common.ToastUtil;

import dialog.HintDialog;
import dialog.ProtocolDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**应用内的主页面
 */
public class MainTabActivity extends BaseBottomTabActivity implements PageActiveListener {

    /**
     * All tab fragments are created in initTabView; getFragment recreates any that is still null
     * and otherwise returns the same instance.
     */
    private CourseFragment courseFragment;
    private XuePinYinFragment xuePinYinFragment; // 拼音
    private ChooseGradeFragment chooseGradeFragment;
    private LiteracyFragment literacyFragment; // 识字
    private PoetryFragment poetryFragment; // 诗词
    private MeFragment meFragment;
    /**
     * Red dot on the bottom bar. It is hidden once SHOW_PINYIN_RED_POINT_MAINTAB is true in
     * SPUtils, and that flag is set when position 3 is shown.
     */
    private TextView tvRedPoint;

    /**
     * Taken from the INTENT_USER_ID extra in onCreate, keeping 0 when the extra is absent.
     */
    private long userId = 0;

    /**
     * Set by LoginSuccessEvent; while it is false, each selectTab call schedules a user info
     * refresh.
     */
    private boolean userInfoLoaded = false;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Fetches the funtionswitch config and saves it through AppConfigManager. The data field may
     * be a JSON object, mapped to AppConfig, or a bare Boolean. A Boolean is stored in a new
     * AppConfig as ASZtankuang 1 for true and 0 for false. Any other non-null type leaves
     * appConfig null, and that null is what gets saved.
     */
    private void loadAppConfig(){
        HttpClient.getSwitchConfig("funtionswitch", 0,
            new HttpCallback() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    try {
                        com.alibaba.fastjson.JSONObject jsonObject = JsonParser.parseObject(resultJson);
                        if (jsonObject != null) {
                            if (jsonObject.get("status") != null && ((Integer) jsonObject.get("status")).equals(
                                    ResponseCode.SUCCESS) && jsonObject.get("success") != null &&
                                    (boolean) jsonObject.get("success")) {
                                Object dataObject = jsonObject.get("data");
                                AppConfig appConfig = null;
                                if (dataObject != null) {
                                    if (dataObject instanceof com.alibaba.fastjson.JSONObject) {
                                        appConfig = JsonParser.toObject((com.alibaba.fastjson.JSONObject) dataObject, AppConfig.class);
                                    } else if (dataObject instanceof Boolean) {
                                        appConfig = new AppConfig();
                                        appConfig.setASZtankuang((boolean) dataObject ? 1 : 0);
                                    }
                                    AppConfigManager.getInstance().saveConfig(appConfig);
                                }
                            } else if (jsonObject.get("msg") != null) {
                                ToastUtil.show((String) jsonObject.get("msg"));
                            }
                        }
                    } catch (Exception jse) {
                        // On any parse or cast failure, the stored config is kept but ASZtankuang
                        // is forced to 1 and saved again.
                        jse.printStackTrace();
                        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
                        appConfig.setASZtankuang(1);
                        AppConfigManager.getInstance().saveConfig(appConfig);
                    }
                }
            });
    }

    /**
     * Schedules a repeating alarm at 12:00:00.000 GMT+8 on the current day, repeating every
     * day (AlarmManager.INTERVAL_DAY, 86,400,000 ms).
     */
    private void scheduleDailyNotify() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Runs from every onCreate, so each creation of this activity schedules the alarm again
        // through AlarmScheduler with a one-day interval.
        AlarmScheduler.scheduleRepeating(this, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY);
    }

    /**
     * Single-button dialog with cancel and outside-touch closing turned off; its confirm opens
     * ServicesActivity for customer service.
     */
    private void showMaintenanceDialog() {
        HintDialog hintDialog = new HintDialog(this);
        hintDialog.setTitleText("温馨提示");
        hintDialog.setMessageText("产品暂时维护中，如有疑问请咨询客服");
        hintDialog.setConfirmText("咨询客服");
        hintDialog.setSingleButton(true);
        hintDialog.setIconResId(R.drawable.dialog_hint);
        hintDialog.setCancelable(false);
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.setHintDialogListener(new HintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                toActivity(
                    ServicesActivity.createIntent(
                        MainTabActivity.this.context.getActivity(),
                        "联系客服"
                    )
                );
            }

            @Override
            public void onCancel() {

            }
        });
        hintDialog.show();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, MainTabActivity.class);
    }

    /**
     * Both buttons dismiss the dialog; confirm first starts RechargeActivity.
     */
    public void showMemberDialog() {
        final HintDialog memberDialog = new HintDialog(this);
        memberDialog.setHintDialogListener(new HintDialog.HintDialogListener() {
            @Override
            public void onConfirm() {
                MainTabActivity.this.toActivity(RechargeActivity.createIntent(MainTabActivity.this, "会员"));

                if (memberDialog != null) {
                    memberDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (memberDialog != null) {
                    memberDialog.dismiss();
                }
            }
        });
        memberDialog.show();
    }


    /**
     * Reloads the current user from the server and saves it in UserManager on success. A server
     * msg is shown as a toast, and parse or cast failures are only printed.
     */
    private void refreshUserInfo() {
        HttpClient.getUserInfo(0, new HttpCallback() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                try {
                    com.alibaba.fastjson.JSONObject object = JsonParser.parseObject(resultJson);
                    if (object != null) {
                        if (object.get("status") != null && ((Integer) object.get("status")).equals(
                                ResponseCode.SUCCESS) && object.get("success") != null &&
                                (boolean) object.get("success")) {
                            com.alibaba.fastjson.JSONObject data = object.getJSONObject("data");
                            User user = null;
                            if (data != null)
                                user = JsonParser.toObject(data, User.class);
                            if (user != null) {
                                //更新用户信息，已经登录
                                UserManager.getInstance().saveUser(user);
                            }
                        } else if (object.get("msg") != null) {
                            ToastUtil.show((String) object.get("msg"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Positions 0, 1 and 3 each return their own fragment, and any other position above 3 returns
     * null. Position 2 gives the course page when UserManager has a grade and the grade chooser
     * otherwise, and this choice is made again on each call.
     */
    @Override
    public Fragment getFragment(int position) {
        switch (position) {
            case 0:
                if (literacyFragment == null) {
                    literacyFragment = LiteracyFragment.newInstance();
                }
                return literacyFragment;
            case 1:
                if (xuePinYinFragment == null) {
                    xuePinYinFragment = XuePinYinFragment.newInstance();
                }
                return xuePinYinFragment;
            case 2:
                if (UserManager.getInstance().getGrade() != null) {
                    if (courseFragment == null) {
                        courseFragment = CourseFragment.newInstance();
                    }
                    return courseFragment;
                } else {
                    if (chooseGradeFragment == null) {
                        chooseGradeFragment = ChooseGradeFragment.newInstance();
                    }
                    return chooseGradeFragment;
                }
            case 3:
                if (meFragment == null) {
                    meFragment = MeFragment.newInstance();
                }
                // Opening position 3 records the red dot as seen, so initTabView keeps it hidden
                // on later launches.
                SPUtils.getInstance().put("SHOW_PINYIN_RED_POINT_MAINTAB", true);
                tvRedPoint.setVisibility(View.INVISIBLE);
                return meFragment;
            default:
                break;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityStack.getInstance().addActivity(MainTabActivity.class);
        setContentView(R.layout.main_tab_activity, this);

        intent = getIntent();
        userId = intent.getLongExtra("INTENT_USER_ID", userId);

        // The tab setup runs before EventBus registration, because sticky events are delivered
        // during register and must find the tabs and fragments ready.
        initTabView();
        initTabData();
        initTabEvent();

        userInfoLoaded = false;
        EventBus.getDefault().register(this);

        scheduleDailyNotify();

        //请求APP配置接口
        loadAppConfig();
    }

    @Override
    public int getFragmentContainerResId() {
        return R.id.flMainTabFragmentContainer;
    }

    /**
     * The order of these four ids matches the columns of getTabSelectIds.
     */
    @Override
    public int[] getTabClickIds() {
        return new int[] {R.id.ll_bottom_shizi, R.id.llBottomTabTab0,
                R.id.llBottomTabTab1, R.id.llBottomTabTab2};
    }

    @Override
    public int[][] getTabSelectIds() {
        // The first row holds the tab icons and the second row the tab labels, in the same order
        // as getTabClickIds.
        return new int[][] {
                {R.id.iv_bottom_shizi, R.id.ivBottomTabTab0, R.id.ivBottomTabTab1, R.id.ivBottomTabTab2},
                {R.id.tv_bottom_shizi, R.id.tvBottomTabTab0, R.id.tvBottomTabTab1, R.id.tvBottomTabTab2}};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the register in onCreate, so EventBus stops calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initTabData() {
        super.initTabData();
    }

    @Override
    public void initTabEvent() {
        super.initTabEvent();
    }

    /**
     * Acts only when the base class holds exactly four fragments. Slot 2 becomes courseFragment
     * when a grade is saved and the event does not ask for grade selection; otherwise it becomes
     * chooseGradeFragment. The swap is committed straight into the container, whatever tab is
     * selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FragmentSwitchEvent event) {
        if (event != null && fragments.length == 4) {
            if (UserManager.getInstance().getGrade() != null && !event.isChooseGrade()) {
                fragments[2] = courseFragment;
            } else {
                fragments[2] = chooseGradeFragment;
            }
            getSupportFragmentManager().beginTransaction().replace(getFragmentContainerResId(), fragments[2]).commit();
        }
    }

    /**
     * Sticky, so a login posted before this activity registered is still delivered at
     * registration. It selects tab 0 and marks user info as loaded, so selectTab skips its
     * refresh.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginSuccessEvent event) {
        if (event != null) {
            selectFragment(0);
            userInfoLoaded = true;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAppConfigEvent(AppConfigEvent event) {
        if (event != null) {
            //检查是否需要维护
            boolean needMaintenance = AppConfigManager.getInstance().getConfig().isRunOpen();
            if(needMaintenance){
                showMaintenanceDialog();
            }
        }
    }

    @Override
    public void initTabView() {
        super.initTabView();
        exitAnim = R.anim.bottom_push_out;

        StatusBarConfig.with(this).darkFont(true).init();

        xuePinYinFragment = XuePinYinFragment.newInstance();
        courseFragment = CourseFragment.newInstance();
        literacyFragment = LiteracyFragment.newInstance();
        poetryFragment = PoetryFragment.newInstance();
        chooseGradeFragment = ChooseGradeFragment.newInstance();
        meFragment = MeFragment.newInstance();

        // The protocol dialog shows on each launch until onAgree stores SHOW_PROTOCOL_DIALOG as
        // true.
        if(!SPUtils.getInstance().getBoolean("SHOW_PROTOCOL_DIALOG")){
            showProtocolDialog();
        }

        tvRedPoint = findViewById(R.id.ic_red_point);
        if(SPUtils.getInstance().getBoolean("SHOW_PINYIN_RED_POINT_MAINTAB")){
            tvRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    //提示栏对话框
    private void showProtocolDialog(){
        // Agreeing notifies DemoApplication before the flag is stored and then closes the dialog;
        // declining finishes this activity.
        final ProtocolDialog protocolDialog = new ProtocolDialog(this);
        protocolDialog.setProtocolDialogListener(new ProtocolDialog.ProtocolDialogListener() {
            @Override
            public void onAgree() {
                DemoApplication.getInstance().onProtocolAgreed();
                SPUtils.getInstance().put("SHOW_PROTOCOL_DIALOG", true);
                if (protocolDialog != null) {
                    protocolDialog.dismiss();
                }

            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        protocolDialog.show();
    }

    /**
     * Ignores position and only posts a check on a new Handler. 1000 ms later, if no
     * LoginSuccessEvent has set userInfoLoaded, user info is fetched again. Rapid tab taps each
     * schedule their own check.
     */
    @Override
    public void selectTab(int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!userInfoLoaded){
                    LogUtil.debug("updateUserInfo", "selectTab");
                    refreshUserInfo();
                }
            }
        }, 1000);
    }

    /**
     * Back is handled on key release and is consumed. Example: a first press at 10000 ms is more
     * than 2000 ms after the initial 0, so it shows the hint and stores 10000. A press at 11500 is
     * only 1500 ms later, so it closes every tracked activity and ends the process. A press at
     * exactly 12000 also exits, since the hint needs a gap of more than 2000.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long currentTime = System.currentTimeMillis();
                if(currentTime - lastBackPressTime > 2000){
                    showShortToast("再按一次退出");
                    lastBackPressTime = currentTime;
                }else {
                    AppActivityStack.getInstance().finishAll();
                    System.exit(0);
                }
                return true;

        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Empty, so unlike LoginActivity this page does not finish when reported inactive.
     */
    @Override
    public void onPageActive(boolean currentActive) {

    }
}
