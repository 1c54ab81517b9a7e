/*
 * Checks that the generated read interfaces return the same values from a built message and from
 * its builder. Http3ProtocolOptions is read both after a round trip through bytes and straight
 * from the builder. Mutations is read after such a round trip only, with its repeated fields in
 * the order they were added.
 */
package io.envoyproxy.envoy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.BoolValue;
import io.envoyproxy.envoy.config.common.mutation_rules.v3.HeaderMutation;
import io.envoyproxy.envoy.config.core.v3.Http3ProtocolOptions;
import io.envoyproxy.envoy.config.core.v3.Http3ProtocolOptionsOrBuilder;
import io.envoyproxy.envoy.config.core.v3.KeyValueMutation;
import io.envoyproxy.envoy.extensions.filters.http.header_mutation.v3.Mutations;
import io.envoyproxy.envoy.extensions.filters.http.header_mutation.v3.MutationsOrBuilder;
import org.junit.jupiter.api.Test;

class EnvoyReadViewsTest {

  @Test
  void http3ProtocolOptionsReadThroughTheView() throws Exception {
    Http3ProtocolOptions.Builder builder = Http3ProtocolOptions.newBuilder()
        .setAllowExtendedConnect(true).setAllowMetadata(true)
        .setOverrideStreamErrorOnInvalidHttpMessage(BoolValue.of(false));
    // Serializing and parsing again shows that the set fields survive the wire format.
    Http3ProtocolOptionsOrBuilder parsed =
        Http3ProtocolOptions.parseFrom(builder.build().toByteArray());
    // The same checks run on the parsed message and the builder, so both sides of the interface
    // must agree.
    for (Http3ProtocolOptionsOrBuilder view : new Http3ProtocolOptionsOrBuilder[]{parsed,
        builder}) {
      assertTrue(view.getAllowExtendedConnect());
      assertFalse(view.getDisableQpack());
      assertTrue(view.getAllowMetadata());
      // The wrapper holds false, yet has reports it as set, which tells it apart from an absent
      // value.
      assertTrue(view.hasOverrideStreamErrorOnInvalidHttpMessage());
      assertFalse(view.getOverrideStreamErrorOnInvalidHttpMessage().getValue());
      // A message field never set reports has as false, even though its getter returns a default
      // instance.
      assertFalse(view.hasQuicProtocolOptions());
    }
    // Only disable_qpack is set, so the wrapper field must read as absent after parsing.
    Http3ProtocolOptionsOrBuilder unset = Http3ProtocolOptions.parseFrom(
        Http3ProtocolOptions.newBuilder().setDisableQpack(true).build().toByteArray());
    assertTrue(unset.getDisableQpack());
    assertFalse(unset.hasOverrideStreamErrorOnInvalidHttpMessage());
  }

  @Test
  void mutationsReadThroughTheView() throws Exception {
    MutationsOrBuilder view = Mutations.parseFrom(Mutations.newBuilder()
        .addRequestMutations(HeaderMutation.newBuilder().setRemove("x-debug"))
        .addRequestMutations(HeaderMutation.newBuilder().setRemove("x-trace"))
        .addResponseMutations(HeaderMutation.newBuilder().setRemove("server"))
        .addQueryParameterMutations(KeyValueMutation.newBuilder().setRemove("token"))
        .build().toByteArray());
    assertEquals(2, view.getRequestMutationsCount());
    // Repeated fields keep their add order, so index 1 is the second removal, x-trace.
    assertEquals("x-trace", view.getRequestMutations(1).getRemove());
    assertEquals("x-debug", view.getRequestMutationsOrBuilder(0).getRemove());
    assertEquals(2, view.getRequestMutationsList().size());
    assertEquals(1, view.getResponseMutationsCount());
    // The OrBuilder list view must give the same element as the plain list and index getters.
    assertEquals("server", view.getResponseMutationsOrBuilderList().get(0).getRemove());
    assertEquals(1, view.getQueryParameterMutationsCount());
    assertEquals("token", view.getQueryParameterMutations(0).getRemove());
    assertEquals("token", view.getQueryParameterMutationsList().get(0).getRemove());
  }
}
