package com.pelsazo.zzb;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 这是数据类
 *
 */
public class WebTitleData {

	/**
	 * 这是标题
	 */
	@SerializedName("title")
	private WebTitleItem[] title;
	
	
	/**
	 * 构造函数
	 */
	public WebTitleData() {
		
	}
	
	/**
	 * @return the title
	 */
	public WebTitleItem[] getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(WebTitleItem[] title) {
		this.title = title;
	}
	
	/**
	 * 默认就该为null
	 * 
	 * @param url
	 *            根据url值获取title
	 * @return
	 */
	public String getTitle(String url) {
		// Only the URL fragment after '#' is searched, not the query string. The method returns
		// null when nothing matches.
		String resultTitle = null;
		if (this.title != null && this.title.length != 0 && url != null) {
			Uri temp = Uri.parse(url);
			String params = temp.getFragment();
			//将get的参数拆分
			ArrayList<String> list = new ArrayList<String>();
			if (params != null) {
				// For example, fragment "a=12&b=3" gives entries "a=12" and "b=3". Matching is
				// exact per entry, so "a=123" does not match flag "12".
				String[] fragments = params.split("&");
				for (String fragment : fragments) {
					list.add(fragment);
				}
			}
			// The first matching entry in array order wins.
			for (WebTitleItem item : title) {
				if(list.contains(item.getFlag()))
				{
					return item.getTitleValue();
				}
			}
		}
		return resultTitle;
	}
	class WebTitleItem {
		/**
		 * dt
		 */
		@SerializedName("dt")
		private String flag;

		private WebTitleItem() {
		}

		/**
		 * @return the flag
		 */
		public String getFlag() {
			// The "a=" prefix lets the flag be compared directly with a split fragment entry. A
			// null flag yields "a=null".
			return "a="+flag;
		}

		/**
		 * @param flag
		 *            the flag to set
		 */
		public void setFlag(String flag) {
			this.flag = flag;
		}

		/**
		 * 标题值
		 */
		@SerializedName("value")
		private String titleValue;

		/**
		 * @return the titleValue
		 */
		public String getTitleValue() {
			return titleValue;
		}

		/**
		 * @param titleValue
		 *            the titleValue to set
		 */
		public void setTitleValue(String titleValue) {
			this.titleValue = titleValue;
		}
	}
	
	
	
	
}
