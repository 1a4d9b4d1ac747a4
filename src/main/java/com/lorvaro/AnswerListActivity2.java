/*
 * Shows the current user's question list, fetched page by page from a web service into a
 * pull-to-refresh list, and lets the user open, rename or delete entries. refreshAnswerList starts
 * one of two AsyncTasks: the refresh task clears listItems and rebuilds it from page 1, while the
 * load-more task appends the page named by pageIndex. Both then notify the adapter, which reads
 * listItems directly by position. Answer_num counts entries whose browse count is 0; it is
 * broadcast as "hasanswer" after each refresh and as "delanswer" after an unviewed entry is
 * tapped. A receiver registered in onCreate and removed in onDestroy triggers redraws or
 * refetches.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.camera.TransErrorActivity;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.JcbAlertDialog;
import com.lorvaro.wedgit.PullDownView;
import com.lorvaro.wedgit.PullDownView.OnPullDownListener;
import com.lorvaro.wedgit.ScrollOverListView;
import com.dravoRix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 加入云服务的listview,目前支持处理与浏览状态来实现颜色加深
 *
 */
@SuppressLint("ResourceAsColor")
public class AnswerListActivity2 extends Activity {
	
	/**
	 * Shared dialog reference used by every method that shows a CustomAlertDialog; each one
	 * overwrites it, and the button listeners dismiss whatever dialog c holds when they are
	 * clicked.
	 */
	CustomAlertDialog c;
	PullDownView pullDownView;
	/**
	 * Built from the "camera_answer_dir" user setting and handed to the adapter constructor, which
	 * keeps only the context.
	 */
	File file;
	ListViewAdapter listViewAdapter;	//添加：ListViewAdapter的实例
	public static final int EDITDIALOG = 1;
	JcbAlertDialog jd;
	User user;
	Util util = new Util();
	/**
	 * Number of entries with browse count 0. Only the refresh task resets and recounts it; item
	 * taps decrement it, and the load-more task never touches it.
	 */
	private int  Answer_num = 0;
	/**
	 * One-based page number sent to the server. refreshAnswerList(0) resets it to 1, onLoadMore
	 * raises it before fetching, and a failed load-more lowers it again.
	 */
	private  int pageIndex = 1 ;
	ScrollOverListView listview;
	/**
	 * Backing list the adapter reads by position. It is only changed in onPostExecute, which runs
	 * on the main thread, so the list and the adapter stay in step.
	 */
	private  List<ItemsModel> listItems = new ArrayList<ItemsModel>();
	/**
	 * Created on the main thread, so the pull-listener callbacks posted to it run there.
	 */
	Handler handler = new Handler();
	
	/**
	 * One row of the server's question list. Every value is kept as the text the server sent, and
	 * the flags are compared as "0" and "1" strings.
	 */
	public class ItemsModel{

		String id;
		String questionStyle;
		String answered;
		String receiveDate;
		String hudong;
		String browsecount;
		String reverted;
		String source;
		String fileName ;
		String  summary;
		private String titleName;
		private boolean checkJhmm;
		
		public boolean isCheckJhmm() {
			return checkJhmm;
		}
		public void setCheckJhmm(boolean checkJhmm) {
			this.checkJhmm = checkJhmm;
		}
		public String getHudong() {
			return hudong;
		}
		public void setHudong(String hudong) {
			this.hudong = hudong;
		}
		
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getSummary() {
			return summary;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
		public String getTitleName() {
			return titleName;
		}
		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}
		
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public String getBrowsecount() {
			return browsecount;
		}
		public void setBrowsecount(String browsecount) {
			this.browsecount = browsecount;
		}
		public String getReverted() {
			return reverted;
		}
		public void setReverted(String reverted) {
			this.reverted = reverted;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getQuestionStyle() {
			return questionStyle;
		}
		public void setQuestionStyle(String questionStyle) {
			this.questionStyle = questionStyle;
		}
		public String getAnswered() {
			return answered;
		}
		public void setAnswered(String answered) {
			this.answered = answered;
		}
		public String getReceiveDate() {
			return receiveDate;
		}
		public void setReceiveDate(String receiveDate) {
			this.receiveDate = receiveDate;
		}
	}
	
