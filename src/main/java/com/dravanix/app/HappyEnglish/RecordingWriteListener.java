/*
 * Copies audio from an AudioRecord into an ExAudioRecorder's file at each periodic notification.
 * Each write adds the buffer length to payloadSize and raises maxAmplitude to the largest sample
 * seen. Nothing happens while outputFile is null, and any exception aborts the recording.
 */
package com.dravanix.app.HappyEnglish;

import android.media.AudioRecord;
import android.util.Log;

class RecordingWriteListener implements AudioRecord.OnRecordPositionUpdateListener {

    RecordingWriteListener(ExAudioRecorder recorder) {
        this.recorder = recorder;
    }

    public void onMarkerReached(AudioRecord audioRecord) {
    }

    public void onPeriodicNotification(AudioRecord audioRecord) {
        if (recorder.outputFile != null) {
            audioRecord.read(recorder.buffer, 0, recorder.buffer.length);
            try {
                recorder.fileWriter.write(recorder.buffer);
                recorder.payloadSize += recorder.buffer.length;
                if (recorder.bitsPerSample == 16) {
                    // Samples are built from byte pairs by getShort and compared as signed values,
                    // so the peak tracks the largest value, not the largest magnitude.
                    for (int k = 0; k < recorder.buffer.length / 2; k++) { // 16bit sample size
                        short curSample = recorder.getShort(recorder.buffer[k*2], recorder.buffer[k*2 + 1]);
                        if (curSample > recorder.maxAmplitude) { // Check amplitude
                            recorder.maxAmplitude = curSample;
                        }
                    }
                } else { // 8bit sample size
                    // The 8-bit path compares each raw byte as a signed Java byte.
                    for (int k = 0; k < recorder.buffer.length; k++) {
                        if (recorder.buffer[k] > recorder.maxAmplitude) {
                            recorder.maxAmplitude = recorder.buffer[k];
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(ExAudioRecorder.class.getName(), "recording is aborted");
                recorder.abortRecording();
            }
        }

    }

    final ExAudioRecorder recorder;

}
