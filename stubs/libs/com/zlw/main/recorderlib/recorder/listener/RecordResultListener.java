// Stand-in for ZlwAudioRecorder's RecordResultListener (not served here): the finished file, on the main thread.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
