/*
 * Holds one parsed answer as six HTML fragment strings, one per section, each reachable as a
 * public field or through its getter and setter. DsFileModel.exportOneAnswerToHtml creates one per
 * answer element and fills the fields in section order.
 */
package com.lorvaro.filefilter;

public class DsAnswerModel {
	
	public String questionConText;
	public String zbutishiContext;
	public String  xiangxijiedaContext;
	public String jiekoufansiContext;
	/**
	 * DsFileModel sets this only inside its per-line loop, so it stays null when the xgzsd section
	 * has no line elements, while the other fields get an empty string in that case.
	 */
	public String xiangguanzhishidianContext;
	public String gonggulianxiContext;
	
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
	public String getGonggulianxiContext() {
		return gonggulianxiContext;
	}
	public void setGonggulianxiContext(String gonggulianxiContext) {
		this.gonggulianxiContext = gonggulianxiContext;
	}

}
