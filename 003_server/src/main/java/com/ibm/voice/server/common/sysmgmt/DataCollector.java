/*
 * Declares the contract for components that report management data, plus the string tags used as
 * keys in the data they report. getData takes one of the FILTER_ values and returns a HashMap
 * keyed by these tags. Most tags are dotted names that begin with one of the top-level category
 * strings (sdp, asr, tts, rtsp, mc, tp), which groups related values. Implementations supply the
 * values; this interface only fixes the key names and the filter codes.
 */
package com.ibm.voice.server.common.sysmgmt;

import java.util.HashMap;

public interface DataCollector
{
    /**
     * Current data collection filter values.
     */
    int FILTER_ALL = 3;
    /**
     * FILTER_ALL's value 3 equals FILTER_BASE | FILTER_EXTENDED (1 | 2), so a collector that tests
     * the filter bit by bit sees both the base and the extended flag for it.
     */
    int FILTER_BASE = 1;
    int FILTER_EXTENDED = 2;

    /**
     * Base Data Collection Tags
     */
    String WVS_VERSION = "wvs.version";
    /**
     * This is a value paired with the WVS_VERSION key rather than a key itself; it is fixed when
     * the code is built, not read at run time.
     */
    String WVS_VERSION_VALUE = "5.1";
    String CPU_AVG = "system.cpu.avg";
    String CPU_UTIL = "system.cpu.util";
    String MEMORY_FREE = "system.memory.free";
    String ALL_STATUS = "all.status";

    // Top level categories
    String SDP_INFO = "sdp";
    String ASR_INFO = "asr";
    String TTS_INFO = "tts";
    String RTSP_INFO = "rtsp";
    String MC_INFO = "mc";
    String TP_INFO = "tp";

    // TTS Data
    String TTS_CONFIG_ENGINES = "tts.engines.config";
    String TTS_AVAILABLE_ENGINES = "tts.engines.available";
    /**
     * Unlike the other TTS tags, this value begins with "synthesizer" rather than "tts.".
     */
    String TTS_INUSE_ENGINES = "synthesizer.engines.inuse";
    String TTS_STATUS = "tts.status";
    String TTS_FAILOVER_COUNTER = "tts.failover";
    String TTS_BEAN_DATA = "tts.bean";
    String TTS_BEAN_STATE = "tts.bean.state";
    String TTS_BEAN_SID = "tts.bean.sid";
    String TTS_BEAN_PORT = "tts.bean.port";

    // Recognition Stats
    String RECO_STATS_MATCH = "reco.stats.match";
    String RECO_STATS_NOMATCH = "reco.stats.nomatch";
    String RECO_STATS_NOINPUT = "reco.stats.noinput";
    String RECO_STATS_ERROR = "reco.stats.error";

    // ASR Data
    String ASR_CONFIG_ENGINES = "asr.engines.config";
    String ASR_AVAILABLE_ENGINES = "asr.engines.available";
    String ASR_INUSE_ENGINES = "asr.engines.inuse";
    String ASR_STATUS = "asr.status";
    String ASR_FAILOVER_COUNTER = "asr.failover";
    String ASR_CONFIG_LANGUAGES = "asr.languages";
    String ASR_BEAN_DATA = "asr.bean";
    String ASR_BEAN_STATE = "asr.bean.state";
    String ASR_BEAN_SID = "asr.bean.sid";
    String ASR_BEAN_PORT = "asr.bean.port";
    String ASR_BEAN_RESOURCE_ID = "asr.bean.resid";
    String ASR_BEAN_LANG = "asr.bean.lang";
    String ASR_BEAN_CURRENT_GRAMMARS = "asr.bean.grammars";
    String ASR_BEAN_GRAMMAR_CACHE = "asr.bean.grammars.memory";
    String ASR_AVERAGE_USAGE = "asr.average.usage";
    String ASR_HWM_USAGE = "asr.hwm.usage";

    // DTMF	Data
    String DTMF_CONFIG = "dtmf.config";
    String DTMF_AVAILABLE = "dtmf.available";
    String DTMF_INUSE = "dtmf.inuse";
    String DTMF_BEAN_DATA = "dtmf.bean";
    String DTMF_BEAN_SID = "dtmf.sid";
    String DTMF_AVERAGE_USAGE = "dtmf.average.usage";
    String DTMF_HWM_USAGE = "dtmf.hwm.usage";

    // RTSP Data
    String RTSP_SESSIONS_SERVED = "rtsp.sessions-served";
    String RTSP_SESSIONS_DROPPED = "rtsp.sessions-dropped";
    String RTSP_STATUS = "rtsp.status";

    // MC Data
    String MC_PACKETSEND_DISTRIB = "mc.rtp-distrib";
    String MC_TOTAL_SENDS = "mc.rtp-sends";
    String MC_ASR_FAIL_CTRL = "mc.asr-fail-ctrl";
    String MC_DTMF_FAIL_CTRL = "mc.dtmf-fail-ctrl";
    String MC_TTS_FAIL_CTRL = "mc.tts-fail-ctrl";
    String MC_ASR_FAIL_MEDIA = "mc.asr-fail-media";
    String MC_DTMF_FAIL_MEDIA = "mc.dtmf-fail-media";
    /**
     * Unlike the other MC tags, this value has no "mc." prefix.
     */
    String MC_ASR_RTP_SEQ = "asr-rtp-out-of-seq";

    // Locale Info
    String TTS_INSTALLED = "tts.installed";
    String ASR_INSTALLED = "asr.installed";
    /**
     * This has the same string as ASR_CONFIG_LANGUAGES, so both constants address one entry in a
     * map returned by getData.
     */
    String ASR_LANGUAGES = "asr.languages";

    /**
     * The filter argument is expected to be one of the FILTER_ constants, and the returned map is
     * keyed by the tags above.
     */
    HashMap getData(int filter) throws DataCollectorException;
}
