// Stand-in for the AWS SDK's NotFoundException (com.amazonaws.services.sns.model): SNS's answer
// for an ARN it does not know.
package com.amazonaws.services.sns.model;

/**
 * A plain RuntimeException here; in the SDK it is an AmazonServiceException.
 */
public class NotFoundException extends RuntimeException {

  public NotFoundException(String message) {
    super(message);
  }
}
