// Stand-in for the Baidu TTS SDK's TtsMode: the engine mode passed to SpeechSynthesizer.initTts.
package com.baidu.tts.client;

/**
 * Only MIX exists here; the SDK also has ONLINE.
 */
public enum TtsMode {
    MIX
}
