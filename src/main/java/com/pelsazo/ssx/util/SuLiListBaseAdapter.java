/*
 * Lists the recordings stored for one part and lets the user play, rename or delete the one
 * tapped. Rows come from QuickDB.selectFile at construction. Tapping a row stores its file name in
 * fileName and shows a three-item menu, and OnClick routes the choice to music, editName or
 * delete. Rename and delete change both the database and the file, then install a new adapter for
 * the same part, which reloads the rows. listView is captured in getView, so these actions need a
 * row to have been drawn first.
 */
package com.pelsazo.ssx.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.ssx.activity.SuLiMediaPlayerActivity;
import com.pelsazo.ssx.activity.SuLuActivity;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.yingdan.R;

import java.util.ArrayList;
import java.util.List;

public class SuLiListBaseAdapter extends BaseAdapter {

	private Activity mContent;
	private List<Quick> list = new ArrayList<Quick>();
	private QuickDB quickDb = null;
	private FileManager fileManager = FileManager.getFileManager();
	/**
	 * File name of the most recently tapped row; every menu action reads it.
	 */
	private String fileName;
	/**
	 * Set from the parent passed to getView and used to install the rebuilt adapter.
	 */
	private ListView listView;
	private String part;
	
	public SuLiListBaseAdapter(Activity content, String part,QuickDB quickDb) {
		mContent = content;
		this.part = part;
		this.quickDb=quickDb;
		list = quickDb.selectFile(part);
		// With no recordings the activity is replaced by the recording screen, but construction
		// still continues and hands the empty list to FileManager.upload.
		if (list.size() == 0) {
			Intent i = new Intent();
			i.setClass(mContent, SuLuActivity.class);
			mContent.startActivity(i);
			mContent.finish();
			Toast.makeText(mContent, "没有录音文件", 2000).show();
		}
		FileManager.upload(mContent, list, this);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		listView = (ListView)parent;
		View view = LayoutInflater.from(mContent).inflate(R.layout.ssx_sulilistdiglog, null);
		TextView textView = (TextView) view.findViewById(R.id.sulu_listadaptertext);
		// Drops the last four characters, the ".amr" suffix that rename adds.
		textView.setText(list.get(position).getFileName().substring(0,list.get(position).getFileName().length()-4));
		TextView stateText = (TextView) view.findViewById(R.id.sulu_state);
		if(list.get(position).getSync_status()==0){
			stateText.setText("未同步");
		}else if(list.get(position).getSync_status()==2){
			stateText.setText("已同步");
		}
		
		TextView setUpDate = (TextView) view.findViewById(R.id.sulu_setupdate);
		setUpDate.setText(list.get(position).getCreate_time());
		TextView countTime = (TextView)view.findViewById(R.id.sulu_counttime);
		// Seconds become mm:ss, with each part zero-padded to two digits; 125 gives f = 2 and m =
		// 5 and shows "02:05", while 6000 or more shows three minute digits.
		int count = list.get(position).getRecSecond();
		int m = count%60;
		String miao = m+"";
		if(m<10){
			miao = "0"+m;
		}
		int f = count/60;
		String fen = f+"";
		if(f<10){
			fen="0"+f;
		}
		countTime.setText(fen +":"+miao);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fileName = list.get(position).getFileName();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
				builder.setTitle("操作");
				String[] set = { "播放", "命名", "删除"};
				builder.setItems(set, new OnClick());
				builder.create().show();
			}
		});
		quickDb.close();
		return view;
	}

	public void editName() {
		View DialogView = LayoutInflater.from(mContent).inflate(
				R.layout.ssx_sulilistbuilder, null);
		final EditText editText = (EditText) (DialogView
				.findViewById(R.id.sululist_rename));
		// The current name without its suffix is only a hint, so the field starts empty.
		editText.setHint(fileName.substring(0,fileName.length()-4));
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContent);
		dlg.setTitle("重命名");
		dlg.setView(DialogView);
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 取得输入的新文件名
				String newFileName = editText.getText().toString().trim();
				// A blank or all-space entry saves nothing; otherwise the new name gets ".amr"
				// appended.
				if (!(newFileName.equals(""))) {
					// The database row is renamed before the file, and both are keyed by the old
					// name.
					quickDb.updateFileName(newFileName+".amr", fileName);
					fileManager.changeFileName(fileName,newFileName+".amr");
					listView.setAdapter(new SuLiListBaseAdapter(mContent, part,quickDb));
					Toast.makeText(mContent, "重命名成功", 2000).show();
					dialog.dismiss();
				}
			}
		});
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.create().show();
	}

	public void delete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
		builder.setMessage(mContent.getResources().getString(
				R.string.sulu_messagedialoglist)
				+ ":" + "\n"
				+ fileName.substring(0, fileName.length() - 4) + "?");
		builder.setTitle("删除");
		builder.setPositiveButton(R.string.sulu_affirmbuttondialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quickDb.updateDeleteFile(fileName);
						fileManager.delectFile(fileName);
						// After the row and file are handled, a new adapter re-reads the list for
						// the same part.
						listView.setAdapter(new SuLiListBaseAdapter(mContent, part, quickDb));
						Toast.makeText(mContent, fileName + "删除成功", 2000).show();
						dialog.dismiss();
						
					}
				});
		builder.setNegativeButton(R.string.sulu_buttondialog,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


	public void music(){
		Intent intent = new Intent();
		intent.setClass(mContent, SuLiMediaPlayerActivity.class);
		intent.putExtra("path", fileName);
		mContent.startActivity(intent);
	}	
	
	//操作点击对话框
	class OnClick implements DialogInterface.OnClickListener {
		/**
		 * which is the index in the item array built on click: 0 plays, 1 renames and 2 deletes.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				music();
			} else if (which == 1) {
				editName();
			} else if (which == 2) {
				delete();
			}
		}

	}
	
}
