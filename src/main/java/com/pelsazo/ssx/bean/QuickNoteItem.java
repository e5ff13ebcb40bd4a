package com.pelsazo.ssx.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A node of a note template tree: {id, pId, open, isParent, level, name, selected, type}.
 * Nodes whose pId is "1" are the groups; the others are their choices.
 */
public class QuickNoteItem extends _BaseBean implements Comparable<QuickNoteItem> {
	String id;
	String pId;
	String open;
	String isParent;
	String level;
	String name;
	String selected;
	String type;
	/**
	 * transient keeps content and the child list out of Java serialization.
	 */
	transient String content;
	transient List<QuickNoteItem> arrChildItem;

	public static QuickNoteItem fromJSON(JSONObject obj) {
		QuickNoteItem item = new QuickNoteItem();
		try {
			// If this fails partway, the fields assigned so far stay set and the item is still
			// returned.
			assignFromJSON(item, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing selected becomes "F", so callers never get null here.
		if (item.selected == null) {
			item.selected = "F";
		}
		return item;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getpId() { return pId; }
	public void setpId(String pId) { this.pId = pId; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSelected() { return selected; }
	public void setSelected(String selected) { this.selected = selected; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getContent() { return content; }

	public void addChildItem(QuickNoteItem item) {
		// The list is made on the first child, so getArrChildItem returns null for a node with no
		// children.
		if (arrChildItem == null) {
			arrChildItem = new ArrayList<QuickNoteItem>();
		}
		arrChildItem.add(item);
	}

	public List<QuickNoteItem> getArrChildItem() {
		return arrChildItem;
	}

	/** Groups in id order (numeric ids compare as numbers). */
	@Override
	public int compareTo(QuickNoteItem o) {
		try {
			// Numeric ids compare as numbers: "9" sorts before "10", where as strings "10" would
			// come first. A null or non-numeric id on either side makes both compare as strings; a
			// null id reads as "null".
			return Integer.valueOf(id).compareTo(Integer.valueOf(o.id));
		} catch (Exception e) {
			return String.valueOf(id).compareTo(String.valueOf(o.id));
		}
	}
}
