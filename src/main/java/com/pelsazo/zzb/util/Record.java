/*
 * Records microphone PCM at 16000 Hz and feeds it to an MP3 encoding thread. startRecord opens the
 * recorder with this object as its listener and starts an Mp3EncodeThread over the short-sample
 * queue. Each buffer callback copies the data, converts it to samples and queues it. stopRecord
 * needs a prior startRecord, since it uses the recorder and encoder thread that call created.
 */
package com.pelsazo.zzb.util;

import android.util.Log;

import com.example.mp3encodedemo.Mp3EncodeThread;
import com.iflytek.record.PcmRecorderOut;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Record implements PcmRecorderOut.PcmRecordListenerOut
{
	private PcmRecorderOut mRecorder;
	private Mp3EncodeThread mp3EncodeThread;
	private ConcurrentLinkedQueue<byte[]> mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
	private BlockingQueue<short[]> mRecordQueue_s = new LinkedBlockingQueue<short[]>();// 缓冲队列
	long startDate;
	String filepath;
	String filename;
	
	public Record(String filepath,String filename) {
		this.filepath=filepath;
		this.filename=filename;
	}
	public void startRecord()
	{
		Log.d("debug", "########## startRecord ++++++++++++++");
		mRecordQueue.clear();
		mRecordQueue_s.clear();
		
		if (mRecorder == null) {
			mRecorder = new PcmRecorderOut(16000, 40);
		}
			try {
				mRecorder.startRecording(Record.this);
				mp3EncodeThread = new Mp3EncodeThread(mRecordQueue_s,filepath,filename);
				mp3EncodeThread.start();
				startDate=new Date().getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	// 停止录音
	public void stopRecord()
	{
		mRecorder.stopRecord();
		mRecorder.release();
		mRecorder = null;
		mp3EncodeThread.stopMp3Encode();
	}
	
	@Override
	public void onRecordStarted(boolean recordSuccess)
	{
		
	}
	
	@Override
	public void onRecoedBuffer(byte[] data, int offset, int length)
	{
		if (length > 0) 
		{
			// Copies only the valid slice, offset to offset+length, so each queued array holds
			// exactly this callback's bytes.
			byte[] temp = new byte[length];
			System.arraycopy(data, offset, temp, 0, length);
			if (data != null && data.length != 0) 
			{
				mRecordQueue.add(temp);
				mRecordQueue_s.add(byteToShort(temp,length/2));
				long date = new Date().getTime();
				// Elapsed whole seconds since startRecord. For example, 600500 ms gives 600, which
				// reaches the limit and stops recording.
				long s=(date-startDate)/1000;
				Log.i("##debug", "通话时间： "+s);
				if (s>=600) {
					stopRecord();
				}
			}
		}
	}

	@Override
	public void onError(int errorCode) 
	{
		
	}
	
	public short[] byteToShort(byte[] data, int items) {
        short[] retVal = new short[items];
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

        return retVal;
    }

}
