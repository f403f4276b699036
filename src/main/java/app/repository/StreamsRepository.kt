/*
 * Declares video stream settings and state: settings read and written per stream index, optionally
 * with a stream name; maps of stream and recording states keyed by Long; mute, activity and
 * recording flags; and setters for quality, buffer, resolution, audio, frame rate and stream
 * limit.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

interface StreamsRepository {

    /**
     * Takes a name on top of the index; getStreamsSettings reads by index alone.
     */
    fun getStreamSettingsByName(streamIndex: Long, streamName: String): UnitStreamsSettings
    fun setStreamSettingsByName(
        streamIndex: Long,
        streamName: String,
        settings: UnitStreamsSettings
    )

    fun getStreamsSettings(streamIndex: Long): UnitStreamsSettings
    fun setStreamsSettings(streamIndex: Long, settings: UnitStreamsSettings)

    fun getStreamStates(): MutableMap<Long, Boolean>
    fun isStreamingEnabled(): Boolean
    fun getStreamUrl(): String

    fun isMuted(): Boolean

    fun setMuted(unit: Boolean)
    fun setStreamQuality(quality: Int)
    fun setBufferSize(size: Int)

    fun isStreamActive(): Boolean
    fun isRecording(): Boolean
    fun getRecordingStates(): MutableMap<Long, Boolean>

    fun stopStreams()
    fun stopRecording()
    fun setResolution(resolution: Int)
    fun setAudioEnabled(b: Boolean)
    fun setFrameRate(framesPerSecond: Int)
    fun setMaxStreams(localStreamLimit: Int)

}
