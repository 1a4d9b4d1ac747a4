/*
 * Parses one XML document into HTML fragments for display, choosing the path by the text of its
 * filetype element. A question becomes a single string of paragraphs; an answer becomes a list of
 * DsAnswerModel, one per answer element. Both constructors hand the content to convertFile, which
 * dispatches to getQuestion or to exportAnswerToHtml, and the latter calls exportOneAnswerToHtml
 * for each answer. Knowledge-point images are decoded into the imagepath directory under names
 * taken from imagCount, which is shared by every answer of one model.
 */
package com.lorvaro.filefilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DsFileModel {
	
	public String fileType;
	
	public String questionConText;
	
	/**
	 * Starts empty, so getAnswerList returns an empty list rather than null for question files.
	 */
	List<DsAnswerModel> answerList=new ArrayList<DsAnswerModel>();
	
	
	/**
	 * Shared by all answers of this model, so image names keep counting up across answers within
	 * one parse.
	 */
	int imagCount=0;
	
	String imagepath;
	
	
	/**
	 * Reads the whole file with the platform default charset and leaves imagDir as it is. On a
	 * read failure the stack trace is printed and convertFile receives null.
	 */
	public DsFileModel(File file,String imagDir){
		this.imagepath=imagDir;
		String fileContext=null;
		try {
			fileContext= FileUtils.readFileToString(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		convertFile(fileContext);		
		
	}		
	
	public DsFileModel(String imagepath, String fileXmlContext){
		this.imagepath=imagepath;
		this.imagCount=0;
		try {
			if (!new File(imagepath).exists()) {
				new File(imagepath).mkdirs();
			}
			// Emptying the directory first lets the numbered images start fresh. Failures in
			// creating or cleaning it are only printed, and parsing still goes ahead.
			FileUtils.cleanDirectory(new File(imagepath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		convertFile(fileXmlContext);
	}
	
	
	private void convertFile( String fileXmlContext){
		fileType=XmlUtil.getElementText("filetype", fileXmlContext);
		// The filetype element must be present. Any value other than question or answer leaves
		// questionConText null and answerList empty.
		if(fileType.equals("question")){
			questionConText=getQuestion(fileXmlContext);
		}else if(fileType.equals("answer")){
			answerList=exportAnswerToHtml(fileXmlContext);
		}
	}
	
	/**
	 * <p><question><line>本试题主要考点为：正弦、余弦定理。</line><line>在三角形ABC中，</line></question></p>
	 */
	private String getQuestion(String fileXmlContext){
		// Each line element of the first question element is wrapped in a p element and followed
		// by CRLF, so lines A and B give two paragraphs on two lines.
		StringBuffer result=new StringBuffer();
		String question=XmlUtil.getElementText("question", fileXmlContext);
		List<String> lines=XmlUtil.getElementsByTag("line", question);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			result.append("<p>"+line+"</p>").append("\r\n");
		}
		return result.toString();
	}
	
	/**
	 * 解析出一个答案  题面 主步提示
	 */
	public DsAnswerModel exportOneAnswerToHtml(String answerContext){
		// Builds the six fragments in order, starting a new buffer for each. The question, zbts,
		// xxjd, jhfs, gglx and xgzsd sections are all required, because each lookup result is
		// searched again at once.
		DsAnswerModel answer=new DsAnswerModel();
		StringBuffer result=new StringBuffer();
		//解析题面
		String question=XmlUtil.getElementText("question",answerContext);
		List<String> lines=XmlUtil.getElementsByTag("line", question);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			// Tabs become three non-breaking spaces so the indentation survives HTML whitespace
			// collapsing.
			result.append("<div><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+line.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p></div>").append("\r\n");
		}
		
		//设置答案题面
		answer.setQuestionConText(result.toString());
		
		result=new StringBuffer();
		//解析主步提示
		String zhubutishi=XmlUtil.getElementText("zbts",answerContext);
		List<String> steps=XmlUtil.getElementsByTag("line", zhubutishi);
		for(int i=0;i<steps.size();i++){
			String  step=steps.get(i);
			// Only step0 is visible. Later steps are hidden under the ids step1, step2 and so on,
			// for the page's nextStep handler to reveal.
			if(i==0)
			result.append("<div id='step"+i+"' ><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+step+"</p></div>").append("\r\n");
			else
			result.append("<div id='step"+i+"'  style='display: none'><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+step+"</p></div>").append("\r\n");
				
		}
		// The button is added only when there are two or more steps, and it passes the count, so
		// three steps give nextStep(this,3).
		if(steps.size()>1)
		result.append("<input id='stepButton' style='position:absolute;right:0px;'  type='image'  src='file:///android_asset/nextstep.png' onclick='nextStep(this,"+steps.size()+")'>").append("\r\n");
		
		//设置答案主步提示
		answer.setZbutishiContext(result.toString());
		
		
	    result=new StringBuffer();
		//解析详细解答
		String xiangxijieda=XmlUtil.getElementText("xxjd",answerContext);
		lines=XmlUtil.getElementsByTag("line", xiangxijieda);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			result.append("<div><p style='letter-spacing:1px;text-align:justify;line-height：14pt'>"+line.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p></div>").append("\r\n");
		}
		//设置详细解答
		answer.setXiangxijiedaContext(result.toString());
		
		result=new StringBuffer();
		//解析解后反思
		String jiehoufansi=XmlUtil.getElementText("jhfs",answerContext);
		lines=XmlUtil.getElementsByTag("line", jiehoufansi);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			result.append("<div style='text-indent: 2em;'><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+line.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p></div>").append("\r\n");
		}
		//设置解后反思
		answer.setJiekoufansiContext(result.toString());
		
		result=new StringBuffer();
		//解析巩固练习
		String gonggulianxi=XmlUtil.getElementText("gglx",answerContext);
		lines=XmlUtil.getElementsByTag("line", gonggulianxi);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			result.append("<div><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+line.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p></div>").append("\r\n");
		}
		//设置巩固练习
		answer.setGonggulianxiContext(result.toString());
		
		result=new StringBuffer();
		//解析相关知识点
		String xiangguanzhishidian=XmlUtil.getElementText("xgzsd", answerContext);
		lines=XmlUtil.getElementsByTag("line", xiangguanzhishidian);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			// A line holding a knowledge element becomes a link that opens its decoded image; any
			// other line is copied unchanged inside a div.
			String knowledge=XmlUtil.getElementText("knowledge", line);
			if(knowledge==null){
				result.append("<div>"+line+"</div>").append("\r\n");
			}else{
			String name=XmlUtil.getElementText("name", knowledge);
			String image=XmlUtil.getElementText("image", knowledge);
			// The counter is bumped before the name is built, so the first knowledge image of a
			// model is written as 1.png and the second as 2.png.
			imagCount++;
			String imageName=imagCount+".png";
			XmlUtil.createImage(image, imagepath, imageName);
			result.append("<div><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'><a href='javascript:void(0);' onclick='openImg(\""+imagepath+"/"+imageName+"\")'><font>"+name+"</font></a></div><br/>").append("\r\n");
			}
			
			//设置相关知识点              
			answer.setXiangguanzhishidianContext(result.toString());
		}
		return answer;
	
	}
	/**
	 * 解析出多个解答的答案集 并将其存入List集合返回
	 */
	public  List<DsAnswerModel> exportAnswerToHtml( String fileXmlContext){
		List<DsAnswerModel> answerList=new ArrayList<DsAnswerModel>();
		String  answers=XmlUtil.getElementText("answers", fileXmlContext);
		// answerNum must be a valid number; its value is not used
		Integer.parseInt(XmlUtil.getElementText("answerNum", answers));
		XmlUtil.getElementText("multType", answers);
		// Each answer element, in document order, becomes one DsAnswerModel.
		List<String> answerContextList=XmlUtil.getElementsByTag("answer", answers);
		for(int i=0;i<answerContextList.size();i++){
			String answerContext=answerContextList.get(i);
			DsAnswerModel answerModel=exportOneAnswerToHtml(answerContext);
			answerList.add(answerModel);
		}
		return answerList;
	}
	
	/**
	 * 
	 * @return filetype=question or answer 
	 */
	public String getFileType() {
		return fileType;
	}
	/**
	 * 
	 * @param fileType filetype=question or answer
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	/**
	 * 
	 * @return 题目
	 */
	public String getQuestionConText() {
		return questionConText;
	}
	/**
	 * 
	 * @param questionConText 题目
	 */
	public void setQuestionConText(String questionConText) {
		this.questionConText = questionConText;
	}
	/**
	 * 
	 * @return 答案列表
	 */
	public List<DsAnswerModel> getAnswerList() {
		return answerList;
	} 
	
	/**
	 * 
	 * @param answerList 答案列表
	 */
	public void setAnswerList(List<DsAnswerModel> answerList) {
		this.answerList = answerList;
	}
	
}
