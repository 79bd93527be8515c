/*
 * Builds an SnsEndpointClient from the current PushConfig, so setConfig must run first.
 * Credentials come from a caching Cognito provider for the configured identity pool, and the SNS
 * client is set to the same region.
 */
package app.push.sns;

import app.push.AwsConstants;
import app.push.PushConfig;
import app.push.PushManager;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.AmazonSNSClient;

public class SnsEndpointFactory {

  public static SnsEndpointClient create(Context context) {
    PushConfig config = PushManager.getConfig();
    String platformArn = config.platformArn;
    String identityPoolId = config.identityPoolId;
    CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
        context.getApplicationContext(),
        identityPoolId,
        AwsConstants.REGION);
    AmazonSNSClient snsClient = new AmazonSNSClient(credentialsProvider);
    snsClient.setRegion(AwsConstants.REGION_INFO);
    return new SnsEndpointClient(platformArn, snsClient);
  }

}
