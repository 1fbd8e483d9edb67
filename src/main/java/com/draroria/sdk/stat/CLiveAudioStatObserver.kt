/*
 * Polls WebRTC statistics on a timer and reduces audio SSRC reports to a local input level and a
 * remote output level, which it hands to the RemonClient. startReport resets state and schedules
 * StatTimerTask, which asks the peer connection manager for stats with this observer as callback.
 * onComplete merges each batch into mStatsData by report id, scans the ssrc entries and fills the
 * shared AudioLevel. mStatsData is a concurrent map because the timer thread and the stats
 * callback may touch it on different threads. startReport must run before any onComplete, because
 * it sets audioReportData.
 */
package com.draroria.sdk.stat

import com.draroria.sdk.RemonClient
import java.util.concurrent.ConcurrentHashMap
import java.util.Timer
import java.util.TimerTask
import org.webrtc.StatsObserver
import org.webrtc.StatsReport

class CLiveAudioStatObserver(private var remonClient: RemonClient) : StatsObserver {

    companion object {
        const val TAG = "CLiveAudioStatObserver"

        const val AUDIO = "audio"
        const val GOOG_CANDIDATE_PAIR = "googCandidatePair"
        const val SSRC = "ssrc"
        const val SEND = "send"
        const val MEDIA_TYPE = "mediaType"
        const val VIDEO = "video"
        const val AUDIO_INPUT_LEVEL = "audioInputLevel"
        const val AUDIO_OUTPUT_LEVEL = "audioOutputLevel"
        const val VIDEO_BWE = "VideoBwe"
    }

    private var statsTimer: Timer? = null
    /**
     * Poll interval in milliseconds, after an initial 500 ms delay.
     */
    private var statPeriod: Long = 100
    /**
     * Entries persist across batches, so an id absent from a later batch keeps its old values
     * until startReport clears the map.
     */
    private val mStatsData: ConcurrentHashMap<String, RTCStats> = ConcurrentHashMap()
    /**
     * lateinit, so onComplete before startReport throws UninitializedPropertyAccessException.
     */
    private lateinit var audioReportData: AudioLevel

    fun startReport() {
        audioReportData = AudioLevel()
        mStatsData.clear()
        // Cancelling any earlier timer keeps repeated startReport calls from leaving two timers
        // polling at once.
        if (statsTimer != null) {
            statsTimer!!.cancel()
            statsTimer = null
        }
        statsTimer = Timer()
        val timerTask: TimerTask = StatTimerTask(remonClient, this)
        statsTimer!!.scheduleAtFixedRate(timerTask, 500, statPeriod)
    }

    fun stopReport() {
        if (statsTimer != null) {
            statsTimer!!.cancel()
            statsTimer = null
        }
    }

    private fun setStatsData(stats: Array<StatsReport>) {
        for (report in stats) {
            // An existing RTCStats is reused, and setStats clears its values, so each entry
            // reflects only the newest report for that id.
            var rtcStats = mStatsData[report.id]
            if (rtcStats == null) {
                rtcStats = RTCStats()
            }
            rtcStats.setStats(report)
            mStatsData[report.id] = rtcStats
        }
    }

    /* StatsObserver for peer connection */
    override fun onComplete(reports: Array<StatsReport>) {
        setStatsData(reports)

        for (data in mStatsData.values) {
            if (data.type != null) {
                when (data.type) {
                    SSRC -> {
                        val ssrc: String = data.id!!
                        // Ids ending in "send" are treated as outgoing streams and all others as
                        // received ones.
                        val isLocal: Boolean = ssrc.endsWith(SEND)
                        val isVideo: Boolean = VIDEO == data.get(MEDIA_TYPE)
                        val isAudio: Boolean = AUDIO == data.get(MEDIA_TYPE)

                        if (isAudio) {
                            if (isLocal) {
                                if (!isVideo) {
                                    val audioInputLevel: Int = data.getInt(AUDIO_INPUT_LEVEL)
                                    // If several matching SSRC entries exist, the last one visited
                                    // in map order wins.
                                    audioReportData.localInput = audioInputLevel
                                }
                            } else {
                                if (!isVideo) {
                                    val audioOutputLevel: Int = data.getInt(AUDIO_OUTPUT_LEVEL)
                                    audioReportData.remoteOutput = audioOutputLevel
                                }
                            }
                        }
                    }
                }
            }
        }
        // The same AudioLevel object is sent every time, mutated in place, and a level missing
        // from this batch keeps its previous value.
        remonClient?.onAudioLevelReport(audioReportData)
    }

    class StatTimerTask(private val remonClient: RemonClient, private val observer: StatsObserver) : TimerTask() {
        override fun run() {
            // With no peer connection manager the tick does nothing, so polling continues without
            // reports.
            if (remonClient.peerConnectionManager != null) {
                remonClient.peerConnectionManager.getStats(observer)
            }
        }
    }

    class RTCStats {
        var type: String? = null
        var id: String? = null
        var values: HashMap<String, String> = HashMap()

        fun setStats(report: StatsReport) {
            values.clear()
            id = report.id
            type = report.type

            for (value in report.values) {
                values[value.name] = value.value
            }
        }

        fun get(key: String): String? {
            return values[key]
        }

        /**
         * A missing key makes parseInt(null) throw NumberFormatException, as does text such as
         * "abc", so both return 0.
         */
        fun getInt(key: String): Int {
            var result: Int = 0
            val typeValue: String? = values[key]

            try {
                result = Integer.parseInt(typeValue)
            } catch (e: NumberFormatException) {
            }

            return result
        }
    }

    data class AudioLevel(var localInput: Int = 0, var remoteOutput: Int = 0)
}
