/*
 * Converts a raw PCM file to MP3 in the background and reports completion through the caller's
 * Handler. The constructor starts a worker thread that reads the input in 200-byte chunks, turns
 * each chunk into 16-bit little-endian samples and queues them. Only after the whole file is
 * queued does that thread call mp3Encode, which drains the queue through the native encoder into
 * the output file. When encoding finishes, message 0 on messageHandler becomes message 5 for the
 * caller's handler.
 */
package com.pelsazo.zzb.util;

import android.os.Handler;
import android.os.Message;

import com.example.mp3encodedemo.JNIMp3Encode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PCMToMp3 
{
    
	/**
	 * Poll timeout in milliseconds for each queue read in mp3Encode.
	 */
	private static final long TIME_WAIT_RECORDING = 100;
	private BlockingQueue<short []> recordQueue = new LinkedBlockingQueue<short []>();// 缓冲队列
	private JNIMp3Encode mp3Encode = new JNIMp3Encode();
	private int channel = 1; // 录制声道(1：单声道  2：双声道)
	private int sampleRate = 16000; // 录制频率(采样率)
	private int brate = 8; // 比特率

	public PCMToMp3(final Handler handler,final String fileInPath,final String fileOutPath)
	{
		this.handler = handler;
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					File file = new File(fileInPath);
					FileInputStream in = new FileInputStream(file);
					int size = 0;
					byte[] tempbytes = new byte[200];
					// size / 2 drops an odd trailing byte. A final short read of 50 bytes yields
					// 25 samples, taken only from the start of the reused buffer.
					while((size = in.read(tempbytes)) != -1)
					{
						recordQueue.add(byteArray2ShortArray(tempbytes,size / 2));
					}
					in.close();
					mp3Encode(fileOutPath);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	Handler handler;
	public void mp3Encode(String fileOutPath)
	{		
		mp3Encode.init(channel, sampleRate, brate);
		try
		{
			if (!xt.crm.mobi.o.util.FileUtil.isExistDir(fileOutPath))
			{
				xt.crm.mobi.o.util.FileUtil.createFile(fileOutPath);
			}
			FileOutputStream out = new FileOutputStream(fileOutPath);
			do
			{
				short[] queueHeadBuffer = recordQueue.poll(TIME_WAIT_RECORDING, TimeUnit.MILLISECONDS);
				if (queueHeadBuffer != null) {
					byte[] mp3Datas = mp3Encode.encode(queueHeadBuffer, queueHeadBuffer.length);
					out.write(mp3Datas);
				}

			} while (recordQueue.size() != 0);
			out.close();
			mp3Encode.destroy();
			messageHandler.sendEmptyMessage(0);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Created during field initialization with no Looper argument, so it posts to the Looper of
	 * the thread that constructs this object, not to the worker thread.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:{
				if (handler!=null) {
					handler.sendEmptyMessage(5);
				}
				break;
			}
				case 1:{
					if (handler!=null) {
						handler.sendEmptyMessage(6);
					}
					break;
				}
			default:
				break;
			}
			super.handleMessage(msg);
		};
		
	};
	
	public short[] byteArray2ShortArray(byte[] data, int items) {
        short[] retVal = new short[items];
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

        return retVal;
    }
	

}
