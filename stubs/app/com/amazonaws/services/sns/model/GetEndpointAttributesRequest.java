// Stand-in for the AWS SDK's GetEndpointAttributesRequest (com.amazonaws.services.sns.model): the
// request for an endpoint's attributes.
package com.amazonaws.services.sns.model;

public class GetEndpointAttributesRequest {

  private String endpointArn;

  public String getEndpointArn() {
    return endpointArn;
  }

  public void setEndpointArn(String endpointArn) {
    this.endpointArn = endpointArn;
  }
}
