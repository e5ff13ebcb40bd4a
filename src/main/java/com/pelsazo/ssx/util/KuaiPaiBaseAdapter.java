/*
 * Lists the current part's photo records and opens a photo screen when a row is tapped. Each row
 * shows the company name, sync state, trimmed creation time and a rounded thumbnail. The
 * constructor loads the records once, for the "part" value in the shared preferences, and passes
 * them with this adapter to FileManager.upload. Each getView call inflates a fresh row and binds
 * it through the shared view fields that getBYid fills.
 */
package com.pelsazo.ssx.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.ssx.activity.KuaiPaiPhotoActivity;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.KuaiPaiDB;
import com.pelsazo.yingdan.R;

import java.io.File;
import java.util.List;

public class KuaiPaiBaseAdapter extends BaseAdapter {
	
	private Activity mContent;
	private List<Quick> list;
	private TextView nameTextView;
	private TextView stateTextView;
	private TextView createTime;
	private ImageView imageView;
	private  KuaiPaiDB kuaiPaiDb ;
	/**
	 * Thumbnail directory; it is joined to the bare file name without adding a separator.
	 */
	private String PHOTO64_64DIR = FileManager.kpPath;

	public KuaiPaiBaseAdapter(Activity content,SharedPreferences sp) {
		mContent =content;
		kuaiPaiDb = new KuaiPaiDB(mContent);
		list = kuaiPaiDb.selectFile(sp.getString("part", null));
		// An empty list only shows a hint, and the adapter still works with zero rows.
		if(list.size()==0){
			Toast.makeText(mContent, "没有相片，请开始拍照吧", 2000).show();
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
		View view = LayoutInflater.from(mContent).inflate(R.layout.ssx_kuaipailistview, null);
			getBYid(view);
			nameTextView.setText(list.get(position).getComName());
			// Only sync states 0 and 2 set a label; any other value leaves the layout's default
			// text.
			if(list.get(position).getSync_status()==0){
				stateTextView.setText("未上传");
			}else if(list.get(position).getSync_status()==2){
				stateTextView.setText("已上传");
			}
			// substring(2) drops the first two characters of the stored time.
			createTime.setText(list.get(position).getCreate_time().substring(2));
			// Keeps only the text after the last "/", so a full path and a bare name both map to
			// the same thumbnail file.
			String name = list.get(position).getFileName().substring(list.get(position).getFileName().lastIndexOf("/")+1);
			// Rows whose thumbnail file is missing keep the layout's default image.
			if((new File(PHOTO64_64DIR + name).exists())){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				Bitmap bitmap =  ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeFile(PHOTO64_64DIR + name, options), 10.0F);
				imageView.setImageBitmap(bitmap);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContent, KuaiPaiPhotoActivity.class);
					Bundle b = new Bundle();
					b.putString("filename", list.get(position).getFileName());
					b.putString("comname", list.get(position).getComName());
					i.putExtras(b);
					// Request code 2 identifies this launch when the activity's result comes back.
					mContent.startActivityForResult(i, 2);
				}
			});
			return view;
	}

	/**
	 * Must run on the newly inflated row before getView sets any text, because the fields
	 * otherwise still point at the previous row.
	 */
	public void getBYid(View view){
		nameTextView = (TextView)view.findViewById(R.id.kuaipailistview_nametext);
		stateTextView = (TextView)view.findViewById(R.id.kuaipailistview_statetext);
		createTime = (TextView)view.findViewById(R.id.kuaipailistview_createtime);
		imageView = (ImageView) view.findViewById(R.id.kuaipailistview_image);
	}
}
