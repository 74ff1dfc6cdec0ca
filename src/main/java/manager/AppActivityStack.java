/*
 * A single shared registry of activity classes. finishAll asks ActivityUtils to finish each
 * registered class in insertion order, then forgets them all.
 */
package manager;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The screens that finishAll closes together.
 */
public class AppActivityStack {

    private static final AppActivityStack INSTANCE = new AppActivityStack();

    /**
     * A LinkedHashSet keeps insertion order and ignores a class added twice, so finishAll passes
     * each class once.
     */
    private final Set<Class<? extends android.app.Activity>> activities = new LinkedHashSet<>();

    public static AppActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Class<? extends android.app.Activity> activityClass) {
        activities.add(activityClass);
    }

    public void finishAll() {
        for (Class<? extends android.app.Activity> activityClass : activities) {
            ActivityUtils.finishActivity(activityClass);
        }
        activities.clear();
    }
}
