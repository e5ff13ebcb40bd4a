// Stand-in for the MP3 encoder sample's recording thread (com.example.mp3encodedemo): reads 16 kHz
// mono PCM from the microphone into the queue until stopRecording(). With autoStop it sends
// message 0 to the handler once the speaker has been silent for 3 s after speaking.
package com.example.mp3encodedemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.util.concurrent.BlockingQueue;

public class Mp3RecordingThread extends Thread {
	private static final int RATE = 16000;
	private final Handler handler;
	private final BlockingQueue<short[]> queue;
	private final boolean autoStop;
	private volatile boolean recording = true;

	public Mp3RecordingThread(Handler handler, BlockingQueue<short[]> queue, boolean autoStop) {
		this.handler = handler;
		this.queue = queue;
		this.autoStop = autoStop;
	}

	public void stopRecording() {
		recording = false;
	}

	@Override
	public void run() {
		int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
		record.startRecording();
		long spoken = 0, silent = 0;
		short[] buffer = new short[size / 2];
		while (recording) {
			int n = record.read(buffer, 0, buffer.length);
			if (n <= 0)
				continue;
			short[] block = new short[n];
			System.arraycopy(buffer, 0, block, 0, n);
			queue.add(block);
			if (!autoStop)
				continue;
			long sum = 0;
			for (short s : block)
				sum += Math.abs(s);
			if (sum / n > 500) {
				spoken++;
				silent = 0;
			} else if (spoken > 0 && (silent += n) >= 3 * RATE) {
				handler.sendEmptyMessage(0);
				spoken = 0;
			}
		}
		record.stop();
		record.release();
	}
}
