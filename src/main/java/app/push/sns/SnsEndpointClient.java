/*
 * Wraps an Amazon SNS client to create, repair and subscribe mobile push endpoints under one
 * platform application. updateEndpoint looks up an existing endpoint and, if it is gone, falls
 * back to createEndpointWithData. That method registers the device token with the application ARN,
 * plus any user data as JSON. subscribe and unsubscribe attach an endpoint to a topic and remove
 * it again.
 */
package app.push.sns;

import android.text.TextUtils;

import app.push.api.SnsEndpointApi;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsEndpointClient implements SnsEndpointApi {

  private String applicationArn;

  private AmazonSNSClient snsClient;

  public AmazonSNSClient getSnsClient() {
    return snsClient;
  }

  public SnsEndpointClient(String applicationArn, AmazonSNSClient snsClient) {
    this.applicationArn = applicationArn;
    this.snsClient = snsClient;
  }

  /**
   * Turns the map into a flat JSON object and writes null values as empty strings, so {"name":
   * null} becomes {"name":""}.
   */
  private String toJson(Map<String, String> userData) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    for (String key : userData.keySet()) {
      String value = userData.get(key);
      if (value == null) value = "";
      jsonObject.put(key, value);
    }
    return jsonObject.toString();
  }

  @Override
  public String subscribe(String topicArn, String endpointArn) {
    // Subscribes with the "application" protocol and returns the new subscription ARN, which
    // unsubscribe later takes.
    return getSnsClient().subscribe(topicArn, "application", endpointArn).getSubscriptionArn();
  }

  /**
   * Returns the given ARN when the endpoint exists, and rewrites Token and Enabled only if the
   * stored token differs or Enabled is not "true". Example: stored token "a" with Enabled "false"
   * and new token "a" still triggers the update. If SNS reports the endpoint missing, a new one is
   * created and its ARN is returned, so callers must store the result; userData is used only in
   * that case.
   */
  @Override
  public String updateEndpoint(String arn, String token, Map<String, String> userData) throws JSONException {
    AmazonSNSClient snsClient = getSnsClient();
    String endpointArn = arn;
    try {
      GetEndpointAttributesRequest getEndpointAttributesRequest = new GetEndpointAttributesRequest();
      getEndpointAttributesRequest.setEndpointArn(endpointArn);
      GetEndpointAttributesResult getEndpointAttributesResult = snsClient.getEndpointAttributes(getEndpointAttributesRequest);
      Map<String, String> attributes = getEndpointAttributesResult.getAttributes();
      if (!TextUtils.equals(token, attributes.get("Token"))
          || !"true".equalsIgnoreCase(attributes.get("Enabled"))) {
        Map<String, String> newAttributes = new HashMap<>();
        newAttributes.put("Token", token);
        newAttributes.put("Enabled", "true");
        updateAttributes(endpointArn, newAttributes);
      }
    } catch (NotFoundException exception) {
      endpointArn = createEndpointWithData(token, userData);
    }
    return endpointArn;
  }

  @Override
  public String createEndpointWithData(String token, Map<String, String> userData) throws JSONException {
    AmazonSNSClient snsClient = getSnsClient();
    CreatePlatformEndpointRequest createEndpointRequest = new CreatePlatformEndpointRequest();
    createEndpointRequest.setPlatformApplicationArn(getApplicationArn());
    createEndpointRequest.setToken(token);
    // With null user data, the endpoint is created without custom data.
    if (userData != null) {
      createEndpointRequest.setCustomUserData(toJson(userData));
    }
    CreatePlatformEndpointResult createEndpointResponse = snsClient.createPlatformEndpoint(createEndpointRequest);
    return createEndpointResponse.getEndpointArn();
  }

  public String getApplicationArn() {
    return this.applicationArn;
  }

  public void updateAttributes(String endpointArn, Map<String, String> attributesMap) {
    AmazonSNSClient amazonSNSClient = getSnsClient();
    SetEndpointAttributesRequest setEndpointAttributesRequest = new SetEndpointAttributesRequest();
    setEndpointAttributesRequest.setEndpointArn(endpointArn);
    setEndpointAttributesRequest.setAttributes(attributesMap);
    amazonSNSClient.setEndpointAttributes(setEndpointAttributesRequest);
  }

  @Override
  public void unsubscribe(String subscriptionArn) {
    AmazonSNSClient snsClient = getSnsClient();
    snsClient.unsubscribe(subscriptionArn);
  }
}
