package app.signin;

import android.content.Context;
import android.os.Looper;

import androidx.activity.result.c_2;
import com.google.android.gms.signin.internal.a_2;

import api.Api;
import api.ApiClient;
import common.ClientSettings;

final class UnavailableSignInClientFactory extends Api.ClientBuilder {

	// Never builds a client; always throws.
	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ApiClient.ConnectionCallbacks connectionCallbacks,
		ApiClient.ConnectionFailedListener connectionFailedListener) {
		c_2.a(options);
		int signInConstant = a_2.M;
		// throw null raises NullPointerException after c_2.a(options) has run, so callers see that
		// rather than a message.
		throw null;
	}
}
