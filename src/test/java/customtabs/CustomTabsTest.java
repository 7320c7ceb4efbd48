package customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.customtabs.ICustomTabsCallback;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CustomTabsServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsTest {
    /**
     * Extras key under which the session id PendingIntent travels to the service.
     */
    private static final String SESSION_ID = "android.support.customtabs.extra.SESSION_ID";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CustomTabsServiceStandIn browser = new CustomTabsServiceStandIn();
    private final Uri origin = Uri.parse("https://example.org");
    private PendingIntent id;
    private CustomTabsClient client;

    @Before
    public void bind() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("org.browser", "org.browser.TabsService"), browser);
        assertTrue(CustomTabsClient.bindCustomTabsService(app, "org.browser",
                new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient c) {
                        client = c;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }));
        // The connection callback is delivered through the main looper, so client stays null until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        id = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Each callback gets its own Binder, so each session has a distinct key in browser.sessions,
     * which is keyed by asBinder().
     */
    private static ICustomTabsCallback callback() {
        IBinder binder = new Binder();
        return new ICustomTabsCallback.Default() {
            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }

    @Test
    public void boundClientOpensSessionsOnTheService() {
        ICustomTabsCallback callback = callback();
        client.newSession(callback, id);
        assertEquals(id, browser.sessions.get(callback.asBinder()).getParcelable(SESSION_ID));
    }

    @Test
    public void postMessageCarriesExtrasAndSessionIdAndFailsWhenServiceThrows() {
        CustomTabsSession session = client.newSession(callback(), id);
        session.requestPostMessageChannel(origin);
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        assertEquals(0, session.postMessage("hi", extras));
        assertEquals(List.of("hi"), browser.messages);
        assertEquals("v", browser.lastExtras.getString("k"));
        assertEquals(id, browser.lastExtras.getParcelable(SESSION_ID));
        browser.kill();
        assertEquals(-2, session.postMessage("hi", extras));
    }

    @Test
    public void channelRequestCarriesExtrasOnlyWithSessionId() {
        assertTrue(client.newSession(callback(), null).requestPostMessageChannel(origin));
        // A session without an id sends no extras at all, so lastExtras stays null rather than
        // holding an empty Bundle.
        assertNull(browser.lastExtras);
        assertTrue(client.newSession(callback(), id).requestPostMessageChannel(origin));
        assertEquals(id, browser.lastExtras.getParcelable(SESSION_ID));
    }
}
