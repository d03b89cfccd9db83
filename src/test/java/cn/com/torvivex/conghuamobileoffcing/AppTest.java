package cn.com.torvivex.conghuamobileoffcing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.com.torvivex.conghuamobileoffcing.activity.LoginActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the server stand-in in-process, the app pointed at it, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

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
            return Robolectric.buildActivity(cls, intent).setup().get();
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
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user, loginID);
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        return login;
    }
}
