package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.signin.internal.a_2;

import api.Api;
import api.ApiClient;
import common.ClientSettings;

final class SignInClientFactory extends Api.ClientBuilder {

	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ApiClient.ConnectionCallbacks connectionCallbacks,
		ApiClient.ConnectionFailedListener connectionFailedListener) {
		// options must be a SignInOptions or null; any other type throws ClassCastException before
		// a client is built.
		SignInOptions signInOptions = (SignInOptions)options;
		return new a_2(context, looper, true, clientSettings, a_2.l0(clientSettings), connectionCallbacks, connectionFailedListener);
	}
}
