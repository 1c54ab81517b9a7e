package ch.usp.core.waap.spec.v1.spec;

import ch.usp.core.waap.spec.v1.spec.crs.WaapCrs;

/**
 * A WAAP spec as read from YAML.
 */
public class WaapSpec {

  private WaapCrs crs;

  /**
   * The CRS settings, null when the spec gives none.
   */
  public WaapCrs getCrs() {
    return crs;
  }
}
