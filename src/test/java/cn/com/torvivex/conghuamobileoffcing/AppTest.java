package cn.com.torvivex.conghuamobileoffcing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.com.torvivex.conghuamobileoffcing.activity.LoginActivity;
import cn.com.torvivex.conghuamobileoffcing.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the server stand-in in-process, the app pointed at it, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    /** Screens a test started, closed after it as the host would (they unregister from EventBus). */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("cmoapi.host", "http://127.0.0.1:" + server.port());
        }
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the test
            }
        }
        screens.clear();
    }

    /** Starts a screen as the host would and keeps it to close after the test. */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        screens.add(c);
        return c.setup().get();
    }

    /** Runs the main looper until the condition holds (network replies arrive from okhttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending requests finish and their replies be handled. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The screen that the given one started last, started in turn. */
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return start(intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
    }

    /** Logs in through the login screen; returns it (its next started screen is the main menu). */
    protected static LoginActivity login(String loginID) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_user, loginID);
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        return login;
    }

    /** Logs in and taps the menu item of the code; returns the screen it opens. */
    protected static <T extends Activity> T menu(String loginID, String code) {
        MainActivity main = next(login(loginID));
        main.findViewById(R.id.ll_menu_layout).findViewWithTag(code).performClick();
        return next(main);
    }

    /** The view (a CheckBox or a TextView) under root showing exactly this text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Ticks the image in the picker the screen started and hands the picker's result back. */
    protected static void pickImage(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no picker started", request);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
        settle();
        ListView lv = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        lv.getChildAt(0).performClick();
        withText(picker.getWindow().getDecorView(), "完成").performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Runs the steps with the server stand-in stopped (requests fail), then starts it again on its port with the seed data. */
    protected static void offline(Runnable steps) {
        int port = server.port();
        server.stop();
        try {
            steps.run();
        } finally {
            server = StubServer.start(port);
        }
    }

    /** From now on (until the next test) the app's requests whose URL passes the test fail as without a network. */
    protected static void failRequests(Predicate<String> which) {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            if (which.test(chain.request().url().toString())) {
                throw new IOException("unreachable");
            }
            return chain.proceed(chain.request());
        }).build());
    }
}
