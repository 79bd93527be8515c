// Stand-in for the AWS SDK's SetEndpointAttributesRequest (com.amazonaws.services.sns.model): the
// request to change an endpoint's attributes.
package com.amazonaws.services.sns.model;

import java.util.Map;

public class SetEndpointAttributesRequest {

  private String endpointArn;

  private Map<String, String> attributes;

  public String getEndpointArn() {
    return endpointArn;
  }

  public void setEndpointArn(String endpointArn) {
    this.endpointArn = endpointArn;
  }

  public Map<String, String> getAttributes() {
    return attributes;
  }

  public void setAttributes(Map<String, String> attributes) {
    this.attributes = attributes;
  }
}
