/*
 * Holds an access key id, a secret key and a session token in final fields and returns them
 * unchanged through the SDK session-credentials getters. None of the three is checked, so any may
 * be null.
 */
package com.briririo.logsystem.aws;

import com.amazonaws.auth.AWSSessionCredentials;

import androidx.annotation.Nullable;

public final class StaticSessionCredentials implements AWSSessionCredentials {

  final String accessKeyId;
  final String secretKey;
  final String sessionToken;

  /**
   * Package-private, so instances are built inside this package, as
   * CredentialsProviders.createProvider does.
   */
  StaticSessionCredentials(String accessKeyId, String secretKey, String sessionToken) {
    this.accessKeyId = accessKeyId;
    this.secretKey = secretKey;
    this.sessionToken = sessionToken;
  }

  @Override
  @Nullable
  public String getAWSAccessKeyId() {
    return accessKeyId;
  }

  @Override
  @Nullable
  public String getAWSSecretKey() {
    return secretKey;
  }

  @Override
  @Nullable
  public String getSessionToken() {
    return sessionToken;
  }
}
