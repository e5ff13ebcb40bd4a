// Stand-in for the MP3 encoder sample's JNI wrapper of LAME (com.example.mp3encodedemo), whose
// native library is not in the repository: the encoding is handed on to jump3r, LAME in Java.
package com.example.mp3encodedemo;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;

public class JNIMp3Encode {
	private LameEncoder encoder;
	private byte[] mp3;

	public void init(int channels, int sampleRate, int bitrate) {
		encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), bitrate,
				channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		mp3 = new byte[encoder.getMP3BufferSize()];
	}

	/** Encodes the first samples of pcm (16-bit, interleaved); returns the MP3 bytes ready so far. */
	public byte[] encode(short[] pcm, int samples) {
		byte[] in = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			in[i * 2] = (byte) pcm[i];
			in[i * 2 + 1] = (byte) (pcm[i] >> 8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int chunk = encoder.getPCMBufferSize();
		for (int off = 0; off < in.length; off += chunk) {
			int n = encoder.encodeBuffer(in, off, Math.min(chunk, in.length - off), mp3);
			out.write(mp3, 0, n);
		}
		return out.toByteArray();
	}

	/** The last frames still held by the encoder. */
	public byte[] flush() {
		int n = encoder.encodeFinish(mp3);
		byte[] out = new byte[n];
		System.arraycopy(mp3, 0, out, 0, n);
		return out;
	}

	public void destroy() {
		encoder.close();
	}
}
