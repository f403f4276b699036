package app.settings2

import app.repository.StreamsRepository
import app.mapflags.MapFlags
import app.settings.SessionSettings
import app.streams.StreamSettingsMapper
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

/**
 * The app's map and video settings: the video streams shown per unit (and per video file), the
 * map layer and view flags, and the flags the screens ask for: isMuted is the app's first start,
 * isRecording whether notifications may be edited, isStreamActive whether the build is older than
 * 2204. The map type and the map settings' flags (app.mapflags.MapFlags) are kept in the session
 * store; the other map view flags and recording states are kept for this run only.
 */
class StreamsSettingsRepository(
    private val sessionLocal: SessionSettings,
    private val appSettings: AppSettingsLocal
) : StreamsRepository {

    private val recordingStates = mutableMapOf<Long, Boolean>()
    private val mapFlags = mutableMapOf<String, Int>()

    override fun getStreamsSettings(streamIndex: Long): UnitStreamsSettings =
        sessionLocal.getStreamsSettings(streamIndex)?.let { StreamSettingsMapper.toDomain(it) } ?: UnitStreamsSettings()

    override fun setStreamsSettings(streamIndex: Long, settings: UnitStreamsSettings) =
        sessionLocal.saveStreamsSettings(streamIndex, StreamSettingsMapper.toData(settings))

    override fun getStreamSettingsByName(streamIndex: Long, streamName: String): UnitStreamsSettings =
        sessionLocal.getStreamsSettingsFor(streamIndex, streamName)?.let { StreamSettingsMapper.toDomain(it) } ?: getStreamsSettings(streamIndex)

    override fun setStreamSettingsByName(streamIndex: Long, streamName: String, settings: UnitStreamsSettings) =
        sessionLocal.saveStreamsSettingsFor(streamIndex, streamName, StreamSettingsMapper.toData(settings))

    override fun getStreamStates(): MutableMap<Long, Boolean> = recordingStates
    override fun getRecordingStates(): MutableMap<Long, Boolean> = recordingStates
    override fun isStreamingEnabled(): Boolean = sessionLocal.isShowUnits()
    override fun getStreamUrl(): String = sessionLocal.getSessionHost()

    override fun isMuted(): Boolean = appSettings.isAnalyticsEnabled()
    override fun isRecording(): Boolean = !sessionLocal.isReadOnly()
    override fun isStreamActive(): Boolean = sessionLocal.isOutdatedFor2204()

    // Map layer, layer opacity and the map view flags.
    override fun setMaxStreams(localStreamLimit: Int) = sessionLocal.setMapType(localStreamLimit)
    override fun setResolution(resolution: Int) = sessionLocal.setMapSettings(resolution)
    override fun setAudioEnabled(b: Boolean) = flag("labels", if (b) 1 else 0)
    override fun setFrameRate(framesPerSecond: Int) = flag("zoom", framesPerSecond)
    override fun setStreamQuality(quality: Int) = flag("tiles", quality)
    override fun setBufferSize(size: Int) = flag("rotation", size)
    override fun setMuted(unit: Boolean) = flag("traffic", if (unit) 1 else 0)

    private fun flag(name: String, value: Int) {
        mapFlags[name] = value
    }

    /** Back to the default map type and flags. */
    override fun stopRecording() {
        mapFlags.clear()
        sessionLocal.setMapType(0)
        sessionLocal.setMapSettings(MapFlags.default())
    }

    /** Leaves the first start behind. */
    override fun stopStreams() = appSettings.setFirstStart(false)
}
