/*
 * Keeps the current user and the chosen course as fastjson strings in the user_store preferences.
 * Every getter parses the stored string again, so each call returns a new object. Login state is
 * derived: true whenever a user string is stored.
 */
package store;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.selrivia.airenzi.model.User;

import model.CourseInfo;

/**
 * The logged-in user and the chosen course, kept in their own preferences.
 */
public class UserManager {

    public static final String KEY_CURRENT_USER = "KEY_CURRENT_USER";
    public static final String KEY_COURSE_INFO = "KEY_COURSE_INFO";

    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * The store is looked up on each call. It is separate from the default preferences, which hold
     * the server address.
     */
    private SPUtils store() {
        return SPUtils.getInstance("user_store");
    }

    public void saveUser(User user) {
        store().put(KEY_CURRENT_USER, JSON.toJSONString(user));
    }

    public User getUser() {
        String json = store().getString(KEY_CURRENT_USER, null);
        // A missing key gives null, and HttpClient then sends an empty memberId.
        return json == null ? null : JSON.parseObject(json, User.class);
    }

    public boolean isLogin() {
        return getUser() != null;
    }

    public void saveCourseInfo(CourseInfo courseInfo) {
        store().put(KEY_COURSE_INFO, JSON.toJSONString(courseInfo));
    }

    public CourseInfo getCourseInfo() {
        String json = store().getString(KEY_COURSE_INFO, null);
        return json == null ? null : JSON.parseObject(json, CourseInfo.class);
    }

    /** The chosen grade, or null when none is stored. */
    public Integer getGrade() {
        CourseInfo courseInfo = getCourseInfo();
        // A stored course gives its grade, which is 0 when the stored JSON lacked one.
        return courseInfo == null ? null : courseInfo.getGrade();
    }

    public void remove(String key) {
        store().remove(key);
    }

    /**
     * Removes the user and the course together, along with any other key in this store.
     */
    public void clear() {
        store().clear();
    }
}
