/*
 * Options value for the sign-in Api. Every instance holds false for each flag and null for each
 * string and timestamp, whatever was passed in. As a result, equals treats any two instances as
 * equal and hashCode returns one shared value, so all instances act as the same key in hashed
 * collections.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.signin.zaf;

public final class SignInOptions implements Api.ApiOptions.Optional {

	private final boolean offlineAccess;
	private final boolean forceCodeForRefreshToken;
	private final boolean idTokenRequested;
	private final boolean hostedDomainRequired;
	private final String serverClientId;
	private final String hostedDomain;
	private final String accountName;
	private final Long minTimestamp;
	private final Long maxTimestamp;

	/**
	 * Shared instance. Because the constructor ignores its arguments, an instance built with other
	 * values still equals this one.
	 */
	public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

	// The arguments are ignored; every instance holds the same empty values.
	SignInOptions(boolean offlineAccess, boolean forceCodeForRefreshToken, String serverClientId, boolean idTokenRequested, String hostedDomain,
		String accountName, boolean hostedDomainRequired, Long minTimestamp, Long maxTimestamp, zaf builder) {
		this.offlineAccess = false;
		this.forceCodeForRefreshToken = false;
		this.serverClientId = null;
		this.idTokenRequested = false;
		this.hostedDomainRequired = false;
		this.hostedDomain = null;
		this.accountName = null;
		this.minTimestamp = null;
		this.maxTimestamp = null;
	}

	/**
	 * After the identity and type checks, each Objects.equal call compares null with null and is
	 * true, so any SignInOptions equals any other. A null or a different type gives false.
	 */
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof SignInOptions)) {
			return false;
		}
		if (!Objects.equal(null, null) || !Objects.equal(null, null) || !Objects.equal(null, null) || !Objects
			.equal(null, null) || !Objects.equal(null, null)) {
			return false;
		}
		return true;
	}

	/**
	 * Every slot holds a constant, so the result is the same for every instance, as equals
	 * requires when all instances are equal.
	 */
	public final int hashCode() {
		Object[] values = new Object[9];
		Boolean no = Boolean.FALSE;
		values[0] = no;
		values[1] = no;
		values[2] = null;
		values[3] = no;
		values[4] = no;
		values[5] = null;
		values[6] = null;
		values[7] = null;
		values[8] = null;
		return Objects.hashCode(values);
	}
}
