// Stand-in for the AWS SDK's CreatePlatformEndpointRequest (com.amazonaws.services.sns.model): the
// request for a new platform endpoint.
package com.amazonaws.services.sns.model;

/**
 * Only getters and setters here; the SDK class also has fluent withX methods.
 */
public class CreatePlatformEndpointRequest {

  private String platformApplicationArn;

  private String token;

  private String customUserData;

  public String getPlatformApplicationArn() {
    return platformApplicationArn;
  }

  public void setPlatformApplicationArn(String platformApplicationArn) {
    this.platformApplicationArn = platformApplicationArn;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getCustomUserData() {
    return customUserData;
  }

  public void setCustomUserData(String customUserData) {
    this.customUserData = customUserData;
  }
}
