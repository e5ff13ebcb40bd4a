package com.pelsazo.zzb;

import com.google.gson.annotations.SerializedName;

/**
 * 数据类，专门处理不是由dt标签搞得title也就是c=标签的title
 * 
 * 
 */
public class WebTitleDataCFlag {

	/**
	 * 这是标题
	 */
	@SerializedName("title")
	private WebTitleCItem[] title;

	/**
	 * 属性值
	 * 
	 */
	private class WebTitleCItem {
		/**
		 * c的值
		 */
		@SerializedName("c")
		private String flag;

		/**
		 * @return the flag
		 */
		public String getFlag() {
			// The "c=" prefix is used for a substring search in the whole URL. A null flag yields
			// "c=null".
			return "c="+flag;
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
         * @param titleValue the titleValue to set
         */
        public void setTitleValue(String titleValue) {
            this.titleValue = titleValue;
        }
	}

	/**
	 * @return the title
	 */
	public WebTitleCItem[] getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(WebTitleCItem[] title) {
		this.title = title;
	}

	/**
	 * @param url
	 *            根据url值获取title
	 * @return
	 */
	public String getTitle(String url) {
		String resultTitle = null;
		// This searches the whole URL string, not just the fragment as WebTitleData does.
		if (this.title != null && this.title.length != 0 && url != null) {
			//查找url中包含的c=标记
			for (WebTitleCItem item : title) {
				// This is a substring match, so flag "c=1" also matches "c=12". Array order
				// decides which title is returned.
				if(url.contains(item.getFlag()))
				{
					return item.getTitleValue();
				}
			}
		}
		return resultTitle;
	}

}
