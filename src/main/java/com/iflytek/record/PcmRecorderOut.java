/*
 * Captures 16-bit PCM from the microphone with AudioRecord on its own thread and hands each read
 * buffer to a PcmRecordListenerOut. startRecording stores the listener and starts the thread. run
 * then builds the recorder through initRecord, starts it, reports onRecordStarted, and reads into
 * one reused buffer until stopRecord sets the exit flag. Setup and read failures reach the
 * listener as onError(20006). release frees the AudioRecord when the loop ends or the object is
 * finalized.
 */
package com.iflytek.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/***
 * 录音实现类
 * 采用AudioRecord实现
 */
public class PcmRecorderOut extends Thread {
	private  static final short DEFAULT_CHANNELS = 1;          //录音声道数,1表示单声道，2表示双声道
	private final short DEFAULT_BIT_SAMPLES = 16;             //录音的量化位数
	/**
	 * initRecord sizes the AudioRecord internal buffer at this many read frames, for example 4 ×
	 * 40 ms = 160 ms of audio.
	 */
	private static final int RECORD_BUFFER_TIMES_FOR_FRAME = 4;//帧缓冲区大小是帧大小的N倍
    public static final int DEF_RECORD_INTERVAL = 40;		//单位毫秒
    
    // 用来接收采集完成的录音回调
    public interface PcmRecordListenerOut {
		public void onRecoedBuffer(byte[] data, int begin, int end);
		public void onError(int errorCode);
		public void onRecordStarted(boolean recording);
	}
    
    private byte[] mDataBuffer = null;
    private AudioRecord mRecorder = null;
    private PcmRecordListenerOut mOutListener = null;
	/**
	 * stopRecord sets this from another thread, and run checks it before each read; once it is
	 * true the loop exits and the recorder is released.
	 */
	private boolean exit = false;
	
	// 采样率
	private int mRate = 16000;
	
	// 单位毫秒
	private int mInterval = DEF_RECORD_INTERVAL;
	private int mReadInterval = DEF_RECORD_INTERVAL;
	
	public PcmRecorderOut(int rate, int interval){
		mRate = rate;
		mInterval = interval;
		// An interval outside 40..100 ms falls back to 40, so 30 and 120 both become 40. The rate
		// is stored unchecked.
		if( mInterval<DEF_RECORD_INTERVAL||mInterval>100 ){
			mInterval = DEF_RECORD_INTERVAL;
		}
		// The pause between reads is always a quarter of the default, 40 / 4 = 10 ms, whatever
		// interval was passed in.
		mReadInterval = DEF_RECORD_INTERVAL/4;
	}
     
	/***
	 * 功能：初始化录音对象
	 * 参数
	 *   short nChannels:录音的通道个数
	 *   int nFrequency:录音频率
	 *   int nIntervalTime:录音长度及间隔
	 */
	public void initRecord(short nChannels, int nFrequency, int nIntervalTime) {
		// Calling this again frees the previous AudioRecord first, so only one recorder is held at
		// a time.
		if (mRecorder != null)
			this.release();
		
		//帧的长度：nIntervalTime个毫秒的数据
		int nBufferSize = nFrequency * nIntervalTime / 1000;
		//帧缓冲区的大小为帧大小的RECORD_BUFFER_TIMES_FOR_FRAME倍
		nBufferSize *= RECORD_BUFFER_TIMES_FOR_FRAME;
		//	计算录音缓冲区大小
		nBufferSize = nBufferSize * DEFAULT_BIT_SAMPLES * nChannels / 8;
		
		int m_nRecordChl = (nChannels == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO
				: AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		// 计算一下最小缓冲区
		int nMinBuffer = AudioRecord.getMinBufferSize(nFrequency, m_nRecordChl,
				AudioFormat.ENCODING_PCM_16BIT);
		// 选择最大值
		if (nBufferSize < nMinBuffer)
			nBufferSize  = nMinBuffer;
		
		// For mono at 16000 Hz and 40 ms, a frame is 640 samples; × 4 gives 2560, and × 16 bits /
		// 8 gives 5120 bytes, raised to the platform minimum if that is larger. The read buffer
		// holds a single frame, 640 × 2 = 1280 bytes.
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, nFrequency, m_nRecordChl,
				AudioFormat.ENCODING_PCM_16BIT, nBufferSize);
		//初始化时采集长度缓冲数据
		mDataBuffer = new byte[nFrequency * nIntervalTime / 1000 * nChannels * DEFAULT_BIT_SAMPLES / 8]; 
        //初始化失败时回调错误
		if( mRecorder.getState() != AudioRecord.STATE_INITIALIZED ){
			// A recorder that doesn't reach STATE_INITIALIZED is reported here instead of thrown,
			// so run's retry loop only retries on exceptions.
			mOutListener.onError(20006);
		}
	}
	
