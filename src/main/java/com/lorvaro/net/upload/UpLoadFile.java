/*
 * Posts a file and a map of string fields to a URL through SocketHttpRequester, sending the file
 * as a form file named "image" with type application/octet-stream. The recognition call adds
 * userName and password as fields and returns the ocrResult value from the JSON reply.
 */
package com.lorvaro.net.upload;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpLoadFile {

	public static String uploadFile(String requestURL, File file,
			Map<String, String> map) throws Exception {
		FormFile formfile = new FormFile(file.getName(), file, "image",
				"application/octet-stream");
		String response = SocketHttpRequester.post(requestURL, map, formfile);
		return response;
	}

	public static String uploadForRecognition(File file,String userName, String password) throws Exception {
		String uri = "http://203.0.113.10:9095/ocrServer/recognition" ;
		// The recognition.url system property, when set, replaces the built-in address.
		uri = System.getProperty("recognition.url", uri);
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("userName", userName);
		map.put("password", password);
		String response = uploadFile(uri, file, map) ;
		
		// A null response gives null; getString throws if the reply has no ocrResult key.
		if(response != null){
			JSONObject object = new JSONObject(response);
			String ocrResult = object.getString("ocrResult");
			return ocrResult ;
		}
		
		return null ;
	}
	
}
