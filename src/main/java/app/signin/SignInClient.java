package app.signin;

import api.Api;
import result.SignInResult;

/**
 * Adds disconnect and sign-in result delivery to the Api.Client contract.
 */
public interface SignInClient extends Api.Client {

    void disconnect();

    void onSignInResult(final SignInResult response);
}
