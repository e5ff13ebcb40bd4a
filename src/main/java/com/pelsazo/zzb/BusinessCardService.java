/*
 * Runs business-card capture in the background. On the take-card action it authenticates with the
 * OCR server if needed, registers an upload listener and opens the SDK camera screen. Uploaded
 * cards are kept in mCardList and stored in the business-card content provider, with a status that
 * moves from uploaded to fetching, ready or failed. After an upload reports success, delayed
 * messages on a second handler thread poll the server for one card's data at a time. mIsInProcess
 * keeps a single request in flight, and each result schedules the next poll. Toasts from callbacks
 * and worker threads go through a main-thread handler.
 */
package com.pelsazo.zzb;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import cn.ocrsdk.uploadSdk.OcrActivityCamera;
import cn.ocrsdk.uploadSdk.OcrBackAuth;
import cn.ocrsdk.uploadSdk.OcrBackCards;
import cn.ocrsdk.uploadSdk.OcrBackUpload;
import cn.ocrsdk.uploadSdk.OcrCard;
import cn.ocrsdk.uploadSdk.OcrServer;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.contentprovider.BusinessCardTable;

import java.util.ArrayList;

import xt.crm.mobi.vcard.c.activity.CardData;

public class BusinessCardService extends Service {

	private static final String TAG = "BusinessCardService";

	/**
	 * OCR SDK server obtained in initOcrData; every auth, upload and fetch call goes through it,
	 * so none of them can run before the first take-card action.
	 */
	private OcrServer mServer;

	/**
	 * Mirrors mServer.isAuth(); startTaskCard and authenticateAccount both check it before acting.
	 */
	private boolean mIsInit;

	public static final String pkey = "YOUR_OCR_APP_KEY";
	public static final String pname = "null";// 输入你的名字 , 不推荐 使用邮箱地址

	public static final String psign = "YOUR_OCR_APP_SIGNATURE";

	/**
	 * The only service_action value ServiceHandler acts on; any other value, or a start with no
	 * intent, does nothing.
	 */
	public static final int ACTION_TAKE_CARD = 1000;

	/**
	 * Re-upload counter for failed uploads. It is shared by all uuids and is reset to zero once a
	 * card is given up.
	 */
	private int mUploadTimes = 0;

	private UIHandler mUIHandler;

	private ServiceHandler mServiceHandler;

	private Looper mServiceLooper;

	private CardHandler mCardHandler;

	private Looper mCardLooper;

	/**
	 * Wait in milliseconds after an upload reports success but no info yet, before the first
	 * fetch.
	 */
	private static final long DELAY_TIME = 10000L;

	/**
	 * Wait in milliseconds before each later fetch, scheduled after every fetch result.
	 */
	private static final long SECOND_DELAY_TIME = 5000L;

	/**
	 * Cards still being uploaded or fetched, found by carduuid in getCard; entries leave the list
	 * once READY or on a failure status.
	 */
	private ArrayList<CardData> mCardList = new ArrayList<CardData>();

	/**
	 * True while a fetch is in flight. CardHandler drops its message while it is set, and
	 * startGetCardInfo or the fetch callback clears it.
	 */
	private boolean mIsInProcess = false;

