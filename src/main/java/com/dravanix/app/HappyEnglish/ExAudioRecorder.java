package com.dravanix.app.HappyEnglish;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a PCM WAV file over AudioRecord (8 kHz, mono, 16 bit). A reader
 * thread hands the recorder to RecordingWriteListener once per period; the listener reads one
 * buffer and appends it to the file. stop() writes the sizes into the header.
 */
public class ExAudioRecorder {
	private static final int SAMPLE_RATE = 8000;
	/** Milliseconds of sound per buffer. */
	private static final int PERIOD = 120;

	String outputFile = null;
	byte[] buffer = null;
	RandomAccessFile fileWriter = null;
	int payloadSize = 0;
	short bitsPerSample = 16;
	int maxAmplitude = 0;
	private AudioRecord audioRecord = null;
	private volatile boolean recording = false;
	private Thread reader = null;
	private final RecordingWriteListener writeListener = new RecordingWriteListener(this);

	/** Only the uncompressed (WAV) recorder is written: its one caller passes false. */
	public static ExAudioRecorder getInstance(boolean compressed) {
		return new ExAudioRecorder();
	}

	public void setOutputFile(String path) {
		outputFile = path;
	}

	short getShort(byte lo, byte hi) {
		return (short) ((lo & 0xff) | (hi << 8));
	}

	/** Opens the microphone and the file, and writes a WAV header whose sizes stop() fills in. */
	public void prepare() throws IOException {
		int frames = SAMPLE_RATE * PERIOD / 1000;
		buffer = new byte[frames * bitsPerSample / 8];
		int size = Math.max(buffer.length * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			throw new IOException("microphone not available");
		}
		try {
			fileWriter = new RandomAccessFile(outputFile, "rw");
		} catch (IOException e) {
			audioRecord.release();
			throw e;
		}
		fileWriter.setLength(0);
		fileWriter.writeBytes("RIFF");
		fileWriter.writeInt(0);
		fileWriter.writeBytes("WAVEfmt ");
		fileWriter.writeInt(Integer.reverseBytes(16));
		fileWriter.writeShort(Short.reverseBytes((short) 1));
		fileWriter.writeShort(Short.reverseBytes((short) 1));
		fileWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		fileWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE * bitsPerSample / 8));
		fileWriter.writeShort(Short.reverseBytes((short) (bitsPerSample / 8)));
		fileWriter.writeShort(Short.reverseBytes(bitsPerSample));
		fileWriter.writeBytes("data");
		fileWriter.writeInt(0);
		payloadSize = 0;
		maxAmplitude = 0;
	}

	public void start() {
		audioRecord.startRecording();
		recording = true;
		reader = new Thread() {
			@Override
			public void run() {
				while (recording && outputFile != null)
					writeListener.onPeriodicNotification(audioRecord);
			}
		};
		reader.start();
	}

	/** Ends the recording and completes the WAV file. */
	public void stop() {
		recording = false;
		try {
			reader.join();
		} catch (InterruptedException e) {
		}
		audioRecord.stop();
		audioRecord.release();
		if (fileWriter != null) {
			try {
				fileWriter.seek(4);
				fileWriter.writeInt(Integer.reverseBytes(36 + payloadSize));
				fileWriter.seek(40);
				fileWriter.writeInt(Integer.reverseBytes(payloadSize));
				fileWriter.close();
			} catch (IOException e) {
				Log.e(ExAudioRecorder.class.getName(), "cannot finish " + outputFile);
			}
			fileWriter = null;
		}
	}

	/** A write failed: the file is dropped and the reader stops. */
	void abortRecording() {
		recording = false;
		try {
			fileWriter.close();
		} catch (IOException e) {
		}
		fileWriter = null;
		new File(outputFile).delete();
		outputFile = null;
	}
}
