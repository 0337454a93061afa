/*
 * Serializes maps, lists and arrays into JSON text by hand with StringBuilders. map2Json writes
 * each entry and picks a writer for the value by its exact runtime class. It recurses into itself
 * for nested maps and JSONObject values, and into listJsonMap2Json for lists. listJsonMap2Json in
 * turn calls map2Json for list elements that are not strings or numbers. The array helpers are
 * static, and no method reads or writes instance fields, so one instance can serve any number of
 * calls.
 */
package com.pelvano.libs.ucpaas.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts maps, lists and arrays into JSON strings.
 **/
public final class JsonMapOrListJsonMap2JsonUtil<K,V> implements Serializable {

	private static final long serialVersionUID = 1L;

	public String map2Json(Map<K,V> data){
		// Null and empty maps both give "{}", so the comma-stripping step below always has a comma
		// to remove.
		if(data == null || data.size()==0){
			return "{}";
		}else{
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			Set<K> ks = data.keySet();
			for(Iterator<K> iterator = ks.iterator();iterator.hasNext();){
				K k = iterator.next();
				sb.append("\""+k.toString()+"\":");
				V v = data.get(k);
				if(v == null){
					sb.append("\",");
				}else if(v instanceof Number){
					sb.append(v+",");
				}
				else if(v.getClass().equals(java.util.ArrayList.class)){
					sb.append(listJsonMap2Json((List)v)+",");
				}
				else if(v.getClass().equals(java.lang.String[].class)){
					sb.append(arrayToString((String[]) v)+",");
				}else if(v.getClass().equals(int[].class)){
					sb.append(arrayToInt((int[]) v)+",");
				}else if(v.getClass().equals(Integer[].class)){
					sb.append(arrayToInteger((Integer[])v)+",");
				}
				else if(v.getClass().equals(java.util.HashMap.class)){
					sb.append(map2Json((Map)v)+",");
				}
				else if(v.getClass().equals(com.pelvano.libs.ucpaas.common.JsonMap.class)){
					sb.append(map2Json((Map) v)+",");
				}else if(v.getClass().equals(org.json.JSONArray.class)){
					sb.append(listJsonMap2Json((List)v)+",");
				}
				else if(v.getClass().equals(org.json.JSONObject.class)){
					// The JSONObject is first copied into a HashMap so that map2Json can walk its
					// keys like any other map.
					sb.append(map2Json((Map)JSONObjectToMap((JSONObject) v))+",");
				}else{
					if(isIntOrFloat(v)){
						sb.append(v+",");
					}else{
						// Any other value is written as a JSON string from its toString(); for
						// example, a Boolean true is not a Number, so it becomes "true" in quotes.
						sb.append("\""+v+"\""+",");
					}
				}
			}
			// Every entry ended with a comma, so dropping the last character closes the object:
			// {a=1} builds {"a":1, and becomes {"a":1}.
			sb.deleteCharAt(sb.length()-1);
			sb.append("}");
			return sb.toString();
		}
	}
	private boolean isIntOrFloat(Object v) {
		return v.getClass().equals(java.lang.Integer.TYPE) || 
				v.getClass().equals(java.lang.Integer.class)   || v.getClass().equals(java.lang.Float.class)
				|| v.getClass().equals(java.lang.Float.TYPE)  || v.getClass().equals(java.lang.Double.TYPE) 
				|| v.getClass().equals(java.lang.Double.class);
	}
	private static String arrayToInteger(Integer[] data) {
    	StringBuilder sb = new StringBuilder();
    	sb.append("[");
    	for(int i : data){
    		sb.append(i+",");
    	}
    	// only strip the trailing comma, never the opening bracket
    	if(sb.length()>1){
    		sb.deleteCharAt(sb.length()-1);
    	}
    	sb.append("]");
    	return sb.toString();
	}
	/**
	 * Uses the same layout as arrayToInteger: {1,2} gives [1,2], and an empty array gives [].
	 */
	private static String arrayToInt(int[] data) {
    	StringBuilder sb = new StringBuilder();
    	sb.append("[");
    	for(int i : data){
    		sb.append(i+",");
    	}
    	if(sb.length()>1){
    		sb.deleteCharAt(sb.length()-1);
    	}
    	sb.append("]");
    	return sb.toString();
	}
	/**
	 * Each element is wrapped in quotes by string concatenation, so a null element is written as
	 * "null" in quotes.
	 */
	private static String arrayToString(String[] data) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (String string : data) {
			sb.append("\""+string+"\",");
		}
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}
	/**
	 * Copies each top-level key and its raw value into a new HashMap. A key whose get throws
	 * JSONException is logged and left out. Nested JSONObject values are kept as they are, for
	 * map2Json to handle when it recurses.
	 */
	private Map<K, V> JSONObjectToMap(JSONObject object) {
		Map<K, V> map = new HashMap<K, V>();
		Iterator<?> it = object.keys();
		while (it.hasNext()) {
			String key = it.next().toString();
			try {
				map.put((K) key, (V) object.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String listJsonMap2Json(List data){
		if(data == null || data.size()==0){
			return "[]";
		}else{
			// The first element decides how the whole list is written, and every later element is
			// cast to that same type.
			Object object = data.get(0);
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			if(String.class.equals(object.getClass())){
				List<String> list = (List<String>) data;
				for (String string : list) {
					sb.append("\"" + string + "\",");
				}
				// The list is non-empty here, so at least one trailing comma exists to delete;
				// each branch below relies on the same fact.
				sb.deleteCharAt(sb.length() - 1);
				sb.append("]");
				return sb.toString();
			}else{
				if(int.class.equals(object.getClass()) || 
						Integer.class.equals(object.getClass())){
					List<Integer> list = (List<Integer>) data;
					for (Integer integer : list) {
						sb.append(integer + ",");
					}
					sb.deleteCharAt(sb.length() - 1);
					sb.append("]");
					return sb.toString();
				}else if(Double.class.equals(object.getClass())){
					List<Double> list = (List<Double>) data;
					for (double i : list) {
						sb.append(i + ",");
					}
					sb.deleteCharAt(sb.length() - 1);
					sb.append("]");
					return sb.toString();
				}else if(Float.class.equals(object.getClass())){
					List<Float> list = (List<Float>) data;
					for (float i : list) {
						sb.append(i + ",");
					}
					sb.deleteCharAt(sb.length() - 1);
					sb.append("]");
					return sb.toString();
				}else{
					// Any list whose first element is not a String, Integer, Double or Float is
					// treated as a list of maps, and each element is written by map2Json.
					List<Map> list = (List<Map>) data;
					for (Map item : list) {
						sb.append(map2Json(item) + ",");
					}
					sb.deleteCharAt(sb.length() - 1);
					sb.append("]");
					return sb.toString();
				}
			}
		}
	}
}
