// Stand-in for the AWS SDK's Region (com.amazonaws.regions): the region object an SNS client is
// pointed at. The SNS stand-in keeps one state for all regions.
package com.amazonaws.regions;

public class Region {

  private Region() {
  }

  public static Region getRegion(Regions region) {
    // The argument is ignored, unlike the SDK, which returns that region's own object.
    return new Region();
  }
}
