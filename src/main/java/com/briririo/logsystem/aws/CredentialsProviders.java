/*
 * Wraps three optional credential strings in one fixed session-credentials object and hands it out
 * through an SDK credentials provider. The defaults variant first sets to null the arguments
 * picked by a bit mask, then passes the rest to createProvider.
 */
package com.briririo.logsystem.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CredentialsProviders {

  @NonNull
  public static final AWSCredentialsProvider createProvider(
      @Nullable String accessKeyId,
      @Nullable String secretKey,
      @Nullable String sessionToken
  ) {
    return new AWSCredentialsProvider() {
      @NonNull
      private StaticSessionCredentials credentials;

      {
        // Built once per provider. Every getCredentials call returns this same object, and refresh
        // leaves it as it is.
        credentials = new StaticSessionCredentials(accessKeyId, secretKey, sessionToken);
      }

      @Override
      @NonNull
      public AWSCredentials getCredentials() {
        return credentials;
      }

      @Override
      public void refresh() {

      }
    };
  }

  // Each set bit in defaultsMask replaces the matching argument with null.
  public static AWSCredentialsProvider createProviderWithDefaults(
      String accessKeyId,
      String secretKey,
      String sessionToken,
      int defaultsMask,
      Object marker
  ) {
    // Example: defaultsMask 5 sets bits 1 and 4, so accessKeyId and sessionToken become null and
    // only secretKey passes through.
    return createProvider(
        (defaultsMask & 1) != 0 ? null : accessKeyId,
        (defaultsMask & 2) != 0 ? null : secretKey,
        (defaultsMask & 4) != 0 ? null : sessionToken);
  }
}
