// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider (com.amazonaws.auth): Cognito
// identity credentials for the AWS clients. Nothing is fetched; the SNS stand-in needs no
// credentials.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

  /**
   * The arguments are ignored here; the SDK uses them to obtain Cognito credentials.
   */
  public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
  }
}
