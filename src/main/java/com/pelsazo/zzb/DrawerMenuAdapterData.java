/*
 * Holds one row of the drawer menu, either a category header or a clickable item, with a title, a
 * content string used as the link ID, a selected flag and a type. getUrl turns the content into a
 * full address by adding the login fields stored in the "UserInfo" preferences. getOldUrl returns
 * the content unchanged. Two rows count as equal when their title and content match.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnetia.base.utils.BaseUtils;

import java.net.URLEncoder;

import xt.crm.mobi.o.util.MD;

/**
 * 侧滑删格数据适配器
 *
 */
public class DrawerMenuAdapterData {

	/**
	 * 日志TAG
	 */
	private static final String TAG = "DrawerMenuAdapterData";

	/**
	 * 目录类别
	 */
	public static final int TYPE_CATEGORY = 0;

	/**
	 * 每项数据
	 */
	public static final int TYPE_ITEM = 1;

	/**
	 * 条目是否处于选中状态
	 */
	private boolean isSelected = false;

    /**
     * 获取是否选中
     * @return
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 设置是否选中
     * @param mIsSelected
     */
    public void setSelected(boolean mIsSelected) {
        this.isSelected = mIsSelected;
    }
    
	/**
	 * 标题
	 */
	private String title;

	/**
	 * 获取当前标题值
	 * 
	 * @return 标题
	 * 
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置当前标题值
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 链接ID
	 */
	private String content;

    /**
     * 获取链接ID
     * @return
     */
	public String getContent() {
		return content;
	}

	/**
	 * 设置链接ID
	 * 
	 * @param content
	 *            链接ID
	 * 
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 链接地址
	 */
	private String url;

	/**
	 * 获取链接地址
	 * 
	 * @return 地址
	 * 
	 */
	public String getUrl(Context context) {
		// Rows without content, such as the category headers built by DrawerMenuData, yield null
		// without reading any preferences.
		if (this.content == null) {
			return null;
		}
		// 构造原始直接url的参数字符串 start
		SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Missing preference entries become empty strings, so the query always carries all four
		// keys, e.g. user=&com=&pass=&url=42 when nothing is stored and the content is 42.
		String postData = "user=" + URLEncoder.encode(sharedPreferences.getString("user", ""));
		postData += "&com=" + URLEncoder.encode(sharedPreferences.getString("com", ""));
		postData += "&pass=" + URLEncoder.encode(sharedPreferences.getString("pass", ""));
		postData += "&url=" + URLEncoder.encode(this.content);
		// The address is the "URL" property, then the "mx" property, then the query passed through
		// MD.strcode with "xtcrm" and "ENCODE", with newlines removed and URL-encoded once more.
		return BaseUtils.getLocalProperty("URL", context) + BaseUtils.getLocalProperty("mx", context) + URLEncoder.encode(MD.strcode(postData, "xtcrm", "ENCODE").replace("\n", ""));
	}

    /**
     * 获取旧的链接地址
     * @param context
     * @return
     */
    public String getOldUrl(Context context) {
        if (this.content == null) {
            return null;
        }
        return this.content;
    }

	/**
	 * 设置当前条目的链接地址
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 条目类别
	 */
	private int type;

	/**
	 * 获取页面项目类别
	 * 
	 * @return 类别
	 * 
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置页面项目类别
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Rows match when both title and content are equal, with null matching only null; type and
	 * selection are ignored. The argument is cast without a check, so a non-row throws
	 * ClassCastException and null throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = true;
		DrawerMenuAdapterData data = (DrawerMenuAdapterData) o;
		boolean equalsTitle = false;
		if (title == null) {
			equalsTitle = title == data.title;
		} else {
			equalsTitle = title.equals(data.title);
		}
		boolean equalsContent = false;
		if (content == null) {
			equalsContent = content == data.content;
		} else {
			equalsContent = content.equals(data.content);
		}
		if (equalsTitle && equalsContent) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

}
