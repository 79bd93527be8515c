package app.push.api;

import org.json.JSONException;

import java.util.Map;

/**
 * The SNS calls the push registration makes. Parameter names follow what each call does.
 */
public interface SnsEndpointApi {

  /**
   * Subscribes the endpoint to the topic (SNS subscribe with protocol "application").
   *
   * @return the subscription ARN
   */
  String subscribe(String topicArn, String endpointArn);

  /**
   * Puts the token on the endpoint and enables it. A missing endpoint is created again with the
   * user data.
   *
   * @return the endpoint ARN, which differs from arn when the endpoint was created again
   */
  String updateEndpoint(String arn, String token, Map<String, String> userData) throws JSONException;

  /**
   * Creates a platform endpoint for the token, with the user data as its custom user data.
   *
   * @return the endpoint ARN
   */
  String createEndpointWithData(String token, Map<String, String> userData) throws JSONException;

  /**
   * Removes the subscription (SNS unsubscribe).
   */
  void unsubscribe(String subscriptionArn);
}
