/*
 * Turns a bound Custom Tabs service into a CustomTabsClient: attachContext must supply a context
 * before the system calls onServiceConnected, which wraps the binder and hands the client to the
 * subclass.
 */
package customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import android.support.customtabs.ICustomTabsService;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    private Context context;

    void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Without a context no client can be built, so a connection that arrives first throws
        // instead.
        if (context == null) {
            throw new IllegalStateException("Custom Tabs Service connected before an application"
                    + "context " + "has been provided.");
        }
        onCustomTabsServiceConnected(name,
                new CustomTabsClient(ICustomTabsService.Stub.asInterface(service), name, context) {

                });
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
