/*
 * Serializable record of a book's string fields, exposed through plain getters and setters;
 * BookUtil.readBookFromFile reads one back from a file with ObjectInputStream.
 */
package com.prinotix.jcztc.model;

import java.io.Serializable;

public class LocalBook implements Serializable{
	/**
	 * Kept fixed so saved files still deserialize; changing it makes readBookFromFile hit an
	 * InvalidClassException and return null.
	 */
	private static final long serialVersionUID = 1L;

	// 图书id
	private String id;
	 /**
	  * kemu and nianji have package access, so classes in this package can read them without the
	  * getters.
	  */
	 String kemu;

	String nianji;

	private String bookName;
	
	private String headtitle;
	
	private String treeCotext;
	
	private String bookimg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKemu() {
		return kemu;
	}

	public void setKemu(String kemu) {
		this.kemu = kemu;
	}

	public String getNianji() {
		return nianji;
	}

	public void setNianji(String nianji) {
		this.nianji = nianji;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getHeadtitle() {
		return headtitle;
	}

	public void setHeadtitle(String headtitle) {
		this.headtitle = headtitle;
	}

	public String getTreeCotext() {
		return treeCotext;
	}

	public void setTreeCotext(String treeCotext) {
		this.treeCotext = treeCotext;
	}

	public String getBookimg() {
		return bookimg;
	}

	public void setBookimg(String bookimg) {
		this.bookimg = bookimg;
	}

}
