// Stand-in for ZlwAudioRecorder's RecordHelper (not served here): records the microphone with AudioRecord on
// one thread (pausing stops the AudioRecord, resuming appends), then writes the PCM data as a mono WAV file.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unlike the library's RecordHelper, no sound-level or FFT data is reported and no MP3 is made;
 * stopping always yields a WAV file named from the start time, and the PCM file is deleted
 * afterwards, also when recording fails.
 */
public class RecordHelper {
    public enum RecordState {IDLE, RECORDING, PAUSE, STOP, FINISH}

    private static final RecordHelper INSTANCE = new RecordHelper();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;

    public static RecordHelper getInstance() {
        return INSTANCE;
    }

    public void setRecordStateListener(RecordStateListener l) {
        stateListener = l;
    }

    public void setRecordResultListener(RecordResultListener l) {
        resultListener = l;
    }

    public synchronized void start(RecordConfig config) {
        if (state != RecordState.IDLE) return;
        File dir = new File(config.getRecordDir());
        dir.mkdirs();
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
        setState(RecordState.RECORDING);
        new Thread(() -> record(config, new File(dir, name + ".pcm"), new File(dir, name + ".wav")), "RecordHelper").start();
    }

    public synchronized void pause() {
        if (state == RecordState.RECORDING) setState(RecordState.PAUSE);
    }

    public synchronized void resume() {
        if (state == RecordState.PAUSE) setState(RecordState.RECORDING);
    }

    public synchronized void stop() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) setState(RecordState.STOP);
    }

    private synchronized void setState(RecordState s) {
        state = s;
        notifyAll();
        post(s, null);
    }

    private void post(RecordState s, String error) {
        main.post(() -> {
            if (stateListener == null) return;
            if (error != null) stateListener.onError(error);
            stateListener.onStateChange(s);
        });
    }

    private void record(RecordConfig config, File pcm, File wav) {
        int rate = config.getSampleRate(), enc = config.getEncodingConfig();
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, enc), 1024);
        AudioRecord ar = null;
        try {
            try (OutputStream out = new FileOutputStream(pcm)) {
                ar = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, enc, size);
                if (ar.getState() != AudioRecord.STATE_INITIALIZED) throw new IOException("AudioRecord could not be initialised");
                byte[] buf = new byte[size];
                while (true) {
                    synchronized (this) {
                        while (state == RecordState.PAUSE) wait();
                    }
                    if (state != RecordState.RECORDING) break;
                    ar.startRecording();
                    while (state == RecordState.RECORDING) {
                        int n = ar.read(buf, 0, size);
                        if (n > 0) out.write(buf, 0, n);
                    }
                    ar.stop();
                }
            }
            writeWav(pcm, wav, rate, enc == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
        } catch (Exception e) {
            state = RecordState.IDLE;
            post(RecordState.IDLE, e.toString());
            return;
        } finally {
            if (ar != null) ar.release();
            pcm.delete();
        }
        state = RecordState.IDLE;
        main.post(() -> {
            if (stateListener != null) stateListener.onStateChange(RecordState.FINISH);
            if (resultListener != null) resultListener.onResult(wav);
        });
    }

    private static void writeWav(File pcm, File wav, int rate, int bits) throws IOException {
        int len = (int) pcm.length(), block = bits / 8;
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + len).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * block).putShort((short) block).putShort((short) bits).put("data".getBytes()).putInt(len);
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(wav)) {
            out.write(h.array());
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }
}
