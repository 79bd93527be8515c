// Stand-in for the AWS SDK's GetEndpointAttributesResult (com.amazonaws.services.sns.model): an
// endpoint's attributes.
package com.amazonaws.services.sns.model;

import java.util.Map;

public class GetEndpointAttributesResult {

  private Map<String, String> attributes;

  public Map<String, String> getAttributes() {
    return attributes;
  }

  public void setAttributes(Map<String, String> attributes) {
    this.attributes = attributes;
  }
}
