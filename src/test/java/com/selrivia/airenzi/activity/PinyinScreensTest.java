/*
 * Exercises the pinyin screens: the three-page letter pager, the tone-rule clips, the video course
 * and the after-class word lists. Media sources are registered with ShadowMediaPlayer before any
 * player opens them. Fragments are found by pager tag or activity field and laid out by hand so
 * their rows exist, and the main looper is idled after each action that posts work. EventBus is
 * used both ways: the test posts events the screens react to, and registers itself to count the
 * UserRefreshEvent an opening sends. Course info and pinyin visibility live in UserManager and
 * shared preferences, so newWords stores the grade before launching.
 */
package com.selrivia.airenzi.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.selrivia.airenzi.AppTest;
import com.selrivia.airenzi.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import event.CourseVideoEvent;
import event.RefreshVideoEvent;
import event.UserRefreshEvent;
import model.CourseInfo;
import store.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pinyin letters, tone rules, video course and new words, with the player handing on to MediaPlayer. */
public class PinyinScreensTest extends AppTest {

    /**
     * Prefix of android.resource URIs for raw resources; media is registered in this form, while
     * the player reports the rawresource form seen in the tone-rule test.
     */
    private static final String RAW = "android.resource://com.selrivia.airenzi/";

    /** The host's part: the media the player may open. */
    private static void registerMedia(String... sources) {
        for (String source : sources) {
            // Each source gets a 60000 ms duration and no preparation delay, so preparing
            // completes as soon as the looper idles.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment's root view must itself be the RecyclerView; laying it out at 1000 by 3000
     * binds enough rows for getChildAt.
     */
    private static RecyclerView list(Fragment fragment) {
        RecyclerView list = (RecyclerView) fragment.getView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this finds a
     * page's fragment by position.
     */
    private static Fragment page(PinYinAndLetterActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    @Test
    public void pinyinLettersOpenOnFinalsAndListEachTabsLetters() {
        PinYinAndLetterActivity activity = Robolectric.buildActivity(PinYinAndLetterActivity.class).setup().get();
        idle();
        // The pager opens on page 1 with that tab's title in topbar_bg_black; page 1 holds 24
        // letters, page 0 starts with b and page 2 holds 16.
        assertEquals(1, activity.viewPager.getCurrentItem());
        TextView title = activity.tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_header);
        assertEquals(activity.getColor(R.color.topbar_bg_black), title.getCurrentTextColor());
        assertEquals(24, list(page(activity, 1)).getAdapter().getItemCount());
        assertEquals("b", ((TextView) list(page(activity, 0)).getChildAt(0)).getText().toString());
        assertEquals(16, list(page(activity, 2)).getAdapter().getItemCount());
    }

    @Test
    public void swipeOverLettersSettlesOnTheNextPage() {
        PinYinAndLetterActivity activity = Robolectric.buildActivity(PinYinAndLetterActivity.class).setup().get();
        idle();
        int width = activity.viewPager.getWidth();
        long t = SystemClock.uptimeMillis();
        // A drag from near the right edge to x 20 in two moves goes past half the width, so the
        // pager settles on page 2 and the swipe does not close the activity.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 20, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, width * 2 / 3, 403, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, width / 3, 406, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 410, 0));
        idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void toneRuleTabsPlayTheirClipLoopingAndRefreshReplays() {
        registerMedia("http://course-videos.example/Attachment/pinyin-course/01.mp4",
                RAW + R.raw.considering_the_rules, RAW + R.raw.tone_of_voice_formula, RAW + R.raw.spelling_rules);
        TheToneRulesActivity activity = Robolectric.buildActivity(TheToneRulesActivity.class).setup().get();
        idle();
        // isPlayerReady must be set once setup and idling finish, before any tab change.
        assertTrue(activity.isPlayerReady);
        activity.viewPager.setCurrentItem(0);
        idle();
        // Tab 0 plays considering_the_rules and tab 2 spelling_rules, each looping.
        assertEquals("rawresource://com.selrivia.airenzi/" + R.raw.considering_the_rules, activity.videoPlayer.getUrl());
        assertTrue(activity.videoPlayer.isPlaying());
        assertTrue(activity.videoPlayer.isLooping());
        activity.viewPager.setCurrentItem(2);
        idle();
        assertEquals("rawresource://com.selrivia.airenzi/" + R.raw.spelling_rules, activity.videoPlayer.getUrl());

        activity.videoPlayer.pause();
        // RefreshVideoEvent resumes a paused clip.
        EventBus.getDefault().post(new RefreshVideoEvent());
        idle();
        assertTrue(activity.videoPlayer.isPlaying());

        // Full screen requests landscape; back leaves full screen and returns to portrait without
        // finishing the activity.
        activity.videoPlayer.getFullscreenButton().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    /**
     * Collects UserRefreshEvent while this test instance is registered with EventBus.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(UserRefreshEvent event) {
        events.add(event);
    }

    @Test
    public void videoCourseLessonPlaysAndEachResumeRefreshesUser() throws Exception {
        registerMedia("http://course-videos.example/Attachment/pinyin-course/01.mp4",
                "http://course-videos.example/Attachment/pinyin-course/03.mp4");
        EventBus.getDefault().register(this);
        VideoCourseActivity activity = Robolectric.buildActivity(VideoCourseActivity.class).setup().get();
        // Opening the activity posts exactly one UserRefreshEvent.
        waitFor(() -> events.size() == 1);
        RecyclerView lessons = list(activity.getSupportFragmentManager().getFragments().get(0));
        // Row 2 of the lesson list plays 03.mp4.
        lessons.getChildAt(2).performClick();
        idle();
        assertEquals("http://course-videos.example/Attachment/pinyin-course/03.mp4", activity.videoPlayer.getUrl());
        assertTrue(activity.videoPlayer.isPlaying());

        // A CourseVideoEvent for 04.avi shows the toast 本页无录音 and leaves the player on 03.mp4.
        EventBus.getDefault().post(new CourseVideoEvent("04.avi"));
        waitForToast("本页无录音");
        assertTrue(activity.videoPlayer.getUrl().endsWith("03.mp4"));

        // A fresh activity opens on the last lesson played.
        VideoCourseActivity reopened = Robolectric.buildActivity(VideoCourseActivity.class).setup().get();
        idle();
        assertEquals("http://course-videos.example/Attachment/pinyin-course/03.mp4", reopened.videoPlayer.getUrl());
    }

    /**
     * The course is saved before launch because the activity reads it at creation; idling lets its
     * fragments attach.
     */
    private static NewWordsAfterClassActivity newWords(int grade, int semester) {
        UserManager.getInstance().saveCourseInfo(new CourseInfo(grade, semester));
        NewWordsAfterClassActivity activity = Robolectric.buildActivity(NewWordsAfterClassActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String title(NewWordsAfterClassActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvBaseTitle)).getText().toString();
    }

    @Test
    public void newWordsListTheCourseTogglePinyinAndPlayRecordings() throws Exception {
        registerMedia("http://video.example/Attachment/course/01.mp4", "http://audio.example/words/3-2/1.mp3");
        NewWordsAfterClassActivity activity = newWords(3, 2);
        assertEquals("三年级下册", title(activity));
        // Grade 3 term 2 yields the title 三年级下册 and three literacy words, the first being 燕; the
        // write list's second word is 赶.
        RecyclerView literacy = list(activity.literacyFragment);
        RecyclerView write = list(activity.writeFragment);
        assertEquals(3, literacy.getAdapter().getItemCount());
        assertEquals("燕", ((TextView) literacy.getChildAt(0).findViewById(R.id.tv_word)).getText().toString());
        assertEquals("赶", ((TextView) write.getChildAt(1).findViewById(R.id.tv_word)).getText().toString());

        // statusImage hides pinyin in both lists and stores LITERACY_TABLE_PINYIN_STATUS as false;
        // the lists are laid out again so their rows rebind.
        activity.statusImage.performClick();
        idle();
        list(activity.literacyFragment);
        list(activity.writeFragment);
        assertFalse(literacy.getChildAt(0).findViewById(R.id.tv_pinyin).isShown());
        assertFalse(write.getChildAt(0).findViewById(R.id.tv_pinyin).isShown());
        assertFalse(SPUtils.getInstance().getBoolean("LITERACY_TABLE_PINYIN_STATUS"));

        // Tapping a word plays its recording, and a new activity for the same course restores that
        // URL; the third word has no recording and shows the toast.
        literacy.getChildAt(0).performClick();
        idle();
        assertEquals("http://audio.example/words/3-2/1.mp3", activity.videoPlayer.getUrl());
        assertTrue(activity.videoPlayer.isPlaying());
        assertEquals("http://audio.example/words/3-2/1.mp3", newWords(3, 2).videoPlayer.getUrl());
        literacy.getChildAt(2).performClick();
        waitForToast("本页无录音");
    }

    @Test
    public void courseTitleFallsBackToFirstGradeAndTerm() {
        // Out-of-range grade 7 term 3 falls back to 一年级上册, while grade 6 term 2 is kept as 六年级下册.
        assertEquals("一年级上册", title(newWords(7, 3)));
        assertEquals("六年级下册", title(newWords(6, 2)));
    }
}
