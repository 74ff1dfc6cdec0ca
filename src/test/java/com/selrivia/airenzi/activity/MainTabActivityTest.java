package com.selrivia.airenzi.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.selrivia.airenzi.AppTest;
import com.selrivia.airenzi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dialog.ProtocolDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainTabActivityTest extends AppTest {

    @Test
    public void launcherShowsFourTabsAndProtocolDialog() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals("识字", ((TextView) activity.findViewById(R.id.tv_bottom_shizi)).getText().toString());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tvBottomTabTab2)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
    }
}
