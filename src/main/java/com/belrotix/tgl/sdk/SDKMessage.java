/*
 * String-to-string map for one pay-point entry or for the UI string table, filled from an array
 * that alternates keys and values. The byte-keyed overloads turn the key into decimal text, so
 * put((byte)3, v) and get("3") reach the same slot; the typed getters parse the value when it is
 * read.
 */
package com.belrotix.tgl.sdk;

import java.util.HashMap;

/**
 * 信息内容。方便管理数据。
 */
public class SDKMessage{

	private HashMap<String, String> paramsHash = new HashMap<String, String>();
	
	public SDKMessage(){
		
	}
	
	public SDKMessage(String params, String separator){
		// separator is a regular expression for String.split, so characters such as "|" or "."
		// must be escaped.
		String[] temp = params.split(separator);
		analyzeParams(temp);
	}

	public SDKMessage(String[] params){
		analyzeParams(params);
	}

	public HashMap<String, String> getAll(){
		// Returns the map field itself, so changes made through it alter this message.
		return paramsHash;
	}

	public void put(byte key, String value){
		paramsHash.put(key+"", value);
	}

	public void put(String key, String value){
		paramsHash.put(key, value);
	}

	public String get(byte key){
		return get(key+"");
	}

	public String get(String key){
		return paramsHash.get(key);
	}

	public int getInt(String key){
		String param = get(key);
		// A missing key gives -1, the same result as a stored "-1"; a non-numeric value throws
		// NumberFormatException.
		if(param == null){
			System.out.println("SDKMessage[getInt] >> param is null! key = " + key);
			return -1;
		}else{
			return Integer.parseInt(param);
		}
	}

	public int getInt(byte key){
		return getInt(key+"");
	}

	public boolean getBool(String key){
		String param = get(key);
		if(param == null){
			System.out.println("SDKMessage[getBool] >> param is null! key = " + key);
			return false;
		}else{
			// Boolean.parseBoolean is true only for "true" in any letter case; values such as "1"
			// or "yes" read as false.
			return Boolean.parseBoolean(param);
		}
	}

	public boolean getBool(byte key){
		return getBool(key+"");
	}

	// 参数按 键、值、键、值 的顺序排列
	public void analyzeParams(String[] params){
		// With an odd-length array, the last key throws ArrayIndexOutOfBoundsException after the
		// earlier pairs are stored; a repeated key keeps the later value.
		for(int i = 0; i < params.length; i += 2){
			System.out.println("params[" + i + "] = " + params[i] + ", params[" + (i + 1) + "] = " + params[i + 1]);
			paramsHash.put(params[i], params[i + 1]);
		}
	}
}
