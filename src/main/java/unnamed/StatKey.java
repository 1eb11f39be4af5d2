package unnamed;

/**
 * The rows of the connection details, in the order RemoteConnectionInfo.toDisplayRows gives them;
 * ConnectionStatsOverlay picks each row's label by ordinal, so the order must stay.
 */
public enum StatKey {
    NETWORK_LATENCY,
    FRAME_DELAY,
    FRAME_RATE,
    BANDWIDTH,
    PACKET_LOSS,
    CONNECTION,
    CODEC,
    RESOLUTION,
    DECODER,
    AUDIO_CODEC,
    AUDIO_CHANNELS,
    AUDIO_SAMPLE_RATE,
    AUDIO_BITRATE,
    AUDIO_JITTER,
    AUDIO_LOSS,
    AUDIO_CONCEALED
}
