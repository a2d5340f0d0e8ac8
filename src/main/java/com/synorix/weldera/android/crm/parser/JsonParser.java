/*
 * Static helpers built on org.json that turn JSON text into string lists and string maps and back,
 * plus a pull-parser reader for an update XML and small formatters for numbers, sizes, dates and
 * labels. A group of methods builds {key, value} maps from module keys: homeData and toFunction
 * look values up in a name map, while deleteDate and initAddData fold the activityevent and
 * activitytask pair into one activity entry. updataData reconciles saved module lists with the
 * current ones and stores them in shared preferences under init_home. Several getters read the
 * data_for_app array of a response. Some methods print exceptions and return null or partial
 * results; others declare JSONException.
 */
package com.synorix.weldera.android.crm.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Xml;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.UpdateInfo;
import com.weldera.android.SharedPrefUtil;

import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * json解析类
 * 
 */
public class JsonParser {
	private static final String TAG = "JsonParser";

	/**
	 * XML 解析器
	 * 
	 * @param is
	 *            输入流
	 * @return UpdateInfo 更新对象
	 */
	public static UpdateInfo parserUpdateInfo(InputStream is) {
		// 返回的消息实体
		UpdateInfo info = null;
		// Walks pull events until END_DOCUMENT: an info start tag creates the result, and version,
		// description and apkurl tags fill it from their text, while other tags are passed over.
		// Any exception is printed and null is returned.
		try {
			// 新建一个XML解析器
			XmlPullParser parser = Xml.newPullParser();
			// 编码是采用utf-8
			parser.setInput(is, "utf-8");
			// 当前事件类型
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				// 解析开始
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("info".equals(parser.getName())) {// 验证是否为info开头
						// 实例化对象
						info = new UpdateInfo();
					} else if ("version".equals(parser.getName())) {
						// nextText leaves the parser on this tag's end, so the next() below steps
						// past that end tag.
						info.setVersion(parser.nextText());
					} else if ("description".equals(parser.getName())) {
						info.setDescription(parser.nextText());
					} else if ("apkurl".equals(parser.getName())) {
						info.setApkUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// 必须next,自动过度到下一个标签 ,否则这里死循环
				type = parser.next();
			}
			// If no info tag appeared, this is still null.
			return info;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return null;
	}

	/**
	 * json格式的字符串转换成List
	 * 
	 * @return List<String>
	 */
	public static List<String> getJsonForArraylist(String jsonStr) {
		List<String> list = null;
		// Each element is stored as its toString form, so strings lose their quotes and nested
		// objects become JSON text; e.g. ["a",1,{"b":2}] gives a, 1 and {"b":2}. Unparsable input
		// is printed and null is returned.
		try {
			// 遍历json数组
			JSONArray jsonArray = new JSONArray(jsonStr);
			list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.get(i).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * List转换成JSONArray
	 * @param list
	 * @return
	 */
	public static JSONArray getArraylistForJson(List<String> list) {

		// The list must be non-null; order and duplicates are kept.
		JSONArray ja = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			ja.put(list.get(i));
		}
		return ja;

	}

	/**
	 * 将json字符串转换成map
	 * 
	 * @param jsonStr
	 */
	public static Map<String, String> getMapForJson(String jsonStr) {
		// Values are flattened to toString, so nested objects stay as JSON text and JSON null
		// becomes the text null. A parse failure returns null, not an empty map.
		try {
			// 遍历json对象的属性名
			JSONObject jsonObject = new JSONObject(jsonStr);
			Iterator<String> keyIter = jsonObject.keys();
			Map<String, String> map = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = jsonObject.get(key).toString();
				map.put(key, value);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将json数组转换成List<Map<String,String>>
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<Map<String, String>> getlistForJson(String jsonStr) {

		List<Map<String, String>> list = null;

		// Every element must be a JSON object and is converted through getMapForJson. A parse
		// error or a non-object element stops the loop, and the maps built so far are returned, or
		// null if the array itself did not parse.
		try {
			// 遍历json数组
			JSONArray jsonArray = new JSONArray(jsonStr);

			list = new ArrayList<Map<String, String>>();
			// 遍历json对象的属性名
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = (JSONObject) jsonArray.get(i);
				list.add(getMapForJson(jsonobj.toString()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 把map数据转换成json字符串
	 * 
	 * @param map
	 * @return
	 */
	public static String toJson(Map<String, String> map) {

		Set<String> keys = map.keySet();

		// Writes each entry as "key":"value" with commas between, in keySet order; e.g. {a=1}
		// gives {"a":"1"} and an empty map gives {}. Every value is quoted, so numbers come out as
		// strings.
		StringBuffer jsonBuffer = new StringBuffer();
		jsonBuffer.append("{");
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			String value = map.get(key);
			jsonBuffer.append("\"" + key + "\":" + "\"" + value + "\"");
			if (it.hasNext())
				jsonBuffer.append(",");
		}
		jsonBuffer.append("}");
		return jsonBuffer.toString();

	}

	/**
	 * 根据json数组中的key从map中取出对应的key-value
	 * 
	 * @param ja
	 * @param initMap
	 * @return
	 */
	public static List<Map<String, String>> homeData(String ja,
			Map<String, String> initMap) throws JSONException {

		JSONArray jarray = new JSONArray(ja);

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		// Keeps only array entries naming a key present in initMap, in array order, as {key,
		// value} maps; deleteDate then folds the activity pair using initMap's activity label.
		for (int i = 0; i < jarray.length(); i++) {

			Map<String, String> map = new HashMap<String, String>();

			if (initMap.get(jarray.get(i).toString()) != null) {
				map.put("key", jarray.get(i).toString());
				map.put("value", initMap.get(jarray.get(i).toString()));
				list.add(map);
			}

		}

		return deleteDate(list,initMap.get("activity"));

	}

	public static List<Map<String, String>> deleteDate(
			List<Map<String, String>> list,String str) {
		List<Map<String, String>> newlist = new ArrayList<Map<String, String>>();

		int j = 0;

		for (int i = 0; i < list.size(); i++) {

			// The first activityevent or activitytask entry is dropped, the second is replaced at
			// its position by one activity entry, and any later ones are dropped. E.g. keys [a,
			// activityevent, b, activitytask] give [a, b, activity]; a lone activityevent is just
			// removed. Each map needs a key entry.
			if (!list.get(i).get("key").equals("activityevent")
					&& !list.get(i).get("key").equals("activitytask")) {
				newlist.add(list.get(i));
			} else {
				j++;
				if (j == 2) {
					
					Map<String, String> mapt = new HashMap<String, String>();
					mapt.put("key", "activity");
					// A null or empty label falls back to the default text.
					if(str!=null&&str.length()>0){
						mapt.put("value",str);
					}else{
						mapt.put("value", "日常活动");
					}
					newlist.add(mapt);
				}
			}

		}

		return newlist;

	}

	public static JSONArray columnArray(String jsonstr, String key)
			throws JSONException {
		JSONArray jarray = new JSONArray();

		JSONObject js = new JSONObject(jsonstr);

		JSONObject resultJson = new JSONObject();

		JSONArray ja = js.getJSONArray("data_for_app");

		// Uses the first data_for_app element with a non-null resultlist. If none has one,
		// resultJson stays empty and the get below throws JSONException, as it does for a missing
		// key; the value under key must be an array.
		for (int i = 0; i < ja.length(); i++) {

			JSONObject resultlistJson = ja.getJSONObject(i);

			if (!resultlistJson.isNull("resultlist")) {

				resultJson = (JSONObject) resultlistJson.get("resultlist");
				break;

			}

		}

		jarray = (JSONArray) resultJson.get(key);

		return jarray;

	}

	public static JSONArray activityArray(String jsonstr, String key,
			String taskOrevent) throws JSONException {
		JSONArray jarray = new JSONArray();

		JSONObject js = new JSONObject(jsonstr);

		JSONObject resultJson = new JSONObject();

		JSONArray ja = js.getJSONArray("data_for_app");

		// Same lookup as columnArray, but the section name comes from taskOrevent.
		for (int i = 0; i < ja.length(); i++) {

			JSONObject resultlistJson = ja.getJSONObject(i);

			if (!resultlistJson.isNull(taskOrevent)) {

				resultJson = (JSONObject) resultlistJson.get(taskOrevent);
				break;

			}

		}

		jarray = (JSONArray) resultJson.get(key);

		return jarray;

	}
	
	/**解析json数据
	 * @param paramString标准json串
	 * @param keystr解析的字段
	 * @return 
	 * @throws JSONException
	 */
	public static Object parserJsonData(String paramString,String keystr) throws JSONException {
		Map<String,String> map = new HashMap<String,String>();
		JSONObject jsonObject = new JSONObject(paramString);
		JSONArray jarray = new JSONArray();
		JSONArray ja = jsonObject.getJSONArray("data_for_app");
		Object data = null;
		// With no break, the last element holding a non-null keystr wins; null when none does. The
		// value is returned as parsed, e.g. a JSONObject, JSONArray, String or number.
		for(int i=0;i<ja.length();i++){
			JSONObject resultlistJson = ja.getJSONObject(i);
			if(!resultlistJson.isNull(keystr)){
				data = resultlistJson.get(keystr);
        	}
		}
		return data;
	}

	/**
	 * 把ArrayList转换成json字符串
	 * 
	 * @param list
	 * @return
	 */
	public static String arraylistToJson(List<Map<String, String>> list) {

		JSONArray jsonArray = new JSONArray();

		// Each map becomes a string element, not a nested object, so [{a=1}] yields an array whose
		// one element is the quoted, escaped text {"a":"1"}.
		for (int i = 0; i < list.size(); i++) {

			jsonArray.put(toJson(list.get(i)));
		}

		return jsonArray.toString();

	}

	public static String listToJson(List<Map<String, String>> list) {
        StringBuilder sb=new StringBuilder();
        sb.append("{");
        // Flattens all maps into one brace-wrapped run of unquoted key:value pairs, e.g.
        // [{a=1},{b=2}] gives {a:1,b:2}; a key found in several maps appears each time.
        for(Map<String, String> maps:list)
        {
            for(String key:maps.keySet())
            {
                sb.append(key).append(":").append(maps.get(key)).append(",");
            }
        }
        // Drops the trailing comma; with no entries at all, lastIndexOf gives -1 and deleteCharAt
        // throws StringIndexOutOfBoundsException.
        sb.deleteCharAt(sb.lastIndexOf(","));
        sb.append("}");
        return sb.toString();
	}

	/**
	 * 将现有的map数据转换成 第一种类型 List<map> [{"key":"Name","value":"名称"},{"":"",""}]
	 * 
	 * @return
	 */
	public static List<Map<String, String>> mapTransitionList(Map map) {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		Iterator iter = map.entrySet().iterator();

		// Each entry becomes a {key, value} map in the map's iteration order; keys and values must
		// be non-null since toString is called on them.
		while (iter.hasNext()) {
			Map<String, String> maps = new HashMap<String, String>();
			Map.Entry entry = (Map.Entry) iter.next();
			maps.put("key", entry.getKey().toString());
			maps.put("value", entry.getValue().toString());
			list.add(maps);
		}

		return list;

	}
	

	/**
	 * HOME 色号转换成图片
	 * @param col
	 * @return
	 */
	public static int toResource(String col){
		
		int id=0;
		
		// Only these exact strings match; any other value, including lower-case hex or null, gives
		// 0.
		if("#FF2121".equals(col)){
			return  R.drawable.b_1;
		}else if("#FFA400".equals(col)){
			return R.drawable.b_2;
		}else if("#B48E43".equals(col)){
			return R.drawable.b_3;
		}else if("#9ED900".equals(col)){
			return R.drawable.b_4;
		}else if("#44CEF6".equals(col)){
			return R.drawable.b_5;
		}else if("#177CB0".equals(col)){
			return R.drawable.b_6;
		}else if("#8D4BBB".equals(col)){
			return R.drawable.b_7;
		}else if("#666666".equals(col)){
			return R.drawable.b_8;
		}else{
			return id;
		}
		
		
	}
	
	public static List<Map<String, String>> toFunction( Context content,List<String> str,Map<String, String> init) throws JSONException{
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		// The function_init string resource must be a JSON array of objects with a key field. For
		// each requested key, in str order, every matching object is appended as a map, so the
		// result follows str's order and a key listed twice appears twice.
		JSONArray ja = new JSONArray(content.getString(R.string.function_init));
		
		for(int i=0;i<str.size();i++){
			
			for(int j=0;j<ja.length();j++){
				
			
				
				JSONObject jsonobj = new JSONObject(ja.getString(j));
				
				
				 if(jsonobj.getString("key").equals(str.get(i))){
				    
					
					list.add(JsonParser.getMapForJson(ja.getString(j)));
				}
				
				
				
				
			}
			
		}
		
		// Each map's value is then replaced from init when init has an entry for its key;
		// otherwise the resource's value stays.
		for(int k=0;k<list.size();k++){
			
			if(init.get(list.get(k).get("key"))!=null){
				list.get(k).put("value", init.get(list.get(k).get("key")));
			}
			
			
		}
		
		return list;
		
	}
	
	/**
	 * 验证json字符串是否有重复
	 * @param strdata格式：[{0,1,2}]或者直接{0,1,2}
	 * @return true没有重复 false有重复
	 */
	public static Boolean check(String pageData){
		// Empty input returns false. Otherwise elements are compared pairwise by string form, so
		// "1" and 1 count as equal; input that fails to parse is printed and reported as true.
		if("".equals(pageData)){
			return false;
		}else{
			try {
				JSONArray ja = new JSONArray(pageData);
				for(int i=0;i<ja.length();i++){
					for(int j=0;j<ja.length();j++){
						if(ja.get(i).toString().equals(ja.get(j).toString()) && i != j){
							return false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	
	
	/**
	 * 验证json字符串是否有重复
	 * @param strdata 格式：[{0,1,2}]或者直接{0,1,2}
	 * @return strdata字符串
	 */
	
	public static String checkData(String pageData){
		
		// Removes repeats by using element strings as map keys and returns the set's toString,
		// e.g. ["a","b","a"] gives text like [a, b]: unquoted, comma-space separated, in hash
		// order rather than input order.
		if(!"".equals(pageData)){
		
			JSONArray ja = null;
			try {
				ja = new JSONArray(pageData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			 Map<String, String> map = new HashMap<String, String>();
			 for(int i=0;i<ja.length();i++){
		            try {
						map.put(ja.get(i).toString(), "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }
		        Set<String> se = new HashSet<String>(); 
		        se.addAll(map.keySet());
		        
		        
			return se.toString();
		}else{
			return "";
		}
	}

	/**
	 * 判断json哪些值不在数组中
	 * @param ja可展示的模块
	 * @param pageData保存的可展示的模块
	 * @return  不存在的模块
	 */
	
	public static JSONArray updataData(JSONArray pageData,JSONArray ja,JSONArray npageData,Context context,String pageNum){
		
		// All three arrays are compared as lists of element strings: ja is the current set,
		// pageData the saved full list and npageData the saved shown list.
		List jal = JsonParser.getJsonForArraylist(ja.toString());
		List pagl = JsonParser.getJsonForArraylist(pageData.toString());
		List npagel = JsonParser.getJsonForArraylist(npageData.toString());
		
		// Step one appends to pagl each ja item it lacks, and also to npagel when npagel lacks it.
		for(int i=0;i<jal.size();i++){
			
			int k=0;
			
			for(int j=0;j<pagl.size();j++){
					
					if(jal.get(i).equals(pagl.get(j))){
						k++;
					}
	
			}
			
			if(k==0){
				pagl.add(jal.get(i));
				if(selectList(npagel,jal.get(i))){
					npagel.add(jal.get(i));
				}
				
			}
			
		}
		// Step two collects pagl items not in ja; removeAll then deletes every occurrence of them
		// from both lists.
		List list = new ArrayList();
		for(Object object:pagl){
			
			int k=0;
			
			
			for(int i=0;i<jal.size();i++){
				
				if(object.toString().equals(jal.get(i))){
					k++;
				}
				
			}
			
			
			if(k==0){
				
				list.add(object.toString());
				
			}
			
			
		}
		
		pagl.removeAll(list);
		npagel.removeAll(list);
		
		list.clear();
		
		// Step three appends pagl items missing from npagel and step four drops npagel items
		// absent from pagl, so each list holds only items of the other, with npagel keeping its
		// saved order first. E.g. ja [a,b,c], pageData [a,d], npageData [d,a] give pagl [a,b,c]
		// and npagel [a,b,c].
		for(Object oj1:pagl){
			int k=0;
			for(Object oj2:npagel){
				if(oj1.equals(oj2)){
					k++;
				}
				
			}
			if(k==0){
				npagel.add(oj1);
			}
			
		}
		
		list.clear();
		
		for(Object oj1:npagel){
			int k=0;
			for(Object oj2:pagl){
				if(oj1.equals(oj2)){
					k++;
				}
				
			}
			if(k==0){
				list.add(oj1);
			}
			
		}
		
		npagel.removeAll(list);
		
		// Both lists and pageNum are stored under init_home as page, pagen and paged before the
		// shown list is returned.
		Map<String, String> map = new HashMap<String, String>();
		map.put("page",getArraylistForJson(pagl).toString());
		map.put("pagen",getArraylistForJson(npagel).toString());
		map.put("paged",pageNum+"");
		SharedPrefUtil.saveShareMsg(context, "init_home", map);
		
		return getArraylistForJson(npagel);
		
	}
	
	/**
	 * True when object is absent from npagel by equals; false on the first match.
	 */
	public static boolean selectList(List npagel,Object object ){
		
		for(Object obj:npagel){
			
			if(obj.equals(object)){
				return false;
			}
			
		}
		
		return true;
		
	}
	
	
	
	
	public static String initAddData(JSONArray pageData,JSONArray npageData,Context context){
		
		
		List pagl = JsonParser.getJsonForArraylist(pageData.toString());
		
		List<String> npagel = JsonParser.getJsonForArraylist(npageData.toString());
		
		
		int j=0;
		// When both activityevent and activitytask occur, the first occurrence of each is removed
		// and one activity entry is appended, the same folding deleteDate does.
		for(int i=0;i<pagl.size();i++){
			if(pagl.get(i).toString().equals("activityevent") || pagl.get(i).toString().equals("activitytask")){
				j++;
				if(j==2){
					pagl.remove("activityevent");
					pagl.remove("activitytask");
					pagl.add("activity");
					break;
				}
			}
		}
		
		
		List list = new ArrayList();
		
		// Keeps npageData's order and only items also in pagl; an item present twice in pagl is
		// added twice. E.g. pageData [activityevent, x, activitytask] and npageData [activity, x,
		// y] give ["activity","x"].
		for(Object objn:npagel){
			
			for(Object obj:pagl){
				
				if(objn.equals(obj)){
					list.add(objn);
				}
				
			}
		}
		
		return getArraylistForJson(list).toString();
		
	}
	
	/**
	 * 根据默认列表删除不需要的数据
	 * @param list
	 * @param context
	 * @return
	 */
	public static List<Map<String,String>> initPermissions(List<Map<String,String>> list,Context context){
		List<Map<String,String>> lists = new ArrayList<Map<String,String>>();
		JSONArray ja;
		try {
			// Removes from the given list, in place, every map whose key equals an entry of the
			// default_initPermissions resource array, and returns that same list. If the resource
			// fails to parse, the list comes back unchanged.
			ja = new JSONArray(context.getString(R.string.default_initPermissions));
			for(Map<String,String> map : list){
				for(int i=0;i<ja.length();i++){
					if(map.get("key").equals(ja.get(i).toString())){
						lists.add(map);
					}
				}
			}
			list.removeAll(lists);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
	
	 /** * 格式化数字,每split位加一个逗号 
	  * 
	  * @param iniNum 格式化前的数字 注意:是字符串类型，除以的是逗号，不能瞎加括号 
	  * @param split 多少位加一个逗号 
	  * @return 格式化后的数字 
	  */ 
	public static  String formatNumber(String iniNum,int split)
	 { 
	  // Strips commas and reverses the text so groups count from the right; the regex puts a comma
	  // after each run of split digits followed by another digit. E.g. 1234567 with split 3
	  // reverses to 7654321, becomes 765,432,1 and reverses to 1,234,567; in 1234.56 the dot stops
	  // the first group, giving 1,234.56.
	  StringBuffer tmp=new StringBuffer().append(iniNum.replaceAll(",", "")).reverse(); 
	  String retNum=Pattern.compile("(\\d{"+split+"})(?=\\d)").matcher(tmp.toString()).replaceAll("$1,"); 
	  return new StringBuffer().append(retNum).reverse().toString(); 
	 }
	
	/**保证小数点后两位小数点不丢失
	 * @param d
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String DoubleInfo(double d) {
		    // Pattern #0.00 always shows two fraction digits, so 3 gives 3.00 and 1.5 gives 1.50;
		    // UNNECESSARY rounding makes format throw ArithmeticException for a value such as
		    // 1.234 that would need rounding.
		    DecimalFormat formatter = new DecimalFormat();
		    String pattern = "#0.00";
		    formatter.setRoundingMode(RoundingMode.UNNECESSARY);
		    formatter.applyPattern(pattern);
		    pattern = formatter.format(d);

		    return pattern.substring(0, (pattern.indexOf("."))+3);

		}
	/**去掉整数部分多余的前导零
	 * @param d
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String DoubleInfo(String d,boolean db) {
		
		// Runs only when db is true and d is non-empty: strips leading zeros one at a time while
		// the next character is not a dot, so 007.5 gives 7.5, 00.5 gives 0.5 and 0 stays 0.
		while(db){
			if(d.substring(0, 1).equals("0")){
				
				if(d.length()>1&&!d.substring(1, 2).equals(".")){
					
					d = d.substring(1, d.length());
					
				}else{
					db= false;
					
				}
				
			}else{
				db = false;
				
			}
		}

		    return d;

		}
	
	/**格式化map字符串值
	 * @param map
	 * @param key
	 * @return
	 */
	public static String getMapStr(Map<String,String> map,String key){
		String str = "";
		// A missing value and the literal text null both give an empty string.
		if(map.get(key)!=null&&!map.get(key).equals("null")){
			str=map.get(key);
		}
		
		return str;
		
	}
	
	 public static boolean isEmoStr(String str)
	    {
	        // True as soon as one UTF-16 char fails the range test in isEmojiCharacter; empty
	        // input gives false.
	        for (int i=0;i<str.length(); i++)
	        {
	            char codePoint = str.charAt(i);
	            if (isEmojiCharacter(codePoint))
	            { 
	             //判断是否存在emoji表情
	                return true; 
	            } 
	        }
	        return false;
	    }
	 
	 public static boolean isEmojiCharacter(char codePoint) 
	    { 
	        // True for chars outside the listed ranges: controls other than tab, line feed and
	        // carriage return, surrogate halves 0xD800 to 0xDFFF, and 0xFFFE to 0xFFFF. Any code
	        // point above 0xFFFF, as most emoji are, is stored as a surrogate pair and so is
	        // flagged; a char cannot exceed 0xFFFF, so the last range never matches.
	        return !((codePoint == 0x0) || 
	                (codePoint == 0x9) ||                            
	                (codePoint == 0xA) || 
	                (codePoint == 0xD) || 
	                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || 
	                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || 
	                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF))); 
	    } 
	 
	 
	 
	 /**给定一个实体的id，遍历实体列表找到实体对应下标
	  * @param str 实体id
	  * @param lists 实体列表
	  * @return 实体下标
	  */
	 public static int toNum(String str,List<Map<String,String>> lists){
		 
		 // Returns the first index whose id equals str, or -1; maps checked before a match need an
		 // id entry, since equals is called on it.
		 for(int i=0;i<lists.size();i++){
			 
			 if(lists.get(i).get("id").equals(str)){
				 return i;
			 }
			 
		 }
		 
		 return -1;
		 
	 }
	 
	 /**给定一个实体字段的值，遍历实体列表找到实体对应下标
	  * @param str 字段值
	  * @param lists 实体列表
	  * @param keystr 字段名
	  * @return 实体下标
	  */
	 public static int toNum(String str,List<Map<String,String>> lists,String keystr){
		 
		 // Same scan, comparing the field named keystr.
		 for(int i=0;i<lists.size();i++){
			 
			 if(lists.get(i).get(keystr).equals(str)){
				 return i;
			 }
			 
		 }
		 
		 return -1;
		 
	 }
	 
	 /**格式化时间戳数字
	  * @param str 字符串
	  * @return 字符串
	  */
	 public static String formatDateStr(String str){
		 
		 // Left-pads to two characters, so 5 gives 05 and an empty string gives 0; longer strings
		 // pass unchanged.
		 if(str.length()<2){
			 str="0"+str;
		 }
		 return str;
		 
	 }
	 
	 public static String toSolutionType(String type){
		 
		 // Maps the codes -1, 1, 2 and 3 to display labels and any other code to an empty string;
		 // type must be non-null.
		 if(type.equals("-1")){
			 return "请选择";
		 }else if (type.equals("1")) {
			return "草稿";
		}else if(type.equals("2")){
			return "已审核";
		}else if(type.equals("3")){
			return "重复";
		}else{
			return "";
		}	 
	 }
	 
	 /**
	  * Counts the divisions by 1024 made by conversionSizeNum; this shared static state is reset
	  * by toSizeNum before each conversion and read right after.
	  */
	 static int i = 0;
	 
	 public static String toSizeNum(String sizeNum){
		 i = 0;
		 // Parsing throws NumberFormatException on bad text; after scaling, the value is rounded
		 // to two decimals, e.g. 1.23456 becomes 123 and then 1.23.
		 float number = conversionSizeNum(Float.parseFloat(sizeNum));
		 number = Math.round(number*100)/100f;
		 String numberStr = "";
		 // The step count picks the unit: 1536 takes one step and gives 1.5K, while exactly 1024
		 // takes none, since 1024/1024 is not above 1, and gives 1024.0B. Five or more steps match
		 // no case and give an empty string.
		 switch (i) {
			case 0:
				numberStr = number+"B";
				break;
			case 1:
				numberStr = number+"K";
				break;
			case 2:
				numberStr = number+"M";
				break;
			case 3:
				numberStr = number+"G";
				break;
			case 4:
				numberStr = number+"T";
				break;
		}
		 
		 return numberStr;
		 
	 }
	 
	 public static float conversionSizeNum(float sizeNum){
		 
		 // Recurses while one more division still leaves a value above 1, adding one to i per
		 // level.
		 if ((sizeNum/1024)>1) {
			 i++;
			 sizeNum = conversionSizeNum(sizeNum/1024);
		}
		 
		 return sizeNum;
		 
	 }
}
