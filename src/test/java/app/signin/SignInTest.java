/*
 * Checks the sign-in client factories by building clients through them with a Robolectric
 * application context. It also checks that SignInOptions instances compare equal whatever their
 * fields hold. Every client is built through build, which supplies the main looper, default client
 * settings and callbacks that do nothing, so only the factory and the options vary between cases.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static Api.Client build(Api.AbstractClientBuilder factory, Object options) {
		Context context = RuntimeEnvironment.getApplication();
		GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
			public void onConnected(Bundle hint) {
			}

			public void onConnectionSuspended(int cause) {
			}
		};
		GoogleApiClient.OnConnectionFailedListener listener = result -> { };
		return factory.buildClient(context, Looper.getMainLooper(), ClientSettings.createDefault(context), options, callbacks, listener);
	}

	@Test
	public void factoryBuildsClientForSignInOptionsOnly() {
		assertTrue(build(new SignInClientFactory(), SignInOptions.DEFAULT) instanceof SignInClientImpl);
		assertTrue(build(new SignInClientFactory(), null) instanceof SignInClientImpl);
		// The factory accepts only SignInOptions or null as options; NO_OPTIONS ends in
		// ClassCastException instead of a client.
		assertThrows(ClassCastException.class, () -> build(new SignInClientFactory(), Api.ApiOptions.NO_OPTIONS));
	}

	@Test
	public void unavailableFactoryNeverBuilds() {
		assertThrows(ClassCastException.class, () -> build(new UnavailableSignInClientFactory(), SignInOptions.DEFAULT));
		// With null this factory fails with NullPointerException instead, so neither kind of input
		// ever yields a client.
		assertThrows(NullPointerException.class, () -> build(new UnavailableSignInClientFactory(), null));
	}

	@Test
	public void optionsAreAllEqualAndHashAlike() {
		// Whatever values the fields are given, the instance still equals DEFAULT and shares its
		// hash code.
		SignInOptions other = new SignInOptions(true, true, "client", true, "example.org", "account", true, 1L, 2L, null);
		assertEquals(SignInOptions.DEFAULT, other);
		assertEquals(SignInOptions.DEFAULT.hashCode(), other.hashCode());
		assertNotEquals(SignInOptions.DEFAULT, null);
	}
}
