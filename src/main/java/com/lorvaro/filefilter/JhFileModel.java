/*
 * Parses a question or answer XML document into HTML the way DsFileModel does. Here base64 images
 * are embedded inline, hints come from step elements, and each gglx quest is kept as a separate
 * fragment in JhAnswerModel. After a constructor has run convertFile, saveToHtml wraps either the
 * question fragment or every answer's sections, under fixed headings, into a page that loads
 * MathJax, css.css and js.js, and writes it to the given path. Knowledge-point images are still
 * written as files in imagepath, numbered by the shared imagCount counter.
 */
package com.lorvaro.filefilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class JhFileModel  {
	
	public String fileType;
	
	public String questionConText;
	
	List<JhAnswerModel> answerList=new ArrayList<JhAnswerModel>();
	
	/**
	 * Names the next knowledge image. It is read before it is incremented, so the first file is
	 * 0.png, then 1.png, and the count continues across all answers of this model.
	 */
	int imagCount=0;
	
	String imagepath;
	
	/**
	 * Reads with the platform default charset and leaves imagDir untouched. A read failure is only
	 * printed, and convertFile then receives null.
	 */
	public JhFileModel(File file,String imagDir){
		this.imagepath=imagDir;
		String fileContext=null;
		try {
			fileContext= FileUtils.readFileToString(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		convertFile(fileContext);		
		
	}		
	
	public JhFileModel(String imagepath, String fileXmlContext){
		this.imagepath=imagepath;
		this.imagCount=0;
		try {
			if (!new File(imagepath).exists()) {
				new File(imagepath).mkdirs();
			}
			// Clearing the directory lets numbering restart at 0.png with no stale files left
			// over. Errors here are only printed, and parsing continues.
			FileUtils.cleanDirectory(new File(imagepath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		convertFile(fileXmlContext);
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
	public List<JhAnswerModel> getAnswerList() {
		return answerList;
	} 
	
	/**
	 * 
	 * @param answerList 答案列表
	 */
	public void setAnswerList(List<JhAnswerModel> answerList) {
		this.answerList = answerList;
	}
	
	public void saveToHtml(String path){
		String convertHtml=null;
		try {
			// Any filetype other than question takes the answer branch and renders answerList,
			// which is empty for an unrecognised type. A null fileType throws here and is caught
			// below, leaving convertHtml null.
			if(!this.fileType.equals("question")){
				StringBuffer answerhtml=new StringBuffer();
				for(int i=0;i<this.answerList.size();i++){
					JhAnswerModel model=this.answerList.get(i);
					// Each section is preceded by a fixed heading and a horizontal rule, always in
					// the same order for every answer.
					answerhtml.append("原题<br>");
					answerhtml.append("<hr><br>");
					answerhtml.append(model.getQuestionConText());
					
					answerhtml.append("逐步提示<br>");
					answerhtml.append("<hr><br>");
					answerhtml.append(model.getZbutishiContext());
					
					answerhtml.append("详细解答<br>");
					answerhtml.append("<hr><br>");
					answerhtml.append(model.getXiangxijiedaContext());
					
					answerhtml.append("解后反思<br>");
					answerhtml.append("<hr><br>");
					answerhtml.append(model.getJiekoufansiContext());
					
					answerhtml.append("巩固练习<br>");
					answerhtml.append("<hr><br>");
					// Each practice quest fragment is followed by its own rule, so the exercises
					// stay visually separate.
					for(int n=0;n<model.getGonggulianxiContext().size();n++){
						answerhtml.append(model.getGonggulianxiContext().get(n));
						answerhtml.append("<hr><br>");
					}
					answerhtml.append("相关知识点<br>");
					answerhtml.append("<hr><br>");
					answerhtml.append(model.getXiangguanzhishidianContext());
				}
				convertHtml=answerhtml.toString();
				
			}else{
				convertHtml=this.questionConText;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the build above failed, convertHtml is still null, and StringBuffer appends it as the
		// four letters null.
		StringBuffer html=new StringBuffer();
		html.append("<head>").append("\r\n");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />").append("\r\n");
		// Tells MathJax to treat text between dollar signs, or between backslash-parenthesis
		// pairs, as inline TeX. It sits before the library script so that the configuration is
		// present when MathJax loads.
		html.append("<script type=\"text/x-mathjax-config\">").append("MathJax.Hub.Config({tex2jax: {inlineMath: [[\"$\",\"$\"],[\"\\\\(\",\"\\\\)\"]]}});").append("</script>").append("\r\n");
		html.append("<script type='text/javascript' src='http://cdn.mathjax.org/mathjax/latest/MathJax.js?config=TeX-AMS-MML_HTMLorMML-full'></script>").append("\r\n");
		// The relative css.css and js.js resolve against the folder the page is written to.
		html.append("<link href='css.css' rel='stylesheet' type='text/css'/>").append("\r\n");
		html.append("<script src='js.js' type='text/javascript'></script>").append("\r\n");
		html.append("</head>").append("\r\n");
		html.append("<body>").append("\r\n");
		html.append(convertHtml).append("\r\n");
		html.append("</body>").append("\r\n");
		try {
			// Written as UTF-8, which matches the charset declared in the meta element; a write
			// failure is only printed.
			FileUtils.writeStringToFile(new File(path),html.toString(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void convertFile( String fileXmlContext){
		fileType=XmlUtil.getElementText("filetype", fileXmlContext);
		// The filetype element must be present. Other values leave questionConText null and
		// answerList empty.
		if(fileType.equals("question")){
			questionConText=exportQuestionToHtml(fileXmlContext);
		}else if(fileType.equals("answer")){
			answerList=exportAnswerToHtml(fileXmlContext);
		}
	}
	
	private String exportQuestionToHtml(String fileXmlContext){
		StringBuffer result=new StringBuffer();
		String question=XmlUtil.getElementText("question", fileXmlContext);
		// Images come before lines. Each base64 payload is embedded directly as a 200 by 200 data
		// URI labelled image/gif, so no file is written for it.
		List<String> images=XmlUtil.getElementsByTag("image", question);
		for(int i=0;i<images.size();i++){
			result.append("<img width='200' height='200' src='data:image/gif;base64,"+images.get(i)+"'>").append("\r\n");
		}
		List<String> lines=XmlUtil.getElementsByTag("line", question);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			result.append("<p>"+line+"</p>").append("\r\n");
		}
		return result.toString();
	}
	
		/**
	 * 解析出一个答案  题面 图片 主步提示
	 */
	public JhAnswerModel exportOneAnswerToHtml(String answerContext){
		// Follows the same section order as DsFileModel, but question images are inlined after the
		// question text, hints come from step elements, and practice quests are appended one by
		// one to the model's list.
		JhAnswerModel answer=new JhAnswerModel();
		StringBuffer result=new StringBuffer();
		//解析题面
		String question=XmlUtil.getElementText("question",answerContext);
		result.append("<div>");
		List<String> lines=XmlUtil.getElementsByTag("line", question);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			result.append("<p>"+line.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p>").append("\r\n");
		}
		result.append("</div>");
		List<String>  images=XmlUtil.getElementsByTag("image", question);
		result.append("<div>");
		for(int i=0;i<images.size();i++){
			result.append("<img width='150' height='150' src='data:image/gif;base64,"+images.get(i)+"'>").append("\r\n");
		}
		result.append("</div>");
		//设置答案题面
		answer.setQuestionConText(result.toString());
		
		result=new StringBuffer();
		//解析主步提示
		String zhubutishi=XmlUtil.getElementText("zbts",answerContext);
		// The first step is shown; later ones are hidden under the ids step1, step2 and so on.
		List<String> steps=XmlUtil.getElementsByTag("step", zhubutishi);
		for(int i=0;i<steps.size();i++){
			String  step=steps.get(i);
			if(i==0)
			result.append("<div id='step"+i+"' ><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+step.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p></div>").append("\r\n");
			else
			result.append("<div id='step"+i+"' style='display: none'><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+step.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p></div>").append("\r\n");
				
		}
		// The next-step image is added only when there are two or more steps, and it is given the
		// total, for example nextStep(this,4) for four steps.
		if(steps.size()>1)
		result.append("<img id='stepButton'  style='position:absolute;right:0px; width:121px;height:54px;' type='image' src='file:///android_asset/nextstep.png' onclick='nextStep(this,"+steps.size()+")'/>").append("\r\n");
		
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
			result.append("<div><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+line.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p></div>").append("\r\n");
		}
		//设置解后反思
		answer.setJiekoufansiContext(result.toString());
		
		result=new StringBuffer();
		//解析巩固练习，每道练习题单独存入列表
		String gonggulianxi=XmlUtil.getElementText("gglx",answerContext);
		List<String> quests=XmlUtil.getElementsByTag("quest", gonggulianxi);
		// Each quest gets a fresh buffer and becomes one list entry, with its images before its
		// lines, so two quests give two entries.
		for(int i=0;i<quests.size();i++){
			result=new StringBuffer();
			String  gglxquestion=quests.get(i);
			images=XmlUtil.getElementsByTag("image", gglxquestion);
			for(int j=0;j<images.size();j++){
				result.append("<img width='200' height='200' src='data:image/gif;base64,"+images.get(j)+"'>").append("\r\n");
			}
			lines=XmlUtil.getElementsByTag("line", gglxquestion);
			for(int j=0;j<lines.size();j++){
				String line=lines.get(j);
				result.append("<div><p style='letter-spacing:1px;text-align:justify;text-indent: 2em;line-height：14pt'>"+line.replace("\t", "&nbsp;&nbsp;&nbsp;")+"</p></div>").append("\r\n");
			}
			
			answer.getGonggulianxiContext().add(result.toString());
			
		}
		
		
		result=new StringBuffer();
		//解析相关知识点
		String xiangguanzhishidian=XmlUtil.getElementText("xgzsd", answerContext);
		// The model field is set inside this loop, so it stays null when there are no lines.
		lines=XmlUtil.getElementsByTag("line", xiangguanzhishidian);
		for(int i=0;i<lines.size();i++){
			String line=lines.get(i);
			String knowledge=XmlUtil.getElementText("knowledge", line);
			// Lines without a knowledge element are kept as a paragraph. With one, its name
			// becomes a link and its image is decoded to a file.
			if(knowledge==null){
				result.append("<p>"+line+"</p>").append("\r\n");
			}else{
			String name=XmlUtil.getElementText("name", knowledge);
			String image=XmlUtil.getElementText("image", knowledge);
			// With imagCount at 0 this yields 0.png, and the counter then moves on for the next
			// knowledge image.
			String imageName=imagCount+".png";
			imagCount++;
			XmlUtil.createImage(image, imagepath, imageName);
			result.append("<div><a href='javascript:void(0);' onclick='openImg(\""+imagepath+"/"+imageName+"\")'><font>"+name+"</font></a></div><br/>").append("\r\n");
			}
			
			//设置相关知识点              
			answer.setXiangguanzhishidianContext(result.toString());
		}
		return answer;
	
	}
	/**
	 * 解析出多个解答的答案集 并将其存入List集合返回
	 */
	public  List<JhAnswerModel> exportAnswerToHtml( String fileXmlContext){
		// Answer elements are converted in document order, and convertFile stores the returned
		// list into the answerList field.
		List<JhAnswerModel> answerList=new ArrayList<JhAnswerModel>();
		String  answers=XmlUtil.getElementText("answers", fileXmlContext);
		// answerNum must be a valid number; its value is not used
		Integer.parseInt(XmlUtil.getElementText("answerNum", answers));
		XmlUtil.getElementText("multType", answers);
		List<String> answerContextList=XmlUtil.getElementsByTag("answer", answers);
		for(int i=0;i<answerContextList.size();i++){
			String answerContext=answerContextList.get(i);
			JhAnswerModel answerModel=exportOneAnswerToHtml(answerContext);
			answerList.add(answerModel);
		}
		return answerList;
	}

}
