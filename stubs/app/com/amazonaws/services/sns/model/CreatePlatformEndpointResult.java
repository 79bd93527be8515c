// Stand-in for the AWS SDK's CreatePlatformEndpointResult (com.amazonaws.services.sns.model): the
// ARN of a created platform endpoint.
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointResult {

  private String endpointArn;

  public String getEndpointArn() {
    return endpointArn;
  }

  public void setEndpointArn(String endpointArn) {
    this.endpointArn = endpointArn;
  }
}
