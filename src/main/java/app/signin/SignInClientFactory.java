/*
 * Builds the sign-in client for a Google Play services Api by handing the settings and both
 * connection callbacks to SignInClientImpl.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientFactory extends Api.AbstractClientBuilder {

	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		// The cast throws ClassCastException when options is some other type; null passes through.
		SignInOptions signInOptions = (SignInOptions)options;
		// The new client receives both the settings object and a bundle that
		// SignInClientImpl.createBundleFromClientSettings derives from it.
		return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), connectionCallbacks, connectionFailedListener);
	}
}
