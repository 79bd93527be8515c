/*
 * Fixes the AWS region once, both as an enum value and as the matching Region object.
 */
package app.push;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

public class AwsConstants {

  public static final Regions REGION = Regions.US_EAST_1;

  public static final Region REGION_INFO = Region.getRegion(REGION);

}
