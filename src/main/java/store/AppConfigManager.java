package store;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.selrivia.airenzi.model.AppConfig;

import org.greenrobot.eventbus.EventBus;

import event.AppConfigEvent;

/**
 * The app's switch config: stored as JSON; every save is announced by a sticky AppConfigEvent.
 */
public class AppConfigManager {

    private static final String KEY_APP_CONFIG = "KEY_APP_CONFIG";
    private static final AppConfigManager INSTANCE = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    /** The stored config, or a default one when none is stored. */
    public AppConfig getConfig() {
        String json = SPUtils.getInstance().getString(KEY_APP_CONFIG, null);
        return json == null ? new AppConfig() : JSON.parseObject(json, AppConfig.class);
    }

    /** A null config leaves the stored one as it is. */
    public void saveConfig(AppConfig config) {
        if (config == null) {
            return;
        }
        SPUtils.getInstance().put(KEY_APP_CONFIG, JSON.toJSONString(config));
        EventBus.getDefault().postSticky(new AppConfigEvent());
    }
}