	/**
	 * Must run after setContentView; before that, findViewById finds no view and pullDownView
	 * would be null.
	 */
	private void initView(){
		pullDownView = (PullDownView)findViewById(R.id.listView);
	}
	
	public void onclick(View v){
		int id = v.getId();
	}
	public void refresh(){
		pullDownView.refresh();
	}
	
	@Override
	public void onBackPressed() {
	
		finish();
	}
	
	/**
	 * Order matters: the layout must be set before initView, pullDownView must exist before its
	 * list is fetched, and the receiver must be registered before the first fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answerlist);
		//应用被关闭时将Activity移除栈
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UserConfig userConfig = new UserConfig(this);
		user = userConfig.getCurrentUser();
		initView();
		file = new File(getProperties("camera_answer_dir"));
		
		listViewAdapter = new ListViewAdapter(this,file);
		pullDownView.enableAutoFetchMore(true,0);
		listview = pullDownView.getListView();
		listview.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
		pullDownView.notifyDidDataLoad(true);	
		listview.setLongClickable(true);
		//注册广播
		registerBroadcastReceiver();
		
		listview.setOnItemClickListener(new OnItemClickListener() {

	         @Override
	         public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
	        	//判断该用户是否可以再使用
	        	if(user.isOverdue()){
	        		// Expired account: shows a top-up dialog and returns before the tapped row is
	        		// read. The check uses the user loaded once in onCreate, not a fresh copy.
	        		c = new CustomAlertDialog(AnswerListActivity2.this);
		    		c.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		    		c.setMessage("您的账号已经过期\n为不影响您的使用请及时充值");
		    		c.setCancelable(true);
		    		c.setOnPositiveButton("现在充值", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							c.dismiss();
							// Builds the top-up link. The user name goes through Util.escape
							// twice, first the raw name and then that result, while the password
							// is appended as read; the link opens in whatever app handles
							// ACTION_VIEW.
							String encodedStuNum="";
							String encodedStuName="";
								String name = user.getUserName();
								String value = user.getPassword();
								 encodedStuName = Util.escape(name);
								 encodedStuNum = Util.escape(encodedStuName);
									Uri uri2 = Uri.parse(SystemConfig.webSiteUrl +"/User/CheckUser.asp?" +"UserName="+encodedStuNum+"&UserPassword="+value+"&RedAdds="+"chongzhi");
										Intent intent = new Intent(Intent.ACTION_VIEW,uri2);
										startActivity(intent);
				        		
						}
					});
		    		c.setOnNeutralButton("稍后再说", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							c.dismiss();
							
						}
					});
		    		c.show();
	        		return;
	        	}
	        	//将点击的位置的item转换成ItemsModel类型的数据
	        	 ItemsModel temp = (ItemsModel)  parent.getItemAtPosition(position);
	        	//判断是否已解答
	        	 if(temp.getAnswered().equals("0")){
	        		 	// An unanswered entry only shows a notice; nothing is opened and the
	        		 	// unviewed count does not change.
	        		 	c = new CustomAlertDialog(AnswerListActivity2.this);
			    		c.setTitle(getString(com.edmodo.cropper.R.string.app_name));
			    		c.setMessage("题目未解答，请稍后浏览");
			    		c.setCancelable(true);
			    		c.setOnPositiveButton("确定", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								c.dismiss();
							}
						});
			    		c.show();
	        	 }else if(temp.getSource().equals("1")){//判断是否是翻译失败的题目
	        		 
	        		 // Source "1" opens TransErrorActivity; its cmd, id and title travel inside a
	        		 // Bundle stored under the extra key "open".
	        		 Intent intent = new Intent();
					 intent.setClass(AnswerListActivity2.this, TransErrorActivity.class);
					 Bundle title = new Bundle();
					 title.putString("cmd", "openScjAnswer");
					 title.putString("id", temp.getId());
					 title.putString("title", "翻译失败");
					 intent.putExtra("open", title);
					 startActivity(intent);
					 // browsecount must parse as an integer. When it is 0, the count is
					 // pre-decremented before being sent; for example, Answer_num 3 goes out as 2.
					 // The tapped model itself is not changed.
					 int tempInt = Integer.parseInt(temp.getBrowsecount());
					 if(tempInt ==0 ){
								Intent mIn = new Intent("delanswer");
								mIn.putExtra("num", --Answer_num);
								sendBroadcast(mIn);
							}
	        	 }else{
	        	
	        	 // Only sources "2" and "3" open NewAnswerActivity. For any other source nothing
	        	 // opens, yet the count step below still runs.
	        	 if(temp.getSource().equals("2")||temp.getSource().equals("3") ){
	        		/* 打开新的题目*/
	        		Intent gintent = new Intent(AnswerListActivity2.this, NewAnswerActivity.class);
	        		gintent.putExtra("cmd", "userAnswer");
					gintent.putExtra("fileName", temp.fileName);
					gintent.putExtra("questTyle", "newdb");
					gintent.putExtra("id", temp.id);
					startActivity(gintent);
	        	 }
	        	 //当点击条目，新题通知减少1
				int tempInt = Integer.parseInt(temp.getBrowsecount());
				if(tempInt ==0 ){
					Intent mIn = new Intent("delanswer");
					mIn.putExtra("num", --Answer_num);
					sendBroadcast(mIn);
				}
	        	 }
	     		}  
	      });
		// 下拉加载与上拉加载的监听
		pullDownView.setOnPullDownListener(new OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				// Posting queues the fetch on the main thread instead of running it inside the
				// pull callback.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						refreshAnswerList(0);
						
					}
				});
			}
			
			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// The page is advanced before the fetch so the task asks for the next
						// page; right after a refresh this goes from 1 to 2.
						pageIndex++;
						refreshAnswerList(1);
						
					}
				});
			
			}
		});
			
		// First fetch. onResume also calls refreshAnswerList(0), so a fresh start sends two page-1
		// requests.
		refreshAnswerList(0);
		
	}
	
	 /**
	  * Returns null for every id, EDITDIALOG included, so showDialog gets no dialog from here.
	  */
	 @Override  
	    protected Dialog onCreateDialog(int id) 
	    {
	   
	        return null;
	        
	    }

	//重命名
	public void rename(final String id)
	{
		    // Asks for a new server-side title for the question with this id.
		    final EditText input = new EditText(AnswerListActivity2.this);
		    AlertDialog dialog = new AlertDialog.Builder(AnswerListActivity2.this).setTitle("请输入题目别称").setView(input)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int which){
		            	 //按下确定键后的事件
		               final String titleName = input.getText().toString();
		               // Titles longer than 20 characters are refused with a toast; exactly 20
		               // characters, or an empty title, is sent.
		               if(titleName.length()>20){
		            	   Toast.makeText(AnswerListActivity2.this, "别名长度不能找过20个字符", Toast.LENGTH_LONG).show();
		            	   return;
		               }  
		               // The request runs off the main thread. Errors are only printed, and the
		               // input dialog has already closed, so a failure gives the user no feedback.
		               new Thread(){

		   				@Override
		   				public void run() {
		   					try {
		   						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		   						nvps.add(new BasicNameValuePair("id", id));
		   						nvps.add(new BasicNameValuePair("titleName",titleName));
		   						String result = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL, "renameAnswer", nvps);
		   						// Any non-null reply counts as success; its content is not
		   						// inspected. The list is then refetched from page 1, called from
		   						// this background thread.
		   						if(result!=null)
		   						{
		   							refreshAnswerList(0);
		   						}
		   				
		   					} catch (Exception e) {
		   						e.printStackTrace();
		   					}
		   				}
		   			}.start();
				
		            }
		        }).setNegativeButton("取消", null).create();  
		    dialog.show(); 

	}
	//删除已云端获取的题目
	public void delete(final String id){
		// Confirms the delete before contacting the server; cancelling changes nothing.
		c = new CustomAlertDialog(AnswerListActivity2.this);
		c.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		c.setMessage("确定删除该题目吗？");
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.dismiss();
				 // Same pattern as rename: a background request, then a page-1 refetch on any
				 // non-null reply.
				 new Thread(){

		   				@Override
		   				public void run() {
		   					try {
		   						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		   						nvps.add(new BasicNameValuePair("id", id));
		   						String result = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL, "deleteAnswer", nvps);
		   						if(result!=null)
		   						{
		   							
		   							refreshAnswerList(0);
		   						}
		   				
		   					} catch (Exception e) {
		   						e.printStackTrace();
		   					}
		   				}
				 }.start();
			}
		});
		c.setOnNeutralButton("取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}
	/**
	 * 刷新该用户题库
	 * @param type:0表示刷新；，1表示加载更多
	 */
	public void refreshAnswerList(int type){
		//从当前用户配置中获取用户的userName 并调用异步方法从网站得到相关信息
		 User userTemp =   new UserConfig(AnswerListActivity2.this).getCurrentUser();
		 // Type 0 resets pageIndex to 1 before the request. Any other value sends pageIndex
		 // unchanged, so the caller must already have advanced it, as onLoadMore does. The user is
		 // reread from UserConfig on each call.
		 if(type==0){
			 loadAnswerListFromCloud task = new loadAnswerListFromCloud();
			 pageIndex = 1; 
			 // The page number is passed as a String because both tasks take String parameters.
			 task.execute(userTemp.getUserName(),""+pageIndex);
		 }else{
			 loadAnswerListFromCloudMore task = new loadAnswerListFromCloudMore();
			 String pageIndexStr = ""+pageIndex ;
			 task.execute(userTemp.getUserName(),pageIndexStr);
		 }
		 
	
	}
   
	// 声明一个监听器实例，用于处理信息变化广播的Receiver
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        //在下面的onReceive方法中接收广播信息，对UI进行操作
        @Override
        public void onReceive(Context context, Intent intent) {
            // "answerListRrefresh" only redraws the rows already in listItems without fetching
            // anything; BROADCAST_HANS refetches page 1 from the server.
            String action = intent.getAction();
            if(action.equals("answerListRrefresh")){
                //如果是信息变化消息，则刷新列表显示
            	listViewAdapter.notifyDataSetChanged();
            }else if(action.equals(BROADCAST_HANS)){
            	refreshAnswerList(0);
            }
        }
    };
    
	 //注册信息变化受到消息时，更新自己的广播信息
    public void registerBroadcastReceiver() {
        // IntentFilter matches exact action strings; the receiver stays registered until
        // onDestroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("answerListRrefresh");
        myIntentFilter.addAction(BROADCAST_HANS);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * The action is the exact string "has". This activity itself sends "hasanswer", which this
     * filter does not match, so its own broadcast never triggers a refetch.
     */
    public static final String BROADCAST_HANS = "has";
    //自定义ListAdapter类
	  class ListViewAdapter extends BaseAdapter{	
			
		   	Context context;
		  private LayoutInflater listContainer;   
		 	/**
		 	 * root is not stored; only the context and an inflater made from it are kept.
		 	 */
		 	public ListViewAdapter(Context context,File root){
		 		this.context = context;
				listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
			}
			
			public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
				};
			
			@Override
			public int getCount() {
				// The count is read live from listItems, so every change to that list must be
				// followed by notifyDataSetChanged.
				return listItems.size();
			}

			@Override
			public Object getItem(int position) {
				return listItems.get(position);
			}

			@Override
			public long getItemId(int arg0) {
				// Every row reports id 0, so the item-click handler reads the row through
				// getItemAtPosition instead of the id.
				return 0;
			}
			
            /**
             * Holder for one row's child views, kept as the row view's tag so lookups happen only
             * when a row is inflated.
             */
            public final class ListItemView{   
            	public LinearLayout linout;
        		public TextView text_date;
            	public TextView text_questtype;
            	public TextView text_state;
            	public TextView text_browsecount;
            	public TextView text_context;
            	public ImageButton edit_btn;
            	public TextView text_titleName;
            }
            
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Log.e("method", "getView");
				ListItemView listItemView = null;
				// A row is inflated only when no recycled view is given; recycled rows get their
				// holder back from the tag.
				if (convertView == null) {				
					listItemView = new ListItemView();  							
					convertView = listContainer.inflate(R.layout.listitems, null);
					listItemView.text_context = (TextView)convertView.findViewById(R.id.text_context);
					listItemView.text_questtype = (TextView)convertView.findViewById(R.id.text_questtype);
					listItemView.text_date = (TextView)convertView.findViewById(R.id.text_date);
					listItemView.text_state = (TextView)convertView.findViewById(R.id.text_state);
					listItemView.text_browsecount = (TextView)convertView.findViewById(R.id.text_browsecount);
					listItemView.text_titleName = (TextView)convertView.findViewById(R.id.text_titleName);
					listItemView.edit_btn = (ImageButton)convertView.findViewById(R.id.btn_edit);
					listItemView.linout = (LinearLayout)convertView.findViewById(R.id.jcb_bgimage);
					convertView.setTag(listItemView);	
				}else{
					listItemView = (ListItemView)convertView.getTag();
				}	
				
				//重新设置所有的textview的color
				listItemView.text_date.setTextColor(Color.parseColor("#9393FF"));
				listItemView.text_questtype.setTextColor(Color.parseColor("#9393FF"));
				listItemView.text_titleName.setTextColor(Color.parseColor("#9393FF"));
				listItemView.text_state.setTextColor(Color.parseColor("#9393FF"));
				final ItemsModel temp = listItems.get(position);
				final String id= temp.getId();
				String questType = "";
				// Answered rows show a failed label for source "1" and an answered label
				// otherwise, with the date highlighted only when browsecount is "0" and the hudong
				// line hidden. Unanswered rows always highlight the date.
				if(temp.getAnswered().equals("1")){
					//如果已经解答过
					if(temp.getSource().equals("1")){
						//翻译失败
						if(temp.getBrowsecount().equals("0"))listItemView.text_date.setTextColor(Color.parseColor("#ff7575"));
						listItemView.linout.setBackgroundDrawable(getResources().getDrawable(R.color.dan_white));
						listItemView.text_state.setText("[无法识别]");
						listItemView.text_state.setTextColor(Color.parseColor("#ff7575"));
					}else{
						if(temp.getBrowsecount().equals("0"))listItemView.text_date.setTextColor(Color.parseColor("#FF9797"));
						listItemView.linout.setBackgroundDrawable(getResources().getDrawable(R.color.dan_white));
						listItemView.text_state.setText("[已解答]");
						listItemView.text_state.setTextColor(Color.parseColor("#ff9f00"));
					}
					
					
					listItemView.text_context.setVisibility(View.INVISIBLE);
				}else{
					//如果还未解答，设置未解答的背景颜色
					listItemView.linout.setBackgroundDrawable(getResources().getDrawable(R.color.dan_white));
					listItemView.text_state.setText("[未解答]");
					listItemView.text_state.setTextColor(Color.parseColor("#00BFFF"));
					listItemView.text_date.setTextColor(Color.parseColor("#FF9797"));
					//有互动信息时才显示
					if(temp.getHudong().equals("null")|| temp.getHudong().equals("")){
						
						listItemView.text_context.setVisibility(View.INVISIBLE);
						
					}else{
						listItemView.text_context.setVisibility(View.VISIBLE);
						listItemView.text_context.setText(temp.getHudong());	
						listItemView.text_context.setTextColor(Color.parseColor("#9393FF"));
					}
				}
				listItemView.text_date.setText(temp.getReceiveDate());
				
				// Codes 200, 201, 202 and 100 each map to a subject label. The checks are
				// independent and at most one can match; any other code leaves the label empty.
				if(temp.getQuestionStyle().equals("200")){
					questType= "初中数学";
				}
				if(temp.getQuestionStyle().equals("201")){
					questType= "初中物理";
				}
				if(temp.getQuestionStyle().equals("202")){
					questType= "初中化学";
				}
				if(temp.getQuestionStyle().equals("100")){
					questType= "小学数学";
				}
				listItemView.text_questtype.setText(questType);

				listItemView.text_browsecount.setText("浏览次数:"+temp.getBrowsecount());
				listItemView.text_titleName.setText(temp.getTitleName());
				// The listener is reattached on every bind with this row's id, so a recycled view
				// never acts on the entry it showed before.
				listItemView.edit_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//下拉列表选择
						editItem(id);
					}
				});
				return convertView;
			}
		}
	  //下拉框选择
	public void editItem(final String id){
		jd = new JcbAlertDialog(this);
		jd.setCancelable(true);
		jd.setOnLeftPositiveButton(new OnClickListener(){
			@Override
			public void onClick(View v) {
				delete(id);
				jd.dismiss();	
			}
		});
		jd.setOnMidNeutralButton(new OnClickListener(){
			@Override
			public void onClick(View v) {
				rename(id);
				jd.dismiss();	
			}
		});
		jd.setOnRightNegativeButton(new OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 jd.dismiss();
			 }

		});
		jd.show();
	}
	
	//从云端加载题目列表
	  class loadAnswerListFromCloud extends AsyncTask<String,Integer ,String>{
			
		  @Override  
	        protected void onPreExecute() {  
	            //还未开始  
	        	super.onPreExecute();
	        }  
		  
		  @Override  
		    protected String doInBackground(String... params) {
			 //从参数中取出用户名与页码
			  String userName = params[0];
			  String pageIndex= params[1];
			  String jsonStr = null;
			  try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("userName", userName));
					nvps.add(new BasicNameValuePair("pageIndex", pageIndex));
					nvps.add(new BasicNameValuePair("productType", "1"));
					jsonStr = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL, "getUserQuestionList", nvps);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			  return jsonStr;
		 }
		  
		  @Override  
		  protected void onPostExecute(String result) {  
			  super.onPostExecute(result);
			  //返回信息不为空
			  JSONArray jsonlist ;
			  // On a null result listItems is left as it was, but the adapter, the pull view and
			  // the "hasanswer" broadcast are still updated with the old count.
			  if(result!=null){
				  try {
					  JSONObject jsonobject = new JSONObject(result);  
					  jsonlist = jsonobject.getJSONArray("questList");
					  // The list and count are cleared before parsing. If a row lacks a key, the
					  // JSONException ends the loop and keeps only the rows parsed so far.
					  listItems.clear();
					  Answer_num = 0;
					  ItemsModel model;
					  for(int i =0;i<jsonlist.length();i++){
						  JSONObject jsonobject2 = jsonlist.getJSONObject(i);
						  model = new  ItemsModel();
						  model.setId(jsonobject2.getString("id"));
						  model.setQuestionStyle(jsonobject2.getString("questionStyle"));
						  model.setAnswered(jsonobject2.getString("answered"));
						  // Answered rows keep hudong as sent. Unanswered rows with an empty
						  // hudong get the R.string.hudong text instead, so they still show a line
						  // in getView.
						  if(jsonobject2.getString("answered").equals("1")){
							  model.setHudong(jsonobject2.getString("hudong"));
						  }else if(jsonobject2.getString("hudong")==null||jsonobject2.getString("hudong").equals("")){
							  model.setHudong(getString(R.string.hudong));
						  }else{
							  model.setHudong(jsonobject2.getString("hudong"));
						  }
						  model.setReceiveDate(jsonobject2.getString("receiveDate"));
						  model.setBrowsecount(jsonobject2.getString("browsecount"));
						  model.setSummary(jsonobject2.getString("summary"));
						  model.setFileName(jsonobject2.getString("fileName"));
						  // For example, browse counts "0", "2" and "0" leave Answer_num at 2. A
						  // non-numeric count is not caught by the JSONException handler.
						  if(Integer.parseInt(jsonobject2.getString("browsecount")) == 0){
							  Answer_num++;
						  }
						  model.setReverted(jsonobject2.getString("reverted"));
						  model.setSource(jsonobject2.getString("source"));
						  model.setTitleName(jsonobject2.getString("titleName"));
						  model.setCheckJhmm(jsonobject2.getBoolean("checkJhmm"));
						  listItems.add(model);
					  }
					  
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }
			  listViewAdapter.notifyDataSetChanged();
			  pullDownView.notifyDidRefresh(false);
			
				//发送未浏览题目数量的广播
				Intent mIn = new Intent("hasanswer");
				mIn.putExtra("answernum", Answer_num);
				sendBroadcast(mIn);
			
		  }
		 
		  //onCanael()方法将在onPostExecute方法执行的时候将不执行  
		  @Override  
		    protected void onCancelled() {  
		        super.onCancelled();  
		    }  

		  @Override  
		    protected void onProgressUpdate(Integer... values) {  
		        super.onProgressUpdate(values);  
		}
		   
	  }
	  /**
	   * Sends the same request as the refresh task, but appends the rows to listItems instead of
	   * replacing them.
	   */
	  class loadAnswerListFromCloudMore extends AsyncTask<String,Integer ,String>{
			
		  @Override  
	        protected void onPreExecute() {  
	            //还未开始  
	        	super.onPreExecute();
	        }  
		  
		  @Override  
		    protected String doInBackground(String... params) {
			 //从参数中取出用户名与页码
			  String userName = params[0];
			  String pageIndex= params[1];
			  String jsonStr = null;
			  try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("userName", userName));
					nvps.add(new BasicNameValuePair("pageIndex", pageIndex));
					nvps.add(new BasicNameValuePair("productType", "1"));
					jsonStr = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL, "getUserQuestionList", nvps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			  return jsonStr;
		 }
		  
		  @Override  
		  protected void onPostExecute(String result) {  
			  super.onPostExecute(result);
			  //返回信息不为空
			  JSONArray jsonlist ;
			  if(result!=null){
				  try {
					  JSONObject jsonobject = new JSONObject(result);  
					  jsonlist = jsonobject.getJSONArray("questList");
					  ItemsModel model;
					  for(int i =0;i<jsonlist.length();i++){
						  JSONObject jsonobject2 = jsonlist.getJSONObject(i);
						  model = new  ItemsModel();
						  model.setId(jsonobject2.getString("id"));
						  model.setQuestionStyle(jsonobject2.getString("questionStyle"));
						  model.setAnswered(jsonobject2.getString("answered"));
						  model.setReceiveDate(jsonobject2.getString("receiveDate"));
						  // hudong is stored raw here, without the R.string.hudong substitution
						  // the refresh task applies, and unviewed rows are not added to
						  // Answer_num.
						  model.setHudong(jsonobject2.getString("hudong"));
						  model.setBrowsecount(jsonobject2.getString("browsecount"));
						  model.setSummary(jsonobject2.getString("summary"));
						  model.setFileName(jsonobject2.getString("fileName"));
						  model.setReverted(jsonobject2.getString("reverted"));
						  model.setSource(jsonobject2.getString("source"));
						  model.setTitleName(jsonobject2.getString("titleName"));
						  model.setCheckJhmm(jsonobject2.getBoolean("checkJhmm"));
						  listItems.add(model);
					  }
					  // A page with fewer than 10 rows passes true, the same flag used on failure;
					  // 10 or more passes false. For example, a page of 7 rows passes true.
					  if(jsonlist.length()<10){
						  listViewAdapter.notifyDataSetChanged();
						  pullDownView.notifyDidLoadMore(true);
					  }else{
						  listViewAdapter.notifyDataSetChanged();
						  pullDownView.notifyDidLoadMore(false);
					  }
					  // Returning here skips the failure steps below, so pageIndex keeps its
					  // advanced value only when the page parsed.
					  return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }
			  // A failed page is asked for again after a refresh; the footer hides until then.
			  pageIndex--;
			  listViewAdapter.notifyDataSetChanged();
			  pullDownView.notifyDidLoadMore(true);
		  }
		 
		  //onCanael()方法将在onPostExecute方法执行的时候将不执行  
		  @Override  
		  protected void onCancelled() {  
		       super.onCancelled();  
		    }  
		  @Override  
		  protected void onProgressUpdate(Integer... values) {  
		        super.onProgressUpdate(values);  
		  }
	  }
	  /**
	   * Every time the activity returns to the foreground it refetches page 1 and rechecks expiry
	   * with a freshly loaded user; this local user hides the field of the same name.
	   */
	  @Override
	  protected void onResume(){
		  super.onResume();
		  //下载题目。
		  refreshAnswerList(0);
		  //检测用户是否过期
		  User user = new UserConfig(AnswerListActivity2.this).getCurrentUser();
		  if(user.isOverdue()){
			  UIUtil.showMsgDialog(AnswerListActivity2.this, "您的账号已经过期，请到用户中心充值");
		  }

	  }
	  @Override
	  protected void onDestroy(){
		  // The receiver registered in onCreate is removed here, before the superclass teardown.
		  unregisterReceiver(mBroadcastReceiver);
		  super.onDestroy();
	  }
	  /**
	   * Single-button notice that reuses the shared c reference.
	   */
	  public void showMessageDialog(String message){
		  c = new CustomAlertDialog(AnswerListActivity2.this);
		  c.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		  c.setMessage(message);
		  c.setCancelable(true);
		  c.setOnPositiveButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.dismiss();
				
			}
		});
		  c.show();
	  }
	  
	  
	//本地重命名
		public void rename(final File file)
		{
		    final View dialogview = LayoutInflater.from(AnswerListActivity2.this).inflate(R.layout.rename, null);
		    ((TextView)dialogview.findViewById(R.id.TextView01)).setText("重命名");
		    // For a file, the edit box gets the name with ".mjw" and each of the three tag strings
		    // removed wherever they appear; a directory shows its full name.
		    if(file.isFile())
		    	((EditText)dialogview.findViewById(R.id.EditText01)).setText(file.getName().replace(".mjw","").replace("(代数)","").replace("(几何)","").replace("(无法识别)",""));
		    else
		    	((EditText)dialogview.findViewById(R.id.EditText01)).setText(file.getName());
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(AnswerListActivity2.this);
		    builder.setTitle("重命名");
		    builder.setView(dialogview); 
		    builder
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				
						String newName="";
				
					// For a file, ".mjw" is added back, and the tag the old name started with is
					// put in front. For example, "(代数)abc.mjw" edited to "xyz" becomes
					// "(代数)xyz.mjw".
					if(file.isFile())
						newName = ((EditText)dialogview.findViewById(R.id.EditText01)).getText().toString()+".mjw";
					else
						newName = ((EditText)dialogview.findViewById(R.id.EditText01)).getText().toString();
					if(file.isFile())
					{
						if(file.getName().startsWith("(代数)"))newName = "(代数)"+newName;
						else if(file.getName().startsWith("(几何)"))newName = "(几何)"+newName;
						else if(file.getName().startsWith("(无法识别)"))newName = "(无法识别)"+newName;
					}
					String path = file.getParentFile().getAbsolutePath()+"/"+newName;
					// When IOUtil.isValidFileName rejects the new name, a notice is shown and
					// nothing is renamed.
					boolean special = IOUtil.isValidFileName(newName);
					if(!special)
					{
						showMessageDialog("文件名中含有\\/:*<>等字符！");
					}
					else
					{
						final File overfile = new File(path);
						// If the target already exists, the user must confirm. The confirmed path
						// is rebuilt from the edit box, with ".mjw" added for a file but no tag in
						// front.
						if(overfile.exists())
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(AnswerListActivity2.this);
						    builder.setTitle("重命名");
						    builder.setMessage("文件名重复，是否需要覆盖？"); 
						    builder
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
									String newfilePath;
								if(file.isFile())
								{
									newfilePath = file.getParentFile().getAbsolutePath()+"/"+((EditText)dialogview.findViewById(R.id.EditText01)).getText().toString()+".mjw";
								}
								else
								{
									newfilePath = file.getParentFile().getAbsolutePath()+"/"+((EditText)dialogview.findViewById(R.id.EditText01)).getText().toString();
								}
									file.renameTo(new File(newfilePath));
									//刷新列表
									listViewAdapter.notifyDataSetChanged();
							    }
							});
						    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
							    }
							});
						    AlertDialog dialog2 = builder.create();
						    dialog2.show();
						}
						else
						{
							// No name clash: renames straight to the path that includes the tag,
							// then redraws the list.
							file.renameTo(new File(path));
							//刷新列表
							listViewAdapter.notifyDataSetChanged();
						}
						
					}
					
			    }
			});
		    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
			    }
			});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		});
		    builder.show(); 
		    
		}
		/**
		 * Reads one string setting through a new UserConfig each call; onCreate uses it for the
		 * answer directory.
		 */
		public String getProperties(String key){
			UserConfig userConfig = new UserConfig(AnswerListActivity2.this);
			return userConfig.getString(key);
		}

	  
}
