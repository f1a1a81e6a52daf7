package com.welvodor;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import com.welvodor.home.HomeActivity;
import com.welvodor.signin.SignInActivity;
import com.welvodor.splash.SplashActivity;
import com.welvodor.utils.PrefsHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
/** The app starts: AppController.onCreate, the splash's routing, and the home screen opening. */
public class AppStartTest {
    @Test
    public void splashGoesToSignInWithoutId() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        AppController.Companion.getInstance().logAnalyticsEvent("mel_test");
        assertTrue(com.google.firebase.analytics.FirebaseAnalytics.getInstance(app).getLoggedEvents().contains("mel_test"));
    }

    @Test
    public void splashGoesHomeWithIdAndHomeOpens() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.Companion.getInstance().putString(app, "id", "7");
        PrefsHelper.Companion.getInstance().putString(app, "app_version", "1.0.0");
        PrefsHelper.Companion.getInstance().putString(app, "phone", "9999999999");
        PrefsHelper.Companion.getInstance().putString(app, "api_tokenn", "tok");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertNotNull(home.findViewById(android.R.id.content));
    }

    @Test
    public void controllerHelpersWork() throws Exception {
        AppController c = AppController.Companion.getInstance();
        assertEquals(1.0, c.similarity("abc", "abc"), 1e-9);
        assertEquals(0.5, c.similarity("ab", "cd"), 1e-9);
        c.loadTopicMap("{\"topic\":[{\"name\":\"Optics\",\"id\":\"3\"}]}");
        assertEquals("3", c.getTopicMap().get("Optics").getString("id"));
        app.model.Question q = new com.google.gson.Gson().fromJson(
                "{\"id\":\"12\",\"image\":\"a.png\",\"text\":\"t\",\"name\":\"n\",\"solutions\":[]}",
                app.model.Question.class);
        app.model.PracticeQuestion p = c.mapPost(q);
        assertEquals("12", p.getPostId());
        assertEquals("https://studyhub.example/app/post_images/a.png", p.getImage());
    }
}