	/**
	 * Does one read into the shared frame buffer and forwards only the bytes actually read. It
	 * returns 0 without reading when the recorder or listener is gone. A negative read result is
	 * returned but not forwarded.
	 */
	private int readRecordData()
	{
		int nDataLen = 0;
		if(mRecorder == null ||  mOutListener == null)
			return nDataLen;
		
		nDataLen = mRecorder.read(mDataBuffer, 0, mDataBuffer.length);
		if(nDataLen > 0 && mOutListener != null){
			mOutListener.onRecoedBuffer(mDataBuffer, 0, nDataLen);
		}
		
		return nDataLen;
	}
	
	/***
	 * 功能：停止录音
	 * 参数：无
	 * 返回值：无
	 */
	public void stopRecord(){
		// Clearing the listener stops delivery of further buffers and errors, even for a read
		// already under way. The thread ends at its next exit check.
		exit = true;
		mOutListener = null;
	}
	
	public void startRecording(PcmRecordListenerOut listener) {
		mOutListener = listener;
		// Thread.start throws if the thread has already been started, so each instance can record
		// only once. The listener is stored before start because run reads it.
		setPriority(Thread.MAX_PRIORITY);
        start();
	}
     
    @Override
    public void run() {
    	try{
    		Log.d("debug", "#### recorder run ++++++++++");
    		// First counts failed init attempts, then counts reads during which the recorder
    		// wasn't recording.
    		int count = 0;
    		// Initialisation is retried up to three times, 40 ms apart; the break inside the try
    		// leaves the loop as soon as initRecord returns without throwing, and a fourth failure
    		// reports the error once and ends the thread.
    		do{
    			try{
    				if(!exit)
    					initRecord(DEFAULT_CHANNELS, mRate, mInterval);
    				break;
    			}catch(Exception e){
    				// 初始化失败，下面重试
    			}
    			
    			count++;
    			if(count<4){
    				Thread.sleep(DEF_RECORD_INTERVAL);
    			}else{
    				mOutListener.onError(20006);
    				release();
    				return;
    			}
    		}while(true);
    		
    		// If the recorder is already recording before startRecording, this is reported as an
    		// error but doesn't end the thread.
    		if (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
    			mOutListener.onError(20006);
    		
    		// If stopRecord arrived during setup, recording never starts and the loop below exits
    		// on its first check.
    		if(!exit){
    			mRecorder.startRecording();
    		}
    		//开始录音
    		if(mOutListener!=null)
    			mOutListener.onRecordStarted(true);

			count = 0;
    		do {
        		if(exit)
        			break;
    			readRecordData();
    			// A recorder that leaves the recording state is reported only after more than four
    			// such passes, and then on every pass after that.
    			if(mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
    				count++;
    				if(count>4)
    					mOutListener.onError(20006);
    			}
    			Thread.sleep(mReadInterval);
    		} while (true);
    		
    	}catch (Exception e) {
			// Any exception ends the loop here after one error callback, including an
			// InterruptedException from the sleeps.
			e.printStackTrace();
			if(mOutListener!=null)
				mOutListener.onError(20006);
		}
		// Reached after a normal exit or a caught exception; the retry-failure path releases
		// before its own return.
		release();
		Log.d("debug", "#### recorder run ------------");
    	
    }
    
    @Override
    protected void finalize() throws Throwable { 
		release(); 
		super.finalize();
	}
	
    /**
     * The null check and reset make repeat calls harmless, so run, finalize and initRecord can all
     * call it.
     */
    public void release(){
    	// 释放录音对象
		if(mRecorder != null){
			mRecorder.release();
			mRecorder = null;
		}
    }
}
