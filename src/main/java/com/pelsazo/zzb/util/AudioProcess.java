/*
 * Records 16-bit PCM from a caller-supplied AudioRecord on a background thread into the file at
 * AudioName, then converts that raw file into an 8-bit mono WAV at NewAudioName (copyWaveFile) or
 * an MP3 at MP3Name (writeMP3). The static file names and frequence must be set before start, and
 * the conversions only make sense after stop() has let the thread close the file. isRecording,
 * autoStop, value and date1 are plain fields shared between the caller's thread and RecordThread.
 * With the Handler overload, each read also measures loudness, and message 0 is sent to the
 * handler once quiet has lasted three seconds.
 */
package com.pelsazo.zzb.util;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Handler;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class AudioProcess {

	/**
	 * Path of the raw recording, written by RecordThread and read by both converters; static, so
	 * every instance shares it.
	 */
	public static String AudioName = "";
	public static String NewAudioName = "";
	public static String MP3Name = "";

	/**
	 * Written into the WAV header and passed to the MP3 encoder, so it should equal the
	 * AudioRecord's sample rate or playback speed will be off.
	 */
	public static int frequence = 8000;
	private boolean isRecording = false;
	int minBufferSize = 0;
	Handler handler;

	public void start(AudioRecord audioRecord, int minBufferSize) {
		this.minBufferSize = minBufferSize;
		isRecording = true;
		new RecordThread(audioRecord, minBufferSize).start();
	}

	/**
	 * Same as the plain start but turns on silence detection, which needs a non-null handler to
	 * report to.
	 */
	public void start(AudioRecord audioRecord, int minBufferSize, Handler handler) {
		this.minBufferSize = minBufferSize;
		isRecording = true;
		this.handler = handler;
		autoStop = true;
		new RecordThread(audioRecord, minBufferSize).start();
	}

	public void stop() {
		isRecording = false;
	}

	Context mContext;

	// 转成MP3
	public static void writeMP3() {
		File file = new File(AudioName);
		// Nothing is encoded if no recording exists yet.
		if (file.exists()) {
			FLameUtils lameUtils = new FLameUtils(2, frequence, 8);
			lameUtils.raw2mp3(AudioName, MP3Name);
		}

	}

	public void copyWaveFile() {// 这里把文件cope成wav文件
		File file = new File(AudioName);

		if (file.exists()) {

			long longSampleRate = frequence;
			int channels = 1;
			// One byte per sample for 8-bit mono, e.g. 8 * 8000 * 1 / 8 = 8000 bytes per second.
			long byteRate = 8 * frequence * channels / 8;
			short[] datas;
			byte[] Bytedata;
			try {
				// Each recorded sample took two bytes, so a 16000-byte raw file yields 8000
				// samples and 8000 output bytes.
				Bytedata = new byte[(int) (file.length() / 2)];
				datas = new short[(int) (file.length() / 2)];
				InputStream in = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(in);
				DataInputStream dis = new DataInputStream(bis);
				FileOutputStream out;
				out = new FileOutputStream(NewAudioName);
				long totalAudioLen = (int) (file.length() / 2);
				// RIFF size is the data size plus the 36 header bytes that follow the size field
				// (44 minus 8).
				long totalDataLen = totalAudioLen + 36;
				WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
						longSampleRate, channels, byteRate);

				int i = 0;

				// 16位样本转成8位无符号样本
				while (dis.available() > 0) {

					// readShort is big-endian, matching writeShort in RecordThread.
					datas[i] = dis.readShort();

					if (datas[i] > 32768) {
						Bytedata[i] = (byte) (128 - ((255 - datas[i]) >> 8));
					} else {
						// Keeps the signed high byte (-128..127) and shifts it to unsigned 0..255,
						// e.g. -256 -> -1 -> 127 and 0 -> 128.
						Bytedata[i] = (byte) (128 + (datas[i] >> 8));
					}
					i++;
				}
				out.write(Bytedata);
				dis.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private final Handler mHandler = new Handler();
	long date1 = 0;
	private Runnable mUpdateVUMetur = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				if (value < 1000) {
					if (date1 > 0) {
						long date2 = new Date().getTime();
						if (((date2 - date1) / 1000) >= 5) {
							handler.sendEmptyMessage(0);
						}
					} else {
						date1 = (new Date()).getTime();
					}
				} else {
					date1 = 0;
				}

				if (isRecording) {
					upMaxAmplitude();
				}
			}
		}
	};
	int value;
	boolean autoStop = false;

	class RecordThread extends Thread {

		private AudioRecord audioRecord;
		private int minBufferSize;

		public RecordThread(AudioRecord audioRecord, int minBufferSize) {

			this.audioRecord = audioRecord;
			this.minBufferSize = minBufferSize;
		}

		@Override
		public void run() {
			try {
				// Buffer length is counted in shorts, equal to minBufferSize.
				short[] buffer = new short[this.minBufferSize];
				audioRecord.startRecording();// 开始录制
				File file = new File(AudioName);
				// Replaces any earlier recording at the same path.
				if (file.exists()) {
					file.delete();
				}
				DataOutputStream fos = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(file)));

				while (isRecording) {
					int res = audioRecord.read(buffer, 0, minBufferSize);// 从bufferSize中读取，返回读取的short个数

					// Only the res samples actually read are written; a negative error code from
					// read writes nothing.
					for (int i = 0; i < res; i++) {
						fos.writeShort(buffer[i]);
					}
					if (autoStop) {
						long v = 0;
						// 将 buffer 内容取出，进行平方和运算
						for (int i = 0; i < buffer.length; i++) {
							v += buffer[i] * buffer[i];
						}
						// 平方和除以数据总长度，得到音量大小。
						value = (int) ((float) v / (float) res);
						value = Math.abs(value / 10000) >> 1;

						// date1 marks the start of a quiet run and is reset by any loud read;
						// after 3 s of quiet, every further quiet read sends message 0 again until
						// a loud read resets it.
						if (value < 10) {
							if (date1 > 0) {
								long date2 = new Date().getTime();
								if (((date2 - date1) / 1000) >= 3) {
									handler.sendEmptyMessage(0);
								}
							} else {
								date1 = (new Date()).getTime();
							}
						} else {
							date1 = 0;
						}
					}
				}
				// The file is closed before the AudioRecord is stopped; any other exception in the
				// loop is swallowed, leaving the file as far as it got.
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				audioRecord.stop();

			} catch (Exception e) {
			}
		}
	}

	private void upMaxAmplitude() {
		mHandler.post(mUpdateVUMetur);
	}

	/**
	 * Builds the 44-byte RIFF/WAVE header, with every multi-byte field stored little-endian.
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {
		byte[] header = new byte[44]; // 数组大小
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		// E.g. totalDataLen 8036 = 0x1F64 gives bytes 0x64, 0x1F, 0, 0.
		header[4] = (byte) (totalDataLen & 0xff);// 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';// WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// 'fmt ' 格式块标识
		header[12] = 'f';
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		// Size 16 of the fmt chunk, followed by format code 1 for uncompressed PCM.
		header[16] = 16; // 过滤字节
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1; // 格式类别---wave类型块
		header[21] = 0;
		header[22] = (byte) channels; // 通道数
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff); // 采样率：每秒样本数，表示每个通道的播放速度
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		header[28] = (byte) (byteRate & 0xff); // 波形音频数据传送速率
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// Block align 1 and 8 bits per sample agree with the 8-bit mono data copyWaveFile writes.
		header[32] = 1; // 数据块的调整数（按字节算的），其值为通道数×每次采样得到的样本位数／8
		header[33] = 0;
		header[34] = 8; // 每个样本的数据位数
		header[35] = 0;
		header[36] = 'd'; /* "data" */
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff); // 采样数据总数,即数据总大小-44
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		out.write(header, 0, 44);
	}
}
