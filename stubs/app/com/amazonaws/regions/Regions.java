// Stand-in for the AWS SDK's Regions (com.amazonaws.regions): the region names the push code
// uses.
package com.amazonaws.regions;

public enum Regions {
  /**
   * Only one constant, unlike the SDK's full list of regions.
   */
  US_EAST_1
}
