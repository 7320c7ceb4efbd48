/*
 * Api.Client for sign-in that can disconnect and accepts a zak result through onSignInResult.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zak;

public interface SignInClient extends Api.Client {

    void disconnect();

    void onSignInResult(final zak response);
}
