/*
 * Streams queued PCM buffers to a cloud SpeechRecognizer on an AsyncTask background thread and
 * collects the recognized text. doInBackground creates the recognizer, applies setParam, starts
 * listening, and writes each buffer polled from the queue until stop has been called and the queue
 * is empty; then it stops listening. recognizerListener appends each parsed result to mTextBuffer.
 * It also starts a new session whenever one ends while the task is still running.
 */
package com.iflytek.record;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.pelsazo.zzb.util.JsonParser;

import java.util.concurrent.ConcurrentLinkedQueue;

public class RecorderTranslation extends AsyncTask<ConcurrentLinkedQueue<byte[]>, Integer, String> {
	protected static final String TAG = "RecorderTranslation";
	private SpeechRecognizer mIat;  
	private SpeechRecognizer mSpeech;
	/**
	 * Collects text from every onResult across restarted sessions. StringBuffer's synchronized
	 * appends keep callback writes from interleaving.
	 */
	private StringBuffer mTextBuffer = new StringBuffer(); 
	private Context mContext;
	/**
	 * stop writes this flag; the background loop and onEndOfSpeech read it.
	 */
	private boolean mStop = false;
	private String mToken;
	
    public RecorderTranslation(Context context){
		mContext = context;
		mStop = false;
    }
    
	@Override
	protected String doInBackground(ConcurrentLinkedQueue<byte[]>... params) {
	    Log.d(TAG, "doInBackground");
	    mSpeech = SpeechRecognizer.createRecognizer(mContext,mInitListener);
        
	    setParam();  
		mSpeech.startListening(recognizerListener);
		
		// Only the first queue argument is used. The producer keeps adding to it while this loop
		// drains it.
		ConcurrentLinkedQueue<byte[]> cache = params[0];
		// The loop continues after stop until the queue is drained, so buffers queued before stop
		// are still sent. While the queue is empty and stop hasn't been called, it polls every 5
		// ms.
		while(!mStop || !cache.isEmpty()){
			byte[] bytes = cache.poll();
			if(bytes==null){
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			mSpeech.writeAudio(bytes, 0, bytes.length);
			
			try {
				// Spaces writes at least 10 ms apart.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Ends the last session so its final result can arrive. The task itself always returns
		// null.
		mSpeech.stopListening();
		return null;
	}
	
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
	        if (code != ErrorCode.SUCCESS) {
	        	// 初始化失败处理
	        	Log.d(TAG, "初始化失败,错误码："+code);
	        }        
		}
	};
	
	private RecognizerListener recognizerListener = new RecognizerListener() {
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}
		
		public void onVolumeChanged(int arg0) {
		}

		@Override
		public void onBeginOfSpeech() {
			Log.d(TAG, ">>>>>>>>>>>>>>> onBegin");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "结束说话");
			Log.d(TAG, ">>>>>>>>>>>>>>> onEndOfSeech");
			//由于没有开启VAD(语音活动检测)，所以不会出现结束识别的情况，只能手动结束
			if(!mStop)
				mSpeech.startListening(recognizerListener);
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			if (null != results) {
				// Each result is parsed from JSON and appended in arrival order. isLast is only
				// logged, so text from all sessions runs together in one buffer.
				String text = JsonParser.parseIatResult(results.getResultString());
				mTextBuffer.append(text);
				Log.d(TAG, "onResult : "+text+" isLast : "+isLast);
			}
		}

		@Override
		public void onError(SpeechError error) {
			// Errors are shown as a long Toast and logged, but they don't end the loop in
			// doInBackground.
			Toast.makeText(mContext, error.getPlainDescription(true),Toast.LENGTH_LONG).show();;
			Log.d(TAG, error.getPlainDescription(true));
			Log.d(TAG, ">>>>>>>>>>>>>>> onError");
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}
	 };
	
	
  /**
   * Only requests the end; doInBackground returns after draining the queue.
   */
  public void stop(){
	  mStop = true;
  }
    
  /**
   * Must run after mSpeech is created, as doInBackground does. PARAMS is cleared first so earlier
   * values don't carry over. The combined string is
   * audio_source=-1,plain_result=1,speech_timeout=1000000,vad_enable=0.
   */
  public void setParam() {
		// 清空参数
		mSpeech.setParameter(SpeechConstant.PARAMS, null);
		// 设置引擎类型
		mSpeech.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

		// 设置返回结果格式
		mSpeech.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// 设置音频源、结果格式、超时及VAD开关
		mSpeech.setParameter(SpeechConstant.PARAMS,
				("audio_source="+(-1))+","+
				("plain_result="+1)+","+
				("speech_timeout="+1000000)+","+
				("vad_enable="+0));
		
		// 设置语言
		mSpeech.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		
		// 设置识别领域
		mSpeech.setParameter(SpeechConstant.DOMAIN, "iat");
		// 设置标点符号
		mSpeech.setParameter("asr_ptt", "1");
	}

}
