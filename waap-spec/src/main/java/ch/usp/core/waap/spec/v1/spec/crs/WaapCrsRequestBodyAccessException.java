package ch.usp.core.waap.spec.v1.spec.crs;

import java.util.List;

/**
 * A location whose request bodies are not inspected for the given methods.
 */
public class WaapCrsRequestBodyAccessException {

  /**
   * HTTP request methods.
   */
  public enum Method {
    GET,
    HEAD,
    POST,
    PUT,
    DELETE,
    CONNECT,
    OPTIONS,
    TRACE,
    PATCH
  }

  private String location;
  private boolean regEx;
  private List<Method> methods = List.of();

  /**
   * The path prefix, or a regex when {@link #isRegEx()}.
   */
  public String getLocation() {
    return location;
  }

  /**
   * Whether the location is a regex.
   */
  public boolean isRegEx() {
    return regEx;
  }

  /**
   * The methods that the exception applies to.
   */
  public List<Method> getMethods() {
    return methods;
  }
}
