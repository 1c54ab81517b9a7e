/*
 * Reads a WAAP spec from the YAML file in the first argument and prints what the Coraza renderers
 * make of it. The output is the directives, the names of HTTP filters added to an empty list, the
 * listener YAML from the second argument with Coraza filled in, and a route named health with
 * Coraza off. A missing first argument throws before any output; a missing second one throws only
 * after the filter names.
 */
import ch.usp.core.waap.spec.v1.render.crs.WaapToCoraza;
import ch.usp.core.waap.spec.v1.render.crs.WaapToCorazaDirectives;
import ch.usp.core.waap.spec.v1.spec.WaapSpec;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.google.protobuf.TextFormat;
import com.google.protobuf.TypeRegistry;
import io.envoyproxy.envoy.config.route.v3.FilterConfig;
import io.envoyproxy.envoy.config.route.v3.Route;
import io.envoyproxy.envoy.extensions.filters.network.http_connection_manager.v3.HttpFilter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders the Coraza settings for a spec file and a listener file named on the command line.
 */
public class RenderCoraza {

  /**
   * Prints the directives, the HTTP filter names, the listener YAML and a route with Coraza off.
   */
  public static void main(final String[] args) throws Exception {
    WaapSpec spec = new YAMLMapper().readValue(new File(args[0]), WaapSpec.class);

    System.out.println("# Coraza directives");
    new WaapToCorazaDirectives().waapToCoraza(spec).forEach(System.out::println);

    List<HttpFilter> httpFilters = new ArrayList<>();
    // The list starts empty, so the printed names are only what the call appends; with no crs
    // section or mode DISABLED the heading stands alone.
    WaapToCoraza.addCorazaFilterIfEnabled(spec, httpFilters);
    System.out.println("\n# HTTP filters");
    httpFilters.forEach(filter -> System.out.println(filter.getName()));

    System.out.println("\n# Listeners");
    System.out.print(WaapToCoraza.setCorazaFilterInListenersYamlIfEnabled(spec,
        Files.readString(Path.of(args[1]))));

    Route.Builder route = Route.newBuilder().setName("health");
    WaapToCoraza.disableCorazaFilterInRoute(route);
    System.out.println("\n# Route with Coraza off");
    // The Coraza entry is a packed Any; registering the FilterConfig descriptor lets the printer
    // show its fields, such as disabled: true, instead of a type URL and raw bytes.
    System.out.print(TextFormat.printer().usingTypeRegistry(
        TypeRegistry.newBuilder().add(FilterConfig.getDescriptor()).build()).printToString(route));
  }
}
