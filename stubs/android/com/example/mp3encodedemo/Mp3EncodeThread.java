// Stand-in for the MP3 encoder sample's encoding thread (com.example.mp3encodedemo): takes 16 kHz
// mono PCM blocks from the queue and writes dir/fileName as MP3 (through JNIMp3Encode, i.e.
// jump3r) until stopMp3Encode(), which returns once the queue is drained and the file closed.
package com.example.mp3encodedemo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class Mp3EncodeThread extends Thread {
	private final BlockingQueue<short[]> queue;
	private final File file;
	private volatile boolean stop;

	public Mp3EncodeThread(BlockingQueue<short[]> queue, String dir, String fileName) {
		this.queue = queue;
		this.file = new File(dir, fileName);
	}

	public void stopMp3Encode() {
		stop = true;
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		JNIMp3Encode encode = new JNIMp3Encode();
		encode.init(1, 16000, 8);
		try {
			FileOutputStream out = new FileOutputStream(file);
			while (!stop || !queue.isEmpty()) {
				short[] pcm = queue.poll(100, TimeUnit.MILLISECONDS);
				if (pcm != null)
					out.write(encode.encode(pcm, pcm.length));
			}
			out.write(encode.flush());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		encode.destroy();
	}
}
