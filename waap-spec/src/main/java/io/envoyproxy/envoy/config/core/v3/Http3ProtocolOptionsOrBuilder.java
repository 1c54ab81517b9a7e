package io.envoyproxy.envoy.config.core.v3;

/**
 * Read-only view shared by the Http3ProtocolOptions message and its builder. The plain booleans
 * carry no presence, so unset reads as false. The BoolValue and QuicProtocolOptions fields do
 * carry presence: check the has methods, because the getters return a default instance when unset.
 * This lets an explicit false be told apart from no override.
 */
public interface Http3ProtocolOptionsOrBuilder
    extends
    // @@protoc_insertion_point(interface_extends:envoy.config.core.v3.Http3ProtocolOptions)
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * Allows extended CONNECT requests.
   * </pre>
   *
   * @return The allowExtendedConnect.
   */
  boolean getAllowExtendedConnect();

  /**
   * <pre>
   * Disables QPACK compression.
   * </pre>
   *
   * @return The disableQpack.
   */
  boolean getDisableQpack();

  /**
   * <pre>
   * Allows proxying HTTP3 METADATA frames.
   * </pre>
   *
   * @return The allowMetadata.
   */
  boolean getAllowMetadata();

  /**
   * <pre>
   * Whether an invalid HTTP message is treated as a stream error
   * instead of a connection error.
   * </pre>
   *
   * @return Whether the overrideStreamErrorOnInvalidHttpMessage field is set.
   */
  boolean hasOverrideStreamErrorOnInvalidHttpMessage();

  /**
   * <pre>
   * Whether an invalid HTTP message is treated as a stream error
   * instead of a connection error.
   * </pre>
   *
   * @return The overrideStreamErrorOnInvalidHttpMessage.
   */
  com.google.protobuf.BoolValue getOverrideStreamErrorOnInvalidHttpMessage();

  /**
   * <pre>
   * Whether an invalid HTTP message is treated as a stream error
   * instead of a connection error.
   * </pre>
   */
  com.google.protobuf.BoolValueOrBuilder getOverrideStreamErrorOnInvalidHttpMessageOrBuilder();

  /**
   * <pre>
   * Quic protocol options.
   * </pre>
   *
   * @return Whether the quicProtocolOptions field is set.
   */
  boolean hasQuicProtocolOptions();

  /**
   * <pre>
   * Quic protocol options.
   * </pre>
   *
   * @return The quicProtocolOptions.
   */
  QuicProtocolOptions getQuicProtocolOptions();

  /**
   * <pre>
   * Quic protocol options.
   * </pre>
   */
  QuicProtocolOptionsOrBuilder getQuicProtocolOptionsOrBuilder();
}
