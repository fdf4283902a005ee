/*
 * Paged list response whose payload pairs a list of items with a pageInfo map holding totalPage
 * and currentPage. getList never returns null and builds an empty placeholder when the payload is
 * missing, while the page getters read the counts as Double.
 */
package com.solvolin.t.app.network.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponedDataList {
	private String error_code;
	private String error_message;
	private listdata data;
	
	public String getErrCode(){
		return error_code;
	}
	
	public String getErrMsg(){
		return error_message;
	}
	
	public listdata getList(){
		listdata result;
		if (data == null){
			result = new listdata();
			result.list = new ArrayList<Object>();
			result.list.clear();
			result.pageInfo = new HashMap<String, Object>();
			result.pageInfo.clear();
			// These Integer zeros live only in the returned placeholder; the page getters check
			// data, not this result, and return 0 on their own.
			result.pageInfo.put("totalPage", 0);
			result.pageInfo.put("currentPage", 0);
		}else{
			result = data;
		}
		
		return result;
	}
	
	public boolean isOK(){
		return "0".equals(error_code);
	}
	
	public Object getListItemByIndex(int idx){
		// Returns null for an index at or past the list size, or when the payload or its list is
		// absent.
		if (data != null && data.list != null && data.list.size() > idx){
			return data.list.get(idx);
		}else{
			return null;
		}
	}
	
	public int getPageCount(){
		if (data != null && data.pageInfo != null){
			// The stored value must be a Double, for example 3.0 gives 3; any other type, or a
			// missing key, throws.
			return ((Double) data.pageInfo.get("totalPage")).intValue();
		}else{
			return 0;
		}
	}
	
	public int getPageNum(){
		if (data != null && data.pageInfo != null){
			return ((Double) data.pageInfo.get("currentPage")).intValue();
		}else{
			return 0;
		}
	}
	
	public class listdata {
		public List<Object> list;
		public Map<String, Object> pageInfo;
	}
}
