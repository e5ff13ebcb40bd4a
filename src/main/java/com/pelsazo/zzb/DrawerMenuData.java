/*
 * A Gson model of the menu reply: a "menu" array of named categories, each holding a "child" array
 * of key/value pairs. getAdapterData flattens it into the row list the drawer shows, with each
 * category header followed by its items. addChildItems appends those items into the same list.
 */
package com.pelsazo.zzb;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 返回的侧滑菜单数据模型
 *
 */
public class DrawerMenuData {

	/**
	 * 一级目录数据
	 */
	private class MenuItem {

		/**
		 * 名称
		 */
		@SerializedName("name")
		public String name;
		
		/**
		 * 子项
		 */
		@SerializedName("child")
		public MenuItemChild[] child;
		
	}
	
	/**
	 * 二级目录数据
	 */
	private class MenuItemChild {
		
		/**
		 * 键
		 */
		@SerializedName("key")
		public String key;
		
		/**
		 * 值
		 */
		@SerializedName("value")
		public String value;
	}
	
	/**
	 * 菜单项目
	 */
	@SerializedName("menu")
	private MenuItem[] menuItems;
	
	/**
	 * 获取转换过的数据
	 * @return
	 */
	public ArrayList<DrawerMenuAdapterData> getAdapterData() {
		// Returns null, not an empty list, when the reply has no menu entries. Example:
		// [{name:"A",child:[{key:"x",value:"7"}]}] gives two rows: category A, then item x with
		// content 7.
		ArrayList<DrawerMenuAdapterData> data = null;
		if (menuItems != null && menuItems.length != 0) {
			data = new ArrayList<DrawerMenuAdapterData>();
			for (MenuItem item : menuItems) {
				DrawerMenuAdapterData ddata = new DrawerMenuAdapterData();
				ddata.setTitle(item.name);
				ddata.setType(DrawerMenuAdapterData.TYPE_CATEGORY);
				data.add(ddata);
				
				//处理二级目录
				addChildItems(item.child, data);
				
			}
		}
		return data;
	}
	
	/**
	 * 添加二级目录
	 * @param child
	 */
	private void addChildItems(MenuItemChild[] child, ArrayList<DrawerMenuAdapterData> data) {
		// A category without children adds only its header row.
		if(child != null && child.length != 0) {
			for (MenuItemChild item:child) {
				DrawerMenuAdapterData ddata = new DrawerMenuAdapterData();
				ddata.setTitle(item.key);
				ddata.setContent(item.value);
				ddata.setType(DrawerMenuAdapterData.TYPE_ITEM);
				data.add(ddata);
			}
			
		}
	}
	
}
