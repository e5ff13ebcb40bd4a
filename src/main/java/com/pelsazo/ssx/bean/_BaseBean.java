package com.pelsazo.ssx.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields are handled by their declared names through reflection, so subclass field names act as
 * JSON keys.
 */
abstract public class _BaseBean {
	static String TAG = _BaseBean.class.getSimpleName();
	/**
	 * Plain HashMap cache with no locking; concurrent first calls for the same class can each
	 * build and store an array.
	 */
	final private static Map<Class<?>, Field[]> _fmaps_ = new HashMap<Class<?>, Field[]>();

	/**
	 * @param c
	 * @return 普通成员变量,静态、公共及Transient 排除
	 */
	protected static Field[] getFIELDS(Class<?> c) {
		Field[] ret = _fmaps_.get(c);
		if (ret == null) {
			Field[] declared = c.getDeclaredFields();
			ArrayList<Field> list = new ArrayList<Field>();
			int mod;
			for (int i = 0; i < declared.length; i++) {
				mod = declared[i].getModifiers();
				// Only non-static, non-public, non-transient fields take part; a field made public
				// drops out of both JSON methods.
				if (!Modifier.isStatic(mod) && !Modifier.isPublic(mod) && !Modifier.isTransient(mod)) {
					list.add(declared[i]);
				}
			}
			ret = list.toArray(new Field[0]);
			_fmaps_.put(c, ret);
			return ret;
		}

		return ret;
	}

	/**
	 * 按字段名从 JSON 对象给 bean 的字段赋值
	 * @param bean
	 * @param obj
	 * @throws Exception
	 */
	public static void assignFromJSON(Object bean, JSONObject obj)
			throws Exception {
		Field[] fields = getFIELDS(bean.getClass());
		for (int j = 0; j < fields.length; ++j) {
			Field field = fields[j];
			String name = field.getName();
			Object value = null;
			// Keys that are missing or JSON null leave value as null, so a String field is set to
			// null below, while an int or long field keeps its value.
			if (!obj.isNull(name)) {// 该字段存在于obj中
				if (field.getType().equals(String.class)) { 
														
					if (obj.getString(name) != null){
						value = obj.getString(name);
					}
				} else {
					value = obj.get(name);
					// Only int fields turn a string into a number; "12" becomes 12, while "12a"
					// throws NumberFormatException.
					if (field.getType().equals(int.class)){ 
						if (value.getClass().equals(String.class)){ 
							value = new Integer((String)value);//从字符串创建一个Integer对象
						}
					}
					
				}
			}
			// Subclass fields are private, so access is granted before setting.
			field.setAccessible(true);
			if (value != null || !field.getType().isPrimitive())
				field.set(bean, value);

		}
	}

	/**
	 * 把 bean 的 String、int、long 字段转成字符串 Map
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	public static Map<String, String> getJSON(Object bean)
			throws Exception {
		Map<String, String> mapValue = new HashMap<String, String>();
		Field[] fields = getFIELDS(bean.getClass());

		for (int j = 0; j < fields.length; ++j) {
			Field field = fields[j];
			String name = field.getName();
			field.setAccessible(true);
			Object value = field.get(bean);// 直接读取字段值
			// A null String is written as "", so on a round trip null becomes empty.
			if (field.getType().equals(String.class)){ 
				if (value != null){ 
					mapValue.put(name, value.toString());					
				} else {
					mapValue.put(name, "");
				}
			} else if (field.getType().equals(int.class) || field.getType().equals(long.class)){ 
				mapValue.put(name, value.toString());
			}
		}
		return mapValue;
	}

	
}
