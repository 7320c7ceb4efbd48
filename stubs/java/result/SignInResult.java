// Stands in for play-services' sign-in response, which play-services-base 18.5.0 serves only under
// an obfuscated name (com.google.android.gms.signin.internal.zak); SignInClient.onSignInResult
// takes it and nothing is called on it, so it has no members.
package result;

public class SignInResult {
}
