/*
 * Wraps a native voice-activity-detection library, loaded from vadLib, behind one lazily created
 * shared instance. A caller first gets a native handle from initialize with the sample rate. Each
 * audio chunk then goes to vadCheck, which computes the volume level, appends the audio and
 * fetches the detector status. vadCheck returns either the volume level or a negative retType
 * code. uninitialize flushes and frees the handle, and reset clears its state for reuse; the
 * nested classes hold the numeric codes passed to and returned from the native calls.
 */
package com.iflytek.vad;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class VadEngine
{
    static {
        Log.d("vadLib", "loadLibrary begin");
        // This runs once when the class is first used, so the native methods below are bound
        // before any call. A missing library surfaces as UnsatisfiedLinkError at class load.
        System.loadLibrary("vadLib");
        Log.d("vadLib", "loadLibrary end");
    }


    /**
     * Returns the native handle as an int. A value of 0 means failure, which is what initialize
     * checks, and the other handle-taking functions expect this value.
     */
    public native static int JniInitialize(int sampleRate);
    public native static void JniUninitialize(int hVadHandle);
    public native static void JniReset(int hVadHandle);
    public native static int JniAppendData(int hVadHandle, byte[] byData, int len);
    /**
     * Takes no handle, only the buffer, its length and an output object.
     */
    public native static int JniCalcVolumLevel(byte[] byData, int len, Object vadData);
    public native static int JniFetchData(int hVadHandle, Object vadData);
    public native static int JniGetLastSpeechPos(int hVadHandle, Object vadData);
	public native static int JniSetParam(int hVadHandle, int paramID, int paramValue);
	public native static int JniEndAudioData(int hVadHandle);

    /**
     * vadCheck returns these negative values; any result of 0 or more from vadCheck is a volume
     * level instead.
     */
    public static class retType
    {
        public final static int ENDORERROR = -1;
        public final static int FINDSTART = -2;
        public final static int RESPONSETIMEOUT = -3;
    } // class retType

    /**
     * Passed by reference to the native calls. vadCheck reads volumeLevel from it and logs
     * waitPauseOrEnd and remainFrameNum.
     */
    public static class VadData
    {
        public int status;
        public byte[] wavData;
        public int wavDataSize;
        public int volumeLevel;
        public int audioQuality;
        public int inSpeech;
        public int startByte;
        public int endByte;
        public int waitPauseOrEnd;
        public int firstOutByte;
        public int remainFrameNum;
    } // class VadData

    /**
     * Parameter IDs for setParam and JniSetParam. initialize sets the response timeout, the speech
     * tail and the early-start switch.
     */
    public static class VadParam
    {
    	  public static final int vadParamResponseTimeOut = 0;			//<服务器超时
    	  public static final int vadParamSpeechTail = 1;				//<尾点超时时长
    	  public static final int vadParamSpeechEnhance = 2;			//<语音增强处理开关
    	  public static final int vadParamSpeechTimeOut = 3;			//<语音未出现时最大等待时长
    	  public static final int vadParamEarlyStartEnable = 4;			//<提前起点检测开关
    	  public static final int vadParamVadsensitivity = 5;			//<vad点切除敏感度
    	  public static final int vadParamFourOrTwoThreshold = 6;		//<检测结果双阈值或者四阈值配置的开关
    } // class VadParam

    public static class VadAudioQuality
    {
        public static final int vadAudioQuality_Ok = 0;				//音频正常	
        public static final int vadAudioQuality_HeadBreak = 1;		//开头断续
        public static final int vadAudioQuality_TailBreak = 2;	 //末尾断句
        public static final int vadAudioQuality_AllBreak = 3;    //整段断续
        public static final int vadAudioQuality_Noise = 4; 		 //噪声过大	
        public static final int vadAudioQuality_Music = 5;       //音乐
        public static final int vadAudioQuality_Loud = 6;        //音量过大
        public static final int vadAudioQuality_Light = 7;       //音量过小
    } // class VadAudioQuality
    
    /**
     * Codes returned by the native calls, which vadCheck maps to retType values.
     */
    public static class Status{
    	//vad状态码定义 
    	 public static final int ivVAD_OK = 0;         //| 调用成功
    	 public static final int ivVAD_INVARG= 1; //| 给入参数错误
    	 public static final int ivVAD_INVCALL = 2;    //| 调用错误
    	 public static final int ivVAD_INSUFFICIENTBUFFER= 3;  // | 内部缓冲区不足
    	 public static final int ivVAD_BUFFERFULL= 4;   	 //内部buffer满
    	 public static final int ivVAD_FINDSTART= 5; 		//找到起点
    	 public static final int ivVAD_FINDPAUSE= 6; 		//找到停顿点
    	 public static final int ivVAD_FINDSTARTANDPAUSE= 7;  // | 找到起点和停顿点
    	 public static final int ivVAD_FINDEND= 8;  		  // | 找到终点
    	 public static final int ivVAD_FINDSTARTANDEND= 9;  // | 找到起点和终点
    	 public static final int ivVAD_RESPONSETIMEOUT= 10;  // | 回复超时
    	 public static final int ivVAD_BUFFEREMPTY= 11;   //| 音频buffer空
    	 public static final int ivVAD_OUTOFMEMORY= 12;   //| 内存不足
    	 public static final int ivVAD_RESULTNONE= 13;	   //| 无数据可取
    	 public static final int ivVAD_PARAMNOTSUPPORT = 14;//| 不支持该参数或参数不合理
    	 
    	 /**
    	  * Keys are the decimal strings of the codes, so FINDEND (8) is stored under "8".
    	  */
    	 static ConcurrentHashMap<String,String> statusStringMap = new ConcurrentHashMap<String,String>();
    	 static {
    		 statusStringMap.put(""+ivVAD_OK, "ivVAD_OK");
    		 statusStringMap.put(""+ivVAD_INVARG, "ivVAD_INVARG");
    		 statusStringMap.put(""+ivVAD_INVCALL, "ivVAD_INVCALL");
    		 statusStringMap.put(""+ivVAD_INSUFFICIENTBUFFER, "ivVAD_INSUFFICIENTBUFFER");
    		 statusStringMap.put(""+ivVAD_BUFFERFULL, "ivVAD_BUFFERFULL");
    		 statusStringMap.put(""+ivVAD_FINDSTART, "ivVAD_FINDSTART");
    		 statusStringMap.put(""+ivVAD_FINDPAUSE, "ivVAD_FINDPAUSE");
    		 statusStringMap.put(""+ivVAD_FINDSTARTANDPAUSE, "ivVAD_FINDSTARTANDPAUSE");
    		 statusStringMap.put(""+ivVAD_FINDEND, "ivVAD_FINDEND");
    		 statusStringMap.put(""+ivVAD_FINDSTARTANDEND, "ivVAD_FINDSTARTANDEND");
    		 statusStringMap.put(""+ivVAD_RESPONSETIMEOUT, "ivVAD_RESPONSETIMEOUT");
    		 statusStringMap.put(""+ivVAD_BUFFEREMPTY, "ivVAD_BUFFEREMPTY");
    		 statusStringMap.put(""+ivVAD_OUTOFMEMORY, "ivVAD_OUTOFMEMORY");
    		 statusStringMap.put(""+ivVAD_RESULTNONE, "ivVAD_RESULTNONE");
    		 statusStringMap.put(""+ivVAD_PARAMNOTSUPPORT, "ivVAD_PARAMNOTSUPPORT");
    	 }
    	 
    	 /**
    	  * Returns the constant's name, or null for a code not in the map, such as 15.
    	  */
    	 public static String GetStatusString(int status){
    		 return statusStringMap.get(""+status);
    	 }
    } // class Status

    /**
     * Native handle, 0 while uninitialized; every wrapper below uses it.
     */
    int hVadHandle;
    /**
     * Created on the first getInstance call. vadCheck and uninitialize call through this shared
     * instance, not through this.
     */
    private static VadEngine mVadChecker = null;


    /**
     * Protected so other classes go through getInstance. The handle starts at 0.
     */
    protected VadEngine()
    {
        hVadHandle = 0;
    } // VadEngine()


    /**
     * Creates the single shared instance on the first call and returns the same one afterwards.
     */
    public static VadEngine getInstance()
    {
        if (null == mVadChecker) {
            mVadChecker = new VadEngine();
        }
        return mVadChecker;
    } // getInstance()


    /**
     * The volume is computed and the chunk appended before fetching, so the fetched status covers
     * this chunk. Both calls get len/2, so 1280 bytes are passed as 640.
     */
    public int vadCheck(byte[] byData, int len, VadData data)
    {

        int nRet = 0;

        mVadChecker.calcVolumLevel(byData, len/2, data);

        mVadChecker.appendData(byData, len/2);


        nRet = mVadChecker.fetchData(data);
        Log.d("vadLibWave", "data.waitPauseOrEnd:" + data.waitPauseOrEnd + "  data.remainFrameNum:" + data.remainFrameNum);
     

        // Error codes and a found end both map to ENDORERROR (-1), and a timeout maps to
        // RESPONSETIMEOUT (-3). Every other code maps to 0, including unknown ones.
        switch (nRet){

            case VadEngine.Status.ivVAD_INVARG:
            case VadEngine.Status.ivVAD_INVCALL:
            case VadEngine.Status.ivVAD_INSUFFICIENTBUFFER:
            case VadEngine.Status.ivVAD_BUFFERFULL:
                nRet = VadEngine.retType.ENDORERROR;
                break;

            case VadEngine.Status.ivVAD_FINDEND:
            case VadEngine.Status.ivVAD_FINDSTARTANDEND:
                nRet = VadEngine.retType.ENDORERROR;
                break;

            case VadEngine.Status.ivVAD_RESPONSETIMEOUT:
                nRet = VadEngine.retType.RESPONSETIMEOUT;
                break;

            case VadEngine.Status.ivVAD_OK:
            case VadEngine.Status.ivVAD_FINDSTART:
            case VadEngine.Status.ivVAD_FINDPAUSE:
            case VadEngine.Status.ivVAD_FINDSTARTANDPAUSE:
            case VadEngine.Status.ivVAD_BUFFEREMPTY:
            default:
                nRet = 0;
                break;
        }
        
        // In the 0 case the caller gets data.volumeLevel instead, so a FINDSTART status with
        // volume 5 returns 5. FINDSTART is never returned as -2 here.
        if (nRet >= 0 ) {
            nRet = data.volumeLevel;
        }

        
        return nRet;
    } // vadCheck()

    /**
     * Times the native setup. With a non-zero handle it sets a response timeout of 3000 and a
     * speech tail of 1500, and turns off early start. With a handle of 0 it sets nothing and
     * returns false.
     */
    public boolean initialize(int sampleRate)
    {
        Date beginTime = new Date();
        Date endTime;

        Log.d("vadLib", "native_initialize enter");
        hVadHandle = JniInitialize(sampleRate);
        endTime = new Date();
        long lTime = endTime.getTime() - beginTime.getTime();
        Log.d("vadLib", "native_initialize leave " + lTime);

        if (0 != hVadHandle) {
        	JniSetParam(hVadHandle, VadParam.vadParamResponseTimeOut, 3 * 1000);
            JniSetParam(hVadHandle, VadParam.vadParamSpeechTail, 1500);
        	JniSetParam(hVadHandle, VadParam.vadParamEarlyStartEnable, 0);
        }
        return (0 != hVadHandle);
    } // initialize()


    /**
     * Signals the end of audio, fetches once so the detector can flush, then frees the handle.
     * Setting the handle to 0 makes reset do nothing until initialize runs again.
     */
    public void uninitialize()
    {
        Date beginTime = new Date();
        Date endTime;

        Log.d("vadLib", "native_uninitialize enter");
    	if (0 != hVadHandle)
    		JniEndAudioData(hVadHandle);
        VadData vadData = new VadData();
        mVadChecker.fetchData(vadData);
        JniUninitialize(hVadHandle);
        endTime = new Date();
        long lTime = endTime.getTime() - beginTime.getTime();
        Log.d("vadLib", "native_uninitialize leave " + lTime);

        hVadHandle = 0;
    } // uninitialize()


    /**
     * Skips the native call when there is no handle.
     */
    public void reset()
    {
        if (0 != hVadHandle) {
	        Date beginTime = new Date();
	        Date endTime;
	
	        Log.d("vadLib", "native_reset enter");
	        JniReset(hVadHandle);
	        endTime = new Date();
	        long lTime = endTime.getTime() - beginTime.getTime();
	        Log.d("vadLib", "native_reset leave " + lTime);
        }
    } // reset()


    /**
     * Passes the length through unchanged; vadCheck supplies half the byte count.
     */
    public int appendData(byte[] byData, int len)
    {
        Date beginTime = new Date();
        Date endTime;
        Log.d("vadLib", "appendData enter");
        int nRet = JniAppendData(hVadHandle, byData, len);
        endTime = new Date();
        long lTime = endTime.getTime() - beginTime.getTime();
        Log.d("vadLib", "appendData leave " + lTime);
        return nRet;
    } // appendData()


    /**
     * Like the other wrappers, logs entry and the elapsed Date milliseconds around the native
     * call; the timing doesn't change the return value.
     */
    public int calcVolumLevel(byte[] byData, int len, VadData vadData)
    {
        Date beginTime = new Date();
        Date endTime;

        Log.d("vadLib", "calcVolumLevel enter");
        int nRet = JniCalcVolumLevel(byData, len, vadData);
        endTime = new Date();
        long lTime = endTime.getTime() - beginTime.getTime();
        Log.d("vadLib", "calcVolumLevel leave " + lTime);
        return nRet;
    } // calcVolumLevel


    /**
     * Returns the raw Status code, which vadCheck translates.
     */
    public int fetchData(VadData vadData)
    {
        Date beginTime = new Date();
        Date endTime;

        Log.d("vadLib", "fetchData enter");
        int nRet = JniFetchData(hVadHandle, vadData);
        endTime = new Date();
        long lTime = endTime.getTime() - beginTime.getTime();
        Log.d("vadLib", "fetchData leave " + lTime);
        return nRet;
    } // fetchData()


    /**
     * Returns the native call's raw result unchanged.
     */
    public int GetLastSpeechPos(VadData vadData)
    {
        Date beginTime = new Date();
        Date endTime;

        Log.d("vadLib", "GetLastSpeechPos enter");
        int nRet = JniGetLastSpeechPos(hVadHandle, vadData);
        endTime = new Date();
        long lTime = endTime.getTime() - beginTime.getTime();
        Log.d("vadLib", "GetLastSpeechPos leave " + lTime);
        return nRet;
    } // GetLastSpeechPos

    /**
     * Uses the current handle, so before initialize, or after uninitialize, it passes 0 to the
     * native call. The IDs come from VadParam.
     */
    public int setParam(int paramID, int paramValue)
    {
        Date beginTime = new Date();
        Date endTime;

        Log.d("vadLib", "setParam enter");
        int nRet = JniSetParam(hVadHandle, paramID, paramValue);
        endTime = new Date();
        long lTime = endTime.getTime() - beginTime.getTime();
        Log.d("vadLib", "setParam leave " + lTime);
        return nRet;
    } // setParam
 

} // class VadEngine
