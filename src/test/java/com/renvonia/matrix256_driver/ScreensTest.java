/*
 * Checks screens beside the link: the language toggle, which restarts through StartActivity and
 * switches labels between English and Chinese; the About screen and its back button; and exiting
 * with two back presses. toggleLanguage replaces the base class's controller and main, so later
 * helpers and tearDown act on the new screen.
 */
package com.renvonia.matrix256_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renvonia.matrix256_driver.activity.AboutActivity;
import com.renvonia.matrix256_driver.activity.MainActivity;
import com.renvonia.matrix256_driver.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

    /** Presses the language toggle and follows the restart to the new main screen. */
    private MainActivity toggleLanguage() {
        main.findViewById(R.id.toggle_button).performClick();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // The old screen is destroyed first, then the restart intent is run through StartActivity
        // to reach the new MainActivity.
        controller.pause().stop().destroy();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        main = controller.get();
        return main;
    }

    private String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void languageToggleSwitchesBetweenEnglishAndChinese() throws Exception {
        launch();
        assertEquals("Settings", label(R.id.setting_text));
        toggleLanguage();
        // The stored choice and the toggle's label both name the active language first: zh/en
        // while Chinese is shown, en/zh for English.
        assertEquals("zh/en", main.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language-choose", ""));
        assertEquals("设置", label(R.id.setting_text));
        assertEquals("视频", label(R.id.video_text));
        assertEquals("zh/en", label(R.id.toggle_button));
        toggleLanguage();
        assertEquals("Settings", label(R.id.setting_text));
        assertEquals("en/zh", label(R.id.toggle_button));
    }

    @Test
    public void aboutScreenShowsNameAndVersionAndGoesBack() throws Exception {
        launch();
        main.findViewById(R.id.about_btn).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        android.view.ViewGroup box = (android.view.ViewGroup) shadowOf(screen).getContentView();
        // The About layout's first child holds the name and the second the version.
        assertEquals("Matrix256 Driver", ((TextView) box.getChildAt(0)).getText().toString());
        assertEquals("Version 1.0", ((TextView) box.getChildAt(1)).getText().toString());
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        // Threads alive before launch are recorded so only threads started by this screen are
        // checked later.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        launch();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only toasts and keeps the screen open.
        assertEquals(main.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // Set to null so tearDown does not run the lifecycle down a second time.
        controller = null;
        // java.util.Timer names its threads Timer-N by default, so a new thread with that prefix
        // still running means a screen timer outlived it.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream() // the screen's timers end with it
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }
}
