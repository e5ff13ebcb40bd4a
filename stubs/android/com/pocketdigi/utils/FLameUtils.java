// Stand-in for pocketdigi's JNI wrapper of LAME (com.pocketdigi.utils.FLameUtils), whose native
// library is not in the repository: converts a raw 16-bit PCM file to MP3 through jump3r.
package com.pocketdigi.utils;

import com.example.mp3encodedemo.JNIMp3Encode;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FLameUtils {
	private final int channels, sampleRate, bitrate;

	public FLameUtils(int channels, int sampleRate, int bitrate) {
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitrate = bitrate;
	}

	public boolean raw2mp3(String pcmPath, String mp3Path) {
		JNIMp3Encode encode = new JNIMp3Encode();
		encode.init(channels, sampleRate, bitrate);
		try {
			FileInputStream in = new FileInputStream(pcmPath);
			FileOutputStream out = new FileOutputStream(mp3Path);
			byte[] raw = new byte[8192];
			short[] pcm = new short[4096];
			int n;
			while ((n = in.read(raw)) > 0) {
				for (int i = 0; i < n / 2; i++)
					pcm[i] = (short) ((raw[i * 2] & 0xff) | raw[i * 2 + 1] << 8);
				out.write(encode.encode(pcm, n / 2));
			}
			out.write(encode.flush());
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			encode.destroy();
		}
	}
}
