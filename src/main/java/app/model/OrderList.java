/*
 * Holds one page of a paged list response: a status code and message, paging counters and the
 * PriceItem entries. Only code, message and items can be read back; total, page, pageSize and
 * pageCount have setters only.
 */
package app.model;

import java.util.ArrayList;

public class OrderList {
	private int code;
	private String message;
	private int total;
	private int page;
	private int pageSize;
	private int pageCount;
	private ArrayList<PriceItem> items;
	
	public int getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	/**
	 * Returns the stored list itself, so changes made through it show in this object; null until
	 * setItems runs.
	 */
	public ArrayList<PriceItem> getItems() {
		return items;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setItems(ArrayList<PriceItem> items) {
		this.items = items;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
