/*
 * Pulls element text out of XML by plain string search, without a parser, for the file models, and
 * also writes base64 image text to a file.
 */
package com.lorvaro.filefilter;

import com.lorvaro.Util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class XmlUtil {

	/**
	 * 解析xml 获得第一个tagName节点的内容，找不到时返回null
	 * 
	 * @param tagName
	 *            节点名称
	 * @param xmlString
	 *            Xml文件内容
	 */
	public static String getElementText(String tagName, String xmlString) {
		// Both tags are searched from the start of the string and must be the bare name in angle
		// brackets with no attributes. The text between the first start tag and the first end tag
		// is what comes back.
		int startPosition = 0;
		String startTag = "<" + tagName + ">";
		String endTag = "</" + tagName + ">";
		int startIndex = xmlString.indexOf(startTag, startPosition);
		int endIndex = xmlString.indexOf(endTag, startPosition);
		if (startIndex == -1 || endIndex == -1) {
			return null;
		} else {
			String element = xmlString.substring(startIndex + startTag.length(), endIndex);
			return element;
		}

	}

	/**
	 * 解析xml 获得 多个tagName节点 xml内容
	 * 
	 * @param tagName
	 *            节点名称
	 * @param xmlString
	 *            Xml文件内容
	 */
	public static List<String> getElementsByTag(String tagName, String xmlString) {
		List<String> list = new ArrayList<String>();
		String startTag = "<" + tagName + ">";
		String endTag = "</" + tagName + ">";
		int startPosition = 0;
		while (true) {
			// After each match the search resumes just past that end tag, so two consecutive line
			// elements holding a and b give the list a, b, and no match gives an empty list.
			int startIndex = xmlString.indexOf(startTag, startPosition);
			int endIndex = xmlString.indexOf(endTag, startPosition);
			if (startIndex == -1 || endIndex == -1) {
				return list;
			} else {
				String element = xmlString.substring(startIndex + startTag.length(), endIndex);
				list.add(element);
				startPosition = endIndex + endTag.length();
			}
		}
	}

	/**
	 * 保存base64编码成的图片
	 * 
	 * @param imageStr
	 *            base64图片内容
	 * @param imageDir
	 *            图片目录
	 * @param imageName
	 *            图片文件名
	 * @return 图片文件名
	 */
	public static String createImage(String imageStr, String imageDir, String imageName) {
		// The file is written to imageDir, a slash, then imageName. A write failure is only
		// printed, and the name is still returned.
		byte[] imageBytes = Base64.decode(imageStr);
		try {
			FileUtils.writeByteArrayToFile(new File(imageDir + "/" + imageName), imageBytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageName;

	}

	/**
	 *  原样返回xml内容，不做替换
	 */
	public static  String replaceImage(String str, String imageDir) {
		return str;
	}
	
	
}
