// Stand-in for the AWS SDK's SubscribeResult (com.amazonaws.services.sns.model): the ARN of a
// created subscription.
package com.amazonaws.services.sns.model;

public class SubscribeResult {

  private String subscriptionArn;

  public String getSubscriptionArn() {
    return subscriptionArn;
  }

  public void setSubscriptionArn(String subscriptionArn) {
    this.subscriptionArn = subscriptionArn;
  }
}
