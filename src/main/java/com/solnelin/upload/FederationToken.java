/*
 * Immutable holder for one set of temporary credentials: the constructor fixes all four values and
 * the getters only return them, so fresh credentials mean a new instance, as FederationTokenGetter
 * builds from each server reply.
 */
package com.solnelin.upload;

/**
 * Temporary OSS credentials issued by the app server.
 */
public class FederationToken {
	private final String mAccessKeyId;
	private final String mAccessKeySecret;
	private final String mSecurityToken;
	private final long mExpiration;

	public FederationToken(String accessKeyId, String accessKeySecret, String securityToken, long expiration) {
		mAccessKeyId = accessKeyId;
		mAccessKeySecret = accessKeySecret;
		mSecurityToken = securityToken;
		mExpiration = expiration;
	}

	public String getAccessKeyId() {
		return mAccessKeyId;
	}

	public String getAccessKeySecret() {
		return mAccessKeySecret;
	}

	public String getSecurityToken() {
		return mSecurityToken;
	}

	/**
	 * Expiry time in seconds since 1970.
	 */
	public long getExpiration() {
		return mExpiration;
	}
}