	/**
	 * Runs provider inserts off the calling thread; the query callback only defers to the base
	 * class.
	 */
	private AsyncQueryService mService = new AsyncQueryService(this) {

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
		}
	};

	public void onCreate() {

		// Start requests are handled one at a time on this background thread, so OCR setup does
		// not run on the main thread.
		HandlerThread handlerThread = new HandlerThread("businesscardservice",
				Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();

		mServiceLooper = handlerThread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		// Created here on the main thread, so UIHandler uses the main looper and toasts can be
		// requested from any thread.
		mUIHandler = new UIHandler();

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, ">>>> onStartCommand >>>");
		// For each start request, send a message to start a job and deliver the
		// start ID so we know which request we're stopping when we finish the
		// job
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		// With no intent, what stays 0 and ServiceHandler ignores the message.
		if (intent != null)
			msg.what = intent.getIntExtra("service_action", -1);
		mServiceHandler.sendMessage(msg);
		// START_NOT_STICKY: the system does not recreate the service after killing it, so a new
		// request must start it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the loopers ends their threads; the card looper exists only after a first fetch
		// was scheduled.
		mServiceLooper.quit();
		if (mCardLooper != null)
			mCardLooper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void handleTaskCardAction() {
		initOcrData();
	}

	/**
	 * Either opens the camera at once when the server already reports auth, or authenticates first
	 * and opens the camera from the auth callback.
	 */
	private void initOcrData() {
		mServer = OcrServer.getServer(getApplication());
		mIsInit = mServer.isAuth();
		setSavePath();
		if (mIsInit) {
			Log.d(TAG, "已经验证！");

			startTaskCard();
		} else {
			Log.d(TAG, "未验证！");

			authenticateAccount("null");
		}
	}

	private void startTaskCard() {
		if (mIsInit) {
			mServer.setUploadListener(new OcrBackUpload() {

				@Override
				public void onBack(int state, String infomation, String uuid,
						int index) {
					Log.d(TAG, "onBack >>>>>>>>>>>>>>>> " + infomation);
					// 回调上传结果
					switch (index) {
					case 0:
						// 上传成功
						newCard(uuid);
						break;
					// Only has an effect if an earlier index 0 callback for the same uuid added
					// the card, because updateCard ignores unknown uuids.
					case 1:
						// 上传后暂时获取不到名片信息, 稍后再获取.
						updateCard(uuid, BusinessCardTable.UPLOAD_SUCCESS);
						break;
					case 2:
						// Worked count: failures seen with mUploadTimes 0 through 5 each
						// re-upload, so six retries happen; the seventh failure marks
						// START_UPLOAD_FAIL and resets the counter.
						if (mUploadTimes <= 5) {
							mUploadTimes++;
							mServer.uploadImage(uuid);
						} else {
							mUploadTimes = 0;
							// 多次重新上传仍失败, 不再上传.
							updateCard(uuid, BusinessCardTable.START_UPLOAD_FAIL);
							showToast("上传失败，等待网络通畅时再重新上传",
									Toast.LENGTH_SHORT);
						}
						break;
					default:
						break;
					}

				}
			});

			// show surfaceView
			Intent intent = new Intent(this, OcrActivityCamera.class);
			// Needed because the activity is started from a Service context, which has no task of
			// its own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			showToast("验证未成功，请重试！", Toast.LENGTH_SHORT);
		}
	}

	private void authenticateAccount(String name) {
		// 对账户验证
		if (!mIsInit) {
			// On state 0 the auth state is read again and the camera opens only if it now holds;
			// any other state shows the SDK's message.
			mServer.auth(pkey, psign, name, new OcrBackAuth() {
				@Override
				public void onBack(int state, String infomation) {
					if (state == 0) {
						mIsInit = mServer.isAuth();
						if (mIsInit) {
							Log.d(TAG, "已经验证！");

							startTaskCard();

						} else {

							showToast("验证未成功，请重试！", Toast.LENGTH_LONG);
						}
					} else {
						showToast(infomation, Toast.LENGTH_LONG);
					}

				}
			});
		}
	}

	/**
	 * Called on every take-card action before auth, so the image folder is set before any picture
	 * is taken.
	 */
	private void setSavePath() {
		// 设置图片保存的路径
		mServer.setSdcardPath("contactCard");

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdcardroot = Environment.getExternalStorageDirectory()
					.toString();
		}
	}

	/**
	 * Posts the text to UIHandler so callers on SDK callbacks or handler threads can show it; the
	 * text is also logged.
	 */
	private void showToast(String obj, int lengthl) {
		Message msg = mUIHandler.obtainMessage();
		msg.obj = obj;
		mUIHandler.sendMessage(msg);
		Log.d(TAG, ">>>>>>> " + obj);
	}

	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}

	}

	/**
	 * Builds an explicit intent that carries what as service_action; pass ACTION_TAKE_CARD to
	 * start a capture.
	 */
	public static synchronized void startService(Context context, int what) {
		Log.d(TAG, ">>>> start service >>>");
		Intent i = new Intent();
		i.putExtra("service_action", what);
		i.setClass(context, BusinessCardService.class);
		context.startService(i);
	}

	private class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage >>>> " + msg.what);
			switch (msg.what) {
			case ACTION_TAKE_CARD:
				// 处理取名片
				handleTaskCardAction();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Writes every column of the tracked card through an async insert, then drops the card from
	 * mCardList if its status is READY. The uuid must be in mCardList.
	 */
	private synchronized void updateCard(String uuid) {
		CardData cd = getCard(uuid);
		ContentValues values = getContentValues(cd);
		mService.startInsert(mService.getNextToken(), null,
				BaseContentProvider.BUSINESSCARD_URI, values);
		if (cd.status == BusinessCardTable.READY)
			mCardList.remove(cd);

	}

	/**
	 * Column names match the CardData fields one to one; retryTimes is not stored.
	 */
	private ContentValues getContentValues(CardData cd) {
		ContentValues values = new ContentValues();
		values.put("address", cd.address);
		values.put("audit", cd.audit);
		values.put("carduuid", cd.carduuid);
		values.put("cname", cd.cname);
		values.put("createtime", cd.createtime);
		values.put("cuid", cd.cuid);
		values.put("duty", cd.duty);
		values.put("email", cd.email);
		values.put("fax", cd.fax);
		values.put("fields", cd.fields);
		values.put("flag", cd.flag);
		values.put("logo", cd.logo);
		values.put("mobile1", cd.mobile1);
		values.put("mobile2", cd.mobile2);
		values.put("name", cd.name);
		values.put("status", cd.status);
		values.put("tel1", cd.tel1);
		values.put("tel2", cd.tel2);
		values.put("updatetime", cd.updatetime);
		values.put("website", cd.website);
		values.put("localctime", cd.localctime);
		return values;
	}

	/**
	 * Copies the recognized fields onto the tracked card, keeping its cuid, localctime and
	 * retryTimes, then sets the status. Example: fields "100" with a real name gives READY, and
	 * the card is stored and dropped. Fields "100" with cname "模糊或不是名片" or name "无法识别" gives
	 * PARSE_FIAL, which getPreparingUuid skips. Any other fields value gives START_GET_INFO, so
	 * the card stays eligible for polling.
	 */
	private synchronized void updateCard(OcrCard orcCard) {
		CardData cd = getCard(orcCard.carduuid);
		cd.address = orcCard.address;
		cd.audit = orcCard.audit;
		cd.carduuid = orcCard.carduuid;
		cd.cname = orcCard.cname;
		cd.createtime = orcCard.createtime;
		cd.duty = orcCard.duty;
		cd.email = orcCard.email;
		cd.fax = orcCard.fax;
		cd.fields = orcCard.fields;
		cd.flag = orcCard.flag;
		cd.logo = orcCard.logo;
		cd.mobile1 = orcCard.mobile1;
		cd.mobile2 = orcCard.mobile2;
		cd.name = orcCard.name;
		cd.tel1 = orcCard.tel1;
		cd.tel2 = orcCard.tel2;
		cd.updatetime = orcCard.updatetime;
		cd.website = orcCard.website;
		if ("100".equals(cd.fields)) {
			if (("模糊或不是名片".equals(cd.cname)) || ("无法识别".equals(cd.name))) {
				cd.status = BusinessCardTable.PARSE_FIAL;
			} else {
				cd.status = BusinessCardTable.READY;
			}
		} else {
			cd.status = BusinessCardTable.START_GET_INFO;
		}
		updateCard(cd.carduuid);
	}

	/**
	 * Does nothing for an unknown uuid. Failure statuses remove the card so it is never polled
	 * again, and UPLOAD_SUCCESS schedules the first fetch after DELAY_TIME.
	 */
	private synchronized void updateCard(String uuid, int status) {
		CardData cd = getCard(uuid);
		if (cd != null) {
			cd.status = status;
			updateCard(uuid);
			if ((status == BusinessCardTable.PARSE_FIAL)
					|| (status == BusinessCardTable.START_GET_INFO_FAIL)
					|| (status == BusinessCardTable.START_UPLOAD_FAIL)
					|| (status == BusinessCardTable.START_UPLOAD_INFO_FAIL)) {
				mCardList.remove(cd);
			}
			if (status == BusinessCardTable.UPLOAD_SUCCESS) {
				handleGetCardInfoMessage(DELAY_TIME);
			}
		}

	}

	/**
	 * Called when an upload succeeds. The row starts with only carduuid, status START_UPLOAD and
	 * the local creation time, and later updateCard calls fill in the rest.
	 */
	private synchronized void newCard(String uuid) {
		CardData cd = new CardData();
		cd.carduuid = uuid;
		cd.status = BusinessCardTable.START_UPLOAD;
		cd.localctime = System.currentTimeMillis();
		mCardList.add(cd);
		ContentValues values = new ContentValues();
		values.put("carduuid", uuid);
		values.put("status", cd.status);
		values.put("localctime", cd.localctime);
		mService.startInsert(mService.getNextToken(), null,
				BaseContentProvider.BUSINESSCARD_URI, values);
	}

	/**
	 * Linear search by carduuid; returns null when the card is not tracked.
	 */
	private synchronized CardData getCard(String uuid) {
		for (CardData cd : mCardList) {
			if (cd.carduuid.equals(uuid))
				return cd;
		}
		return null;
	}

	/**
	 * Handles the fetch for the uuid given at construction. Each branch schedules the next poll
	 * after SECOND_DELAY_TIME, and the flag is cleared at the end so that poll can run.
	 */
	private class MyOcrBackCards implements OcrBackCards {
		private final String uuid;

		public MyOcrBackCards(String uuid) {
			this.uuid = uuid;
		}

		@Override
		public void onBack(int state, String infomation, OcrCard[] cards) {
			Log.d(TAG, "<<<< get card onBack <<<<<<<");
			String msg = null;
			if (state == 0) {
				if (cards.length > 0) {
					// 获取到了数据
					OcrCard ocrCard = cards[0];
					// Only the first card is used, since a single uuid was requested.
					updateCard(ocrCard);
					handleGetCardInfoMessage(SECOND_DELAY_TIME);
				} else {
					// 获取不到数据, 稍后重试
					CardData cd = getCard(uuid);
					// retryTimes feeds the thresholds in getPreparingUuid; past 10 empty
					// results the card is given up (status 5) and no longer polled.
					cd.retryTimes++;
					if (cd.retryTimes > 10)
						updateCard(uuid, BusinessCardTable.START_GET_INFO_FAIL);
					handleGetCardInfoMessage(SECOND_DELAY_TIME);
				}
			} else {
				// 获取名片数据失败

				msg = ("获取数据失败！错误信息是" + infomation);

				showToast(msg, Toast.LENGTH_SHORT);

				// A failed request ends polling for this card, because PARSE_FIAL removes it from
				// mCardList.
				updateCard(uuid, BusinessCardTable.PARSE_FIAL);
				handleGetCardInfoMessage(SECOND_DELAY_TIME);
			}
			mIsInProcess = false;
		}
	}

	/**
	 * With no uuid nothing is scheduled, so polling stops until the next UPLOAD_SUCCESS starts it
	 * again; otherwise the fetch callback clears mIsInProcess.
	 */
	private void startGetCardInfo() {
		String uuidStr = getPreparingUuid();
		if (uuidStr == null) {
			Log.d(TAG, "--------- 无待解析名片--------");
			mIsInProcess = false;
			return;
		}
		mServer.getDataWithUUID(new String[] { uuidStr }, new MyOcrBackCards(
				uuidStr));

	}

	/**
	 * Picks the first card in list order whose status is UPLOAD_SUCCESS or START_GET_INFO. If that
	 * card has 5 or more retries, the uuid of the next card in the list is returned instead,
	 * whatever its status, wrapping to the start. Example: with list [A with 6 retries, B], A
	 * matches first and B's uuid is returned; with A alone, the wrap returns A.
	 */
	private synchronized String getPreparingUuid() {
		String uuidStr = null;
		for (CardData cd : mCardList) {
			if ((cd.status != BusinessCardTable.UPLOAD_SUCCESS)
					&& (cd.status != BusinessCardTable.START_GET_INFO))
				continue;
			if (cd.retryTimes >= 5) {
				Log.d(TAG, "&&&&& > 5 &&&&" + cd.carduuid);
				uuidStr = getNextCard(mCardList.indexOf(cd));
				break;
			}
			if (cd.retryTimes <= 20) {
				uuidStr = cd.carduuid;
				break;
			}
			if (cd.retryTimes > 10) {
				Log.d(TAG, "&&&&& > 10 remove &&&&" + cd.carduuid);
				updateCard(cd.carduuid, BusinessCardTable.START_GET_INFO_FAIL);

			}

		}
		return uuidStr;
	}

	/**
	 * index must be a valid position; the last entry wraps to entry 0.
	 */
	private String getNextCard(int index) {
		int newIndex = index + 1;
		if (newIndex >= mCardList.size())
			return mCardList.get(0).carduuid;
		return mCardList.get(newIndex).carduuid;
	}

	/**
	 * Runs on the cardhandler thread. A message that arrives while a fetch is in flight is
	 * dropped, not queued, and the fetch callback schedules the next one.
	 */
	private class CardHandler extends Handler {
		public CardHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "<<<< handle get card info message <<<<");
			if (!mIsInProcess) {
				mIsInProcess = true;
				startGetCardInfo();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Creates the card thread on first use, then posts an empty message after delayTime
	 * milliseconds.
	 */
	private void handleGetCardInfoMessage(long delayTime) {
		Log.d(TAG, ">>>>> start send get card info message >>>>>>>>");
		if (mCardHandler == null)
			initCardHandler();
		Message msg = mCardHandler.obtainMessage();
		// 发送命令信息
		mCardHandler.sendMessageDelayed(msg, delayTime);
	}

	private void initCardHandler() {
		HandlerThread handlerThread = new HandlerThread("cardhandler",
				Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		mCardLooper = handlerThread.getLooper();
		mCardHandler = new CardHandler(mCardLooper);
	}
}
