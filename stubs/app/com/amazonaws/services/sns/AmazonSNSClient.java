// Stand-in for the AWS SDK's AmazonSNSClient (com.amazonaws.services.sns): Amazon SNS, not
// served. Platform endpoints and topic subscriptions are kept in this process (static state shared
// by all clients); endpoints() and subscriptions() are the stand-in's inspection point.
package com.amazonaws.services.sns;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AmazonSNSClient {

  /**
   * Endpoint ARN to the endpoint's attributes ("Token", "Enabled", "CustomUserData").
   */
  private static final Map<String, Map<String, String>> ENDPOINTS = new LinkedHashMap<>();

  /**
   * Subscription ARN to the subscription's attributes ("SubscriptionArn", "TopicArn", "Protocol",
   * "Endpoint").
   */
  private static final Map<String, Map<String, String>> SUBSCRIPTIONS = new LinkedHashMap<>();

  /**
   * The credentials are ignored here; the SDK signs every request with them.
   */
  public AmazonSNSClient(CognitoCachingCredentialsProvider credentialsProvider) {
  }

  /**
   * Ignored here; in the SDK this sets the endpoint the client calls.
   */
  public void setRegion(Region region) {
  }

  /**
   * The endpoint ARN is the application ARN with "app/" turned into "endpoint/" and a generated
   * id appended. Enabled starts as "true"; CustomUserData is kept when the request has it.
   */
  public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
    // Each call makes a new endpoint, even for a token already registered; SNS instead returns the
    // existing endpoint's ARN when the token and attributes match.
    String endpointArn = request.getPlatformApplicationArn().replace(":app/", ":endpoint/")
        + "/" + UUID.randomUUID();
    Map<String, String> attributes = new HashMap<>();
    attributes.put("Token", request.getToken());
    attributes.put("Enabled", "true");
    if (request.getCustomUserData() != null) {
      attributes.put("CustomUserData", request.getCustomUserData());
    }
    ENDPOINTS.put(endpointArn, attributes);
    CreatePlatformEndpointResult result = new CreatePlatformEndpointResult();
    result.setEndpointArn(endpointArn);
    return result;
  }

  /**
   * Throws NotFoundException for an unknown endpoint ARN. The result holds a copy.
   */
  public GetEndpointAttributesResult getEndpointAttributes(GetEndpointAttributesRequest request) {
    GetEndpointAttributesResult result = new GetEndpointAttributesResult();
    result.setAttributes(new HashMap<>(getEndpoint(request.getEndpointArn())));
    return result;
  }

  /**
   * Overwrites the given attributes, keeps the others. Throws NotFoundException for an unknown
   * endpoint ARN.
   */
  public void setEndpointAttributes(SetEndpointAttributesRequest request) {
    getEndpoint(request.getEndpointArn()).putAll(request.getAttributes());
  }

  /**
   * The subscription ARN is the topic ARN with a generated id appended.
   */
  public SubscribeResult subscribe(String topicArn, String protocol, String endpoint) {
    String subscriptionArn = topicArn + ":" + UUID.randomUUID();
    Map<String, String> attributes = new HashMap<>();
    attributes.put("SubscriptionArn", subscriptionArn);
    attributes.put("TopicArn", topicArn);
    attributes.put("Protocol", protocol);
    attributes.put("Endpoint", endpoint);
    SUBSCRIPTIONS.put(subscriptionArn, attributes);
    SubscribeResult result = new SubscribeResult();
    result.setSubscriptionArn(subscriptionArn);
    return result;
  }

  public void unsubscribe(String subscriptionArn) {
    SUBSCRIPTIONS.remove(subscriptionArn);
  }

  private static Map<String, String> getEndpoint(String endpointArn) {
    Map<String, String> attributes = ENDPOINTS.get(endpointArn);
    if (attributes == null) {
      throw new NotFoundException("Endpoint does not exist: " + endpointArn);
    }
    return attributes;
  }

  /**
   * Stand-in's inspection point, not SDK API: the live endpoints, endpoint ARN to attributes.
   * A test may read it, remove an endpoint (as if deleted in SNS) or clear it.
   */
  public static Map<String, Map<String, String>> endpoints() {
    return ENDPOINTS;
  }

  /**
   * Stand-in's inspection point, not SDK API: the live subscriptions, subscription ARN to
   * attributes ("TopicArn", "Endpoint", ...). A test may read or clear it.
   */
  public static Map<String, Map<String, String>> subscriptions() {
    return SUBSCRIPTIONS;
  }
}
