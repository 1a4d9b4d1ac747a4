/*
 * Lets the user send a photographed question. The image path arrives as an intent extra and is
 * shown as a preview. The send button opens a dialog where both a grade and a subject must be
 * chosen. Send_Answer then recompresses the image, Base64-encodes it into a temp text file on
 * external storage and uploads it with the user's credentials through the HttpMultipartPost task.
 * The dialog's listeners fill the grade and user_subject fields, which the upload later reads.
 * After the server replies, the temp file is deleted, and on success control returns to
 * HallActivity with a broadcast.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.LftCamera;
import com.lorvaro.Util.Base64;
import com.lorvaro.Util.BitmapUtils;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.camera.CustomMultipartEntity;
import com.lorvaro.camera.CustomMultipartEntity.ProgressListener;
import com.lorvaro.camera.MyCamerasActivity;
import com.lorvaro.camera.TouchImageView;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.dravoRix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SendToAnswerActivity extends Activity {
	
	TextView btn_send,btn_recamera;
	
	/**
	 * One dialog reference shared by the grade picker, showMessageDialog and the success dialog,
	 * so every OK listener dismisses whichever dialog was assigned to it last.
	 */
	CustomAlertDialog dialog;
	public String imagePath;
	 TouchImageView imagePreview;
	 UserConfig save;
	public String filePath;
	/**
	 * Subject code picked in the dialog; while it is empty the OK button refuses to send.
	 */
	String user_subject="";
	User user;
	/**
	 * Stays false until the spinner is first touched, so selections fired before any touch, such
	 * as the spinner's initial position 0, are ignored; it is never reset, so it stays true for
	 * later dialogs in this activity.
	 */
	boolean bool_click=false;
	
	/**
	 * Grade code taken from the spinner; empty while position 0 is selected.
	 */
	String grade="";
	/**
	 * Clears any earlier grade and subject, inflates the picker and shows it; OK proceeds only
	 * when both values are set.
	 */
	@SuppressLint("InlinedApi")
	public void Show_grade(){
		grade="";
		user_subject="";
    	View view=LayoutInflater.from(SendToAnswerActivity.this).inflate(R.layout.answer_grade, null);
    	Spinner spinner=(Spinner) view.findViewById(R.id.send_grade);
    	final LinearLayout lay_chu=(LinearLayout) view.findViewById(R.id.send_chu);
    	final LinearLayout lay_xiao=(LinearLayout) view.findViewById(R.id.send_xiao);
    	final RadioGroup subject_chu=(RadioGroup) view.findViewById(R.id.select_rg);
    	final RadioGroup subject_xiao=(RadioGroup) view.findViewById(R.id.xiao_rg);
    	
    	ArrayAdapter<CharSequence> adapter = 
    			ArrayAdapter.createFromResource(this, R.array.grade, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			if(bool_click){
			   // Positions map to grade codes: 1–3 give "4"–"6" and show lay_xiao; 4–6 give
			   // "7"–"9" and show lay_chu. For example, position 5 yields "8" with only lay_chu
			   // visible.
			   if(arg2==0){
				   grade="";
			   }else{
				   if(arg2==1){
					     grade="4";
					     lay_xiao.setVisibility(View.VISIBLE);
						 lay_chu.setVisibility(View.GONE);
				   }else if(arg2==2){
					   grade="5";
					   lay_xiao.setVisibility(View.VISIBLE);
					   lay_chu.setVisibility(View.GONE);
				   }else if(arg2==3){
					   grade="6";
					   lay_xiao.setVisibility(View.VISIBLE);
					   lay_chu.setVisibility(View.GONE);
				   }else if(arg2==4){
					   grade="7";
					   lay_chu.setVisibility(View.VISIBLE);
					   lay_xiao.setVisibility(View.GONE);
				   }else if(arg2==5){
					   grade="8";
					   lay_chu.setVisibility(View.VISIBLE);
					   lay_xiao.setVisibility(View.GONE);
				   }else if(arg2==6){
					   grade="9";
					   lay_chu.setVisibility(View.VISIBLE);
					   lay_xiao.setVisibility(View.GONE);
				   }
				   // Every grade change drops the subject, so a subject picked in the other layout
				   // cannot be sent with the new grade.
				   subject_chu.clearCheck();
				   subject_xiao.clearCheck();
				   user_subject="";
			   }
		   }
		}		    
		public void onNothingSelected(AdapterView<?> arg0) {}
	});
	spinner.setOnTouchListener(new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			bool_click=true;
			return false;
		}
	});
	subject_chu.setOnCheckedChangeListener(new OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		    // Finds the checked button in the inflated view and matches its label text against
		    // fixed labels to get a subject code; after clearCheck the id is -1, no button is
		    // found, and the null check leaves user_subject unchanged.
		    int id=group.getCheckedRadioButtonId();                           
		    RadioButton rb=(RadioButton) view.findViewById(id);
		    if(rb!=null){
		      String subject=rb.getText().toString();
		      // A label matching none of these leaves user_subject as it was.
		      if(subject.equals("初中数学")){
		    	  user_subject="200";
		      }else if(subject.equals("初中物理")){
		    	  user_subject="201";
		      }else if(subject.equals("初中化学")){
		    	  user_subject="202";
		      }
		    }
		}    	    
	    });
	subject_xiao.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			    int id=group.getCheckedRadioButtonId();                           
			    RadioButton rb=(RadioButton) view.findViewById(id);
			    if(rb!=null){
			      String subject=rb.getText().toString();
			      // This group recognises only one label, which gives code "100".
			      if(subject.equals("小学数学")){
			    	  user_subject="100";
			      }
			    }
			}    	    
	});
	
	 dialog=new CustomAlertDialog(SendToAnswerActivity.this);
	 dialog.setTitle("请选择年级");
	 dialog.setCancelable(true);
	 dialog.setContentView(view);
	 dialog.setOnPositiveButton("确定",new OnClickListener() {
		    @Override
			public void onClick(View v) {
		    	// Grade is checked before subject, so only one message is shown per press.
		    	if(grade.equals("")){
		    	   Toast.makeText(SendToAnswerActivity.this, "您尚未选择年级,请选择年级", Toast.LENGTH_SHORT).show();
		    	}else if(user_subject.equals("")){
		    	   Toast.makeText(SendToAnswerActivity.this, "你尚未选择任何科目，请选择具体科目",Toast.LENGTH_LONG).show();
		    	}else{
		    	  // The grade is stored on the user and persisted before the upload, because
		    	  // Send_Answer reads the grade back from user and not from the field.
		    	  user.setGrade(grade);
		    	  new UserConfig(SendToAnswerActivity.this).saveUser(user);
		    	  Send_Answer();
		    	  dialog.dismiss();
		    	}
		    }
     }); 
	  dialog.show(); 
    }
	
	
	/**
	 * Decodes the image at imagePath, passes it through BitmapUtils.comp, re-encodes it as JPEG at
	 * quality 100 and Base64-encodes the bytes; any exception is only printed, so no upload starts
	 * and the user sees no message.
	 */
	public void Send_Answer(){
		try {
			Bitmap bitmap=BitmapFactory.decodeFile(imagePath);
			bitmap=BitmapUtils.comp(bitmap);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			// The bitmap is recycled only after compress has copied its pixels into bos, so the
			// later toByteArray still has the data.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
			byte[] picBite = bos.toByteArray();
			String imgeStr = Base64.encodeBytes(picBite);
			// The encoded image is wrapped in images/image tags, one item per line, and written to
			// a fixed temp path; filePath is assigned only here, so if the encoding is null it
			// keeps its previous value, which is null on a first send.
			if(imgeStr!=null){
				StringBuffer br=new StringBuffer();
		        br.append("<images>").append("\n");
		        br.append("<image>").append("\n");
			    br.append(imgeStr).append("\n");
			    br.append("</image>").append("\n");
			    br.append("</images>").append("\n");
			    filePath=Environment.getExternalStorageDirectory()+"/fdw/temp.mjw";
			    IOUtil.SavedToText(SendToAnswerActivity.this,br.toString(), filePath);
			}
			// Upload fields: grade comes from the user record updated in Show_grade, subject comes
			// from the dialog field, and the two type fields are fixed at "2" and "1".
			Map<String, String> params = new HashMap<String,String>();
			params.put("userName",user.getUserName());                   
			params.put("passWord",user.getPassword());                     
			params.put("subject",user_subject);                   
			params.put("clientDeviceType","2");
			params.put("productType", "1"); 
			params.put("grade", user.getGrade());
			System.gc();
			// The task runs asynchronously, so this method returns as soon as it is queued.
			HttpMultipartPost post = new HttpMultipartPost(SendToAnswerActivity.this, params, filePath);
	        post.execute();
		} catch(Exception e){
	       e.printStackTrace();        
		}
	}	
	
	private void initView(){
		imagePreview=(TouchImageView) findViewById(R.id.imagePreview);
		btn_send=(TextView) findViewById(R.id.btn_send);
		btn_recamera=(TextView) findViewById(R.id.btn_recamera);
		// Both branches start a capture screen with request code 1024 and type "onlyCapture";
		// SystemConfig.open_camera equal to "NO" selects LftCamera, and any other value selects
		// MyCamerasActivity.
		btn_recamera.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(!(SystemConfig.open_camera.equals("NO"))){
				 Intent intent=new Intent(SendToAnswerActivity.this,MyCamerasActivity.class);
				 intent.putExtra("type","onlyCapture");
				 startActivityForResult(intent,1024);				 
				}else{
				 Intent intent=new Intent(SendToAnswerActivity.this,LftCamera.class);
				 intent.putExtra("type","onlyCapture");
				 startActivityForResult(intent, 1024);	
				}		    
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Show_grade();  // 提交后判断题目  是初中还是小学						
			}
		});
	}

	/**
	 * Handles clicks by view id; only btn_back is handled, which opens HallActivity with
	 * CLEAR_TOP, removing activities above it, and then finishes this one.
	 */
	public void onclick(View v){
   	 int d= v.getId();
   	 switch(d){
   	    case R.id.btn_back:
   	    	Intent intent=new Intent(SendToAnswerActivity.this,HallActivity.class);
  	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  	        startActivity(intent);
  	        SendToAnswerActivity.this.finish();
   		    break;
   	 }
    }	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		imagePath=SendToAnswerActivity.this.getIntent().getStringExtra("imagePath");
	    Bitmap image=BitmapFactory.decodeFile(imagePath);
	    imagePreview.setImage(image);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sendtoanswer_activity);
		
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		// Read after initView, so imagePreview exists when the decoded bitmap is set; user loaded
		// here supplies the upload credentials.
		imagePath=SendToAnswerActivity.this.getIntent().getStringExtra("imagePath");
	    save=new UserConfig(SendToAnswerActivity.this);
	    user=save.getCurrentUser();
	    Bitmap image=BitmapFactory.decodeFile(imagePath);
	    imagePreview.setImage(image);		    
	}	
	     
	/**
	 * Shows a one-button message titled with the app name string, stored in the shared dialog
	 * field.
	 */
	public void showMessageDialog(String message){
		 dialog=new CustomAlertDialog(SendToAnswerActivity.this);
		 dialog.setTitle(SendToAnswerActivity.this.getString(com.edmodo.cropper.R.string.app_name));
		 dialog.setCancelable(true);
		 dialog.setMessage(message);
		 dialog.setOnPositiveButton("确定",new OnClickListener() {
			@Override
			public void onClick(View v) {
			   dialog.dismiss();
			}
	    }); 
         dialog.show();    
	}
	
	

	/**
	 * Sends the temp file and form fields as one multipart POST off the main thread, shows a
	 * non-cancellable horizontal progress dialog, and turns the JSON reply into a success or error
	 * dialog.
	 */
	class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		private Context context;
		private ProgressDialog pd;
		private String filePath;
		/**
		 * Length of the whole multipart body, set in doInBackground before the request runs; the
		 * progress listener divides by it.
		 */
		private long totalSize;
		HttpClient httpClient;
		
		Map<String, String> paramsList = new HashMap<String, String>();
		public HttpMultipartPost(Context context,	Map<String, String> params, String filePath) {
			this.context = context;
			paramsList = params;
			this.filePath = filePath;            
		}

		@Override
		protected void onPreExecute() {
			   pd = new ProgressDialog(context);
			   pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			   File file=new File(filePath);
			   long filesize=file.length();
			   // File size in megabytes to two decimals; for example, 1572864 bytes / 1048576 =
			   // 1.5, shown as "1.50M".
			   float size=(float)filesize/(float)(1024*1024);
			   DecimalFormat df = new DecimalFormat("0.00");
			   String sizeStr=df.format(size)+"M";
			   pd.setMessage("正在上传文件...."+sizeStr);
			   pd.setCancelable(false);
			   pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Shifts each reported percentage down by 10 and caps it at 90 with a waiting message,
			// so the bar stays at most 90 until onPostExecute sets 100; for example, 50 shows as
			// 40 and 100 shows as 90.
			int process=progress[0]-10;
			if(process>=90){
			  pd.setMessage("正在接收返回消息....");
			  process=90;
			}
			pd.setProgress(process);
		}

		@Override
		protected void onCancelled() {}

		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;
			try {
				// 30-second connect and read timeouts and a 512-byte socket buffer.
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 30000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SOCKET_BUFFER_SIZE, 512);
				HttpContext httpContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(SystemConfig.WEB_SERVER_URL+"newSendQuestImage");
				
				
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new ProgressListener() {
							@Override
							public void transferred(long num) {
								// Percentage of the body written so far; for example, 250000 of
								// 500000 bytes gives 50.
								int process= (int) ((num / (float) totalSize) * 100);
								publishProgress(process);                              
							}
						});
                // The guard tests the execute arguments, which are an empty non-null array when
                // execute() is called with none, so every entry of paramsList is added as a UTF-8
                // text part.
                if(params!=null) {
                    Set keySet = paramsList.keySet();                                             
                    for(Iterator i=keySet.iterator();i.hasNext();){
                        String key=(String) i.next();
                        String value = paramsList.get(key);
                        multipartContent.addPart(key,new StringBody(value, Charset.forName(HTTP.UTF_8)));
                    }
                }
                
				// The file part is added last; totalSize is read only after all parts exist, so
				// the listener's percentages cover the whole body.
				multipartContent.addPart("fdwFile", new FileBody(new File(filePath)));
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				// On any exception serverResponse stays null, which onPostExecute reports as a
				// network error.
				HttpResponse response = httpClient.execute(httpPost,httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());
			} catch(Exception e){
	            e.printStackTrace();           
	        } finally {
	           // The connection manager is shut down on every path; the inner catch keeps a
	           // shutdown error from escaping the task.
	           try {
	        	   httpClient.getConnectionManager().shutdown();
	           } catch (Exception ignore) {
	        	    ignore.printStackTrace();
	           }
	        }
	         return serverResponse;
		}
      
	 
		@Override
		protected void onPostExecute(String result) {
			pd.setProgress(100);
			pd.dismiss();
	        // The reply must parse as JSON with a boolean success; a malformed body or missing key
	        // is caught as JSONException and shown as the network message, while success false
	        // shows the server's reason text.
	        if(result!=null){
	        	try {
					JSONObject json=new JSONObject(result);
					boolean success=(json.getBoolean("success"));
					if(success){
						// Before the success dialog, 5000 ms (1000*5) is passed to
						// AppStatusServices.setSleepTimes.
						AppStatusServices.setSleepTimes(1000*5);						
						dialog=new CustomAlertDialog(SendToAnswerActivity.this);
						dialog.setTitle(SendToAnswerActivity.this.getString(com.edmodo.cropper.R.string.app_name));
						dialog.setCancelable(false);
						dialog.setMessage("题目发送成功，请注意接收答案！");
						dialog.setOnPositiveButton("确定",new OnClickListener() {
							@Override
							public void onClick(View v) {
							 dialog.dismiss();
							 // Confirming returns to HallActivity, sends a broadcast with action
							 // "has" and finishes this screen.
							 Intent intent=new Intent(SendToAnswerActivity.this,HallActivity.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							 SendToAnswerActivity.this.startActivity(intent);
							 Intent mIn=new Intent("has");
							 SendToAnswerActivity.this.sendBroadcast(mIn);
							 SendToAnswerActivity.this.finish();
							}
					     }); 
					    dialog.show();  
						
					}else{
						showMessageDialog(json.getString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
                    showMessageDialog("网络异常！，请检查网络。");
				}
			}else{
				showMessageDialog("网络异常！，请检查网络。");
			}			
            // The temp file is removed after every reply, whatever the outcome, so each send
            // writes a fresh one.
            if(new File(filePath).exists()){
               new File(filePath).delete();
            }
		}

		
	}
	
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(SendToAnswerActivity.this,HallActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        System.gc();
        SendToAnswerActivity.this.finish();
	}
	
    
}
