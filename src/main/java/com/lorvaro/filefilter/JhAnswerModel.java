/*
 * Holds one parsed answer from JhFileModel. Five sections are HTML strings, and the practice
 * section is a list with one fragment per quest; each is exposed as a public field and through a
 * getter and setter.
 */
package com.lorvaro.filefilter;

import java.util.ArrayList;
import java.util.List;

public class JhAnswerModel {
	
	public String questionConText;
	public String zbutishiContext;
	public String  xiangxijiedaContext;
	public String jiekoufansiContext;
	public String xiangguanzhishidianContext;
	/**
	 * Starts empty, so JhFileModel can append one fragment per quest through the getter, and
	 * saveToHtml can loop over it even when there are none.
	 */
	public List<String>  gonggulianxiContext = new ArrayList<String>();
	
	public String getQuestionConText() {
		return questionConText;
	}
	public void setQuestionConText(String questionConText) {
		this.questionConText = questionConText;
	}
	public String getZbutishiContext() {
		return zbutishiContext;
	}
	public void setZbutishiContext(String zbutishiContext) {
		this.zbutishiContext = zbutishiContext;
	}
	public String getXiangxijiedaContext() {
		return xiangxijiedaContext;
	}
	public void setXiangxijiedaContext(String xiangxijiedaContext) {
		this.xiangxijiedaContext = xiangxijiedaContext;
	}
	public String getJiekoufansiContext() {
		return jiekoufansiContext;
	}
	public void setJiekoufansiContext(String jiekoufansiContext) {
		this.jiekoufansiContext = jiekoufansiContext;
	}
	public String getXiangguanzhishidianContext() {
		return xiangguanzhishidianContext;
	}
	public void setXiangguanzhishidianContext(String xiangguanzhishidianContext) {
		this.xiangguanzhishidianContext = xiangguanzhishidianContext;
	}
	public List<String> getGonggulianxiContext() {
		return gonggulianxiContext;
	}
	public void setGonggulianxiContext(List<String> gonggulianxiContext) {
		this.gonggulianxiContext = gonggulianxiContext;
	}

}
