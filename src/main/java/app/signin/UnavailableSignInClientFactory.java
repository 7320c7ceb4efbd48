package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class UnavailableSignInClientFactory extends Api.AbstractClientBuilder {

	// Never builds a client; always throws.
	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		if (options != null) {
			throw new ClassCastException();
		}
		// throw null raises NullPointerException once null options pass the check above, so
		// callers see that rather than a message.
		throw null;
	}
}
