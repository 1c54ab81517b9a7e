package ch.usp.core.waap.spec.v1.render;

import com.google.protobuf.Any;
import io.envoyproxy.envoy.config.route.v3.FilterConfig;
import io.envoyproxy.envoy.config.route.v3.Route;

/**
 * Helpers for rendering the Envoy config.
 */
public final class WaapRenderUtil {

  private WaapRenderUtil() {
  }

  /**
   * Turns the named HTTP filter off for this route, by a disabled FilterConfig in its
   * typed_per_filter_config.
   */
  public static void disableFilterInRoute(final String filterName,
      final Route.Builder routeBuilder) {
    routeBuilder.putTypedPerFilterConfig(filterName,
        Any.pack(FilterConfig.newBuilder().setDisabled(true).build()));
  }
}
