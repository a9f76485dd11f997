// Stand-in for ZlwAudioRecorder's RecordManager (com.zlw.main:recorderlib, not served here): the app's entry to
// the recorder; it keeps the settings and drives RecordHelper.
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

/**
 * Unlike the library, which routes recording through its own Service, each call here goes straight
 * to the RecordHelper singleton on the calling thread.
 */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();
    private RecordConfig config = new RecordConfig();

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Sets the default folder to the app's files; showLog is not used. */
    public void init(Application application, boolean showLog) {
        if (config.getRecordDir() == null) config.setRecordDir(application.getFilesDir().getAbsolutePath());
    }

    public void start() {
        RecordHelper.getInstance().start(config);
    }

    public void pause() {
        RecordHelper.getInstance().pause();
    }

    public void resume() {
        RecordHelper.getInstance().resume();
    }

    public void stop() {
        RecordHelper.getInstance().stop();
    }

    public void changeRecordDir(String recordDir) {
        config.setRecordDir(recordDir);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setRecordStateListener(RecordStateListener l) {
        RecordHelper.getInstance().setRecordStateListener(l);
    }

    public void setRecordResultListener(RecordResultListener l) {
        RecordHelper.getInstance().setRecordResultListener(l);
    }
}
