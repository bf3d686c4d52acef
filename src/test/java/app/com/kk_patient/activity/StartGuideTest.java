package app.com.kk_patient.activity;

import android.content.Context;
import android.content.Intent;

import app.com.kk_patient.R;
import app.com.kk_patient.bean.doctor.Doctor;
import app.com.kk_patient.view.ImageSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static app.com.kk_patient.ScreenTestFlow.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartGuideTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        StubServer.start();
    }

    @Test
    public void firstStartLandsOnGuide() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideButtonRecordsFirstUseAndOpensLogin() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ImageSlider slider = guide.findViewById(R.id.guide_slider);
        slider.setCurrentItem(2);
        slider.getButton().performClick();
        Intent start = nextStarted();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity.class, start).setup();
        assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("isFirstUse", 0).getBoolean("isFirst", false));
    }

    @Test
    public void savedTokenLogsInAutomatically() throws Exception {
        app.getSharedPreferences("isFirstUse", 0).edit().putBoolean("isFirst", true).commit();
        app.getSharedPreferences("loginMessage", 0).edit().putString("token", "tk-d1").commit();
        Robolectric.buildActivity(StartActivity.class).setup();
        Intent home = nextStarted();
        assertEquals("app.com.kk_patient.activity.HomeActivity", home.getComponent().getClassName());
        assertEquals("张明", home.<Doctor>getParcelableExtra("data").getDrName());
    }
}
