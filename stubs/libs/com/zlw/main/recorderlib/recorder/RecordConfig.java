// Stand-in for ZlwAudioRecorder's RecordConfig (not served here): mono WAV recording settings.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;

/**
 * Unlike the library's RecordConfig, there is no output format or channel setting.
 */
public class RecordConfig {
    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
    private int sampleRate = 16000;
    private String recordDir;

    public int getEncodingConfig() {
        return encodingConfig;
    }

    public void setEncodingConfig(int encodingConfig) {
        this.encodingConfig = encodingConfig;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public void setRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }
}
