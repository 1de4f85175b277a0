package net.lantavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.lantavel.TestApp.followStart;
import static net.lantavel.TestApp.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.lantavel.Activities.ContinueWithActivity;
import net.lantavel.Activities.MainActivity;
import net.lantavel.Activities.SettingsActivity;
import net.lantavel.Activities.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as Android runs it from the launcher, against the stand-in server. It is also
 * the README's start command: each screen it reaches is printed with what it shows and saved as a
 * screenshot in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestApp.start();
    }

    @Test
    public void launcherLeadsFromLanguageToContinueWithToTheSignedInMainScreen() {
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());

        launch(launcher);
        Activity language = followStart();
        assertTrue(language instanceof SettingsActivity);
        show(language, "1-language");

        language.findViewById(R.id.selectLanguage).performClick();
        followStart();
        Activity continueWith = followStart();
        assertTrue(continueWith instanceof ContinueWithActivity);
        show(continueWith, "2-continue-with");

        TestApp.signIn();
        launch(launcher);
        Activity main = followStart();
        assertTrue(main instanceof MainActivity);

        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(4, tabs.getTabCount());
        assertEquals(mApp.getResources().getInteger(R.integer.main_tab), pager.getCurrentItem());
        Wait.until(() -> offersShown((MainActivity) main, pager) > 0);
        show(main, "3-main");
    }

    /** The rows of the offers list on the tab the main screen shows. */
    private static int offersShown(MainActivity main, ViewPager pager) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        ListView offers = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.listView);
        return offers == null || offers.getAdapter() == null ? 0 : offers.getAdapter().getCount();
    }

    /** Prints the screen and the texts it shows, and saves a screenshot of it. */
    private static void show(Activity activity, String name) {
        Wait.until(() -> true);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
