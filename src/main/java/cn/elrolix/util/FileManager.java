/*
 * Builds folder and file paths under external storage in an "elrolix" tree and performs simple
 * file operations there. A lazily created single instance shares the static path, which
 * getPath(user) must set first; createDir, isExistDir, changeFileName and delectFile all resolve
 * against it. fileName produces timestamp-based recording names and reuses the last one on replay.
 */
package cn.elrolix.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileManager {
	
	/**
	 * External storage root with a trailing separator.
	 */
	public static final String rootPaht = Environment.getExternalStorageDirectory()+File.separator ;
	
	public static final String parentPath = Environment.getExternalStorageDirectory()+File.separator+"elrolix";
	/**
	 * Set only by getPathKuaiPai.
	 */
	public static String kpPath;
	//文件夹的路径
	public static String path;
	
	/**
	 * Last generated name, kept on the single instance so a "replay" call returns the same file.
	 */
	public String fileName = null ;
	
	private static FileManager fileManager;
	private FileManager (){
		
		
		
	}

	/**
	 * Creates the instance on the first call and returns that same object afterward.
	 */
	public static FileManager getFileManager() {

		if (fileManager == null) {

			fileManager = new FileManager();

		}

		return fileManager;
	}

	/*
	 * 创建文件夹
	 */
	public void createDir() {

		try {

			// If getPath has not run, path is null, and the File constructor throws; the catch
			// below prints it.
			File file = new File(path);

			if (!file.exists()) {
				file.mkdirs();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	/*
	 * 创建文件夹
	 */
	public static void createDir(String path) {

		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 文件夹是否已存在
	 * 
	 * @return
	 */
	public boolean isExistDir() {

		File file = new File(path);

		return file.exists();

	}

	/**
	 * 改变文件名
	 * 
	 * @param oldFileName
	 * @param newFileName
	 */
	public void changeFileName(String oldFileName, String newFileName) {

		File oldf = new File(path+File.separator+oldFileName);
		
		if (oldf != null) {
			
			System.out.println(oldf.getName());

			File newf = new File(path+File.separator+newFileName);
			oldf.renameTo(newf);
		
		}

	}
	
	/***
	 * 快拍快闪的文件夹
	 */
	public String changeMiUiDir(String root) {
		
		// Returns the absolute path without a trailing separator, whether or not mkdirs succeeded.
		String rootPath= Environment.getExternalStorageDirectory()+File.separator+"elrolix"+File.separator + root +File.separator+"miuikuaipai"+File.separator;
		
		File file = new File(rootPath);
		
		try {

			if (!file.exists()) {

				file.mkdirs();
			}

		} catch (Exception e) {
			
			
		}

		return file.getAbsolutePath();
		
		
	}
	

	/**
	 * 设置文件名 ,文件名按时间来命名(如： 06月15日16时49分45秒.amr)
	 * 
	 * @return
	 */
	public String fileName(String status) {

		Date date = new Date();

		DateFormat df = new SimpleDateFormat("yyMMddHHmmss");

		String temp = df.format(date);
		
		DateFormat dayTime = new SimpleDateFormat("yy-MM-dd hh:mm:ss");
		
		String c = dayTime.format(date);
		
		String	 tempFile = temp;

		// Both conditions are needed; otherwise a new "yyMMddHHmmss.amr" name replaces the old
		// one.
		if(fileName != null && status.equals("replay")){
			
			// 重放时沿用已有的文件名
			fileName = fileName;
			
		}else{

			System.out.println(tempFile+"DFADS");
			
			fileName = temp+".amr";
		}

		StringBuffer sb = new StringBuffer();
		// Drops the two year digits; indexes 2–11 give month, day, hour, minute and second, and
		// index 12 onward keeps ".amr".
		sb.append(fileName.subSequence(2, 4)).append("月");
		sb.append(fileName.substring(4, 6)).append("日");
		sb.append(fileName.substring(6, 8)).append("时");
		sb.append(fileName.substring(8, 10)).append("分");
		sb.append(fileName.substring(10, 12)).append("秒");
		sb.append(fileName.substring(12,fileName.length()));
		return sb.toString();
	}
	
	/**
	 * 手机上是否插入了SD卡
	 * 
	 * @return
	 */
	public static boolean isSD() {
		
		System.out.println(Environment.getExternalStorageState());
		
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断SD卡可用空间是否不小于10K
	 * 
	 * @return
	 */
	public boolean isSDVOlumn() {

		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();

		StatFs statfs = new StatFs(path.getPath());
		// 获取SDCard上每个block的SIZE
		int nBlocSize = statfs.getBlockSize();
		// 获取可供程序使用的Block的数量
		int nAvailaBlock = statfs.getAvailableBlocks();

		System.out.println(nBlocSize+"    "+nAvailaBlock);

		// Free space in KB, multiplied as long to avoid int overflow; for example, 3 blocks of
		// 4096 bytes is 12288/1024 = 12, which passes the 10 KB check.
		int nSDFreeSize = (int) ((long) nAvailaBlock * (long) nBlocSize / 1024);

		int size = nSDFreeSize;
		
		System.out.println(size+"            size");
		// size容量
		int nSize = 10;
		return size >= nSize;

	}

	/**
	 * 删除一个文件
	 * 
	 * @param fileName
	 */
	public void delectFile(String fileName) {

		try {

			File file = new File(path+File.separator+fileName);

			file.delete();

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	
	public static void getPath(String user){
		
		path = Environment.getExternalStorageDirectory()+File.separator+"elrolix"+File.separator+user+File.separator+"sulu"+File.separator;
		
	}
	
	public static void getPathKuaiPai(String user){
		
		kpPath = Environment.getExternalStorageDirectory()+File.separator+"elrolix"+File.separator+user+File.separator+"kuaipai"+File.separator;
		
	}

}
