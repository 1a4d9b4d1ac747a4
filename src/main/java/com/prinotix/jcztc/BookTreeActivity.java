/*
 * Shows a navigable bookmark tree for one book, downloaded from the server. onCreate takes
 * "downpath" and "Headtitle" from the intent. downFile fetches SystemConfig.webSiteUrl plus
 * downpath as UTF-8 text, and onPostExecute turns it into a Node tree with IniSourceFile and binds
 * that tree to ListViewAdapter. The adapter lists only the children of its current root. Tapping
 * an inner node descends into it, while the back button or back key climbs to the parent, or
 * closes the screen at the top. Leaf taps open BookBusWebActivity for doc and html links and
 * AnswerActivity for anything else. A Handler takes codes 0, 1 and 2 to show the spinner, to hide
 * it and refresh, or to toast a load failure.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.MD5forZhiShiDian;
import com.lorvaro.config.SystemConfig;
import com.prinotix.jcztc.model.Node;
import com.prinotix.jcztc.tree.IniSourceFile;
import com.prinotix.sjzx.AnswerActivity;
import com.prinotix.sjzx.BasicActivity;
import com.dravoRix.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

@SuppressLint("ShowToast")
public class BookTreeActivity extends BasicActivity {
	ListView listView;
	ListViewAdapter listViewAdapter;
	Handler handler;
	Node root = null;
	ProgressDialog progressDialog;
	String rootTitle;
	TextView top_title;
	String headtitle = null;
	private final int MSG_SHOW_PROGRESS = 0;
	private final int MSG_LIST_LOADED = 1;
	private final int MSG_LOAD_FAILED = 2;
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_book_tree_activity);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		listView = (ListView)findViewById(R.id.listView);
		top_title= (TextView)findViewById(R.id.top_title);
		String bookPath = this.getIntent().getStringExtra("downpath");
		headtitle = this.getIntent().getStringExtra("Headtitle");
		// 书签树
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// getItemAtPosition goes through the adapter's getItem, so this is the tapped
				// child of the current root.
				Node node = (Node) parent.getItemAtPosition(position);
				if (!node.isLeaf()) {
					listViewAdapter.setRoot(node);
					listViewAdapter.notifyDataSetChanged();
				} else {
					// For a link such as "a b/c/x.doc", bookDir is "a b/c" and bookName is "x".
					// URLEncoder turns the directory into "a+b%2Fc", and "+" is then replaced by
					// "%20", since URLEncoder writes spaces as "+". The url becomes
					// "/52eftdochtml/bookmark/bookmark/a%20b%2Fc/" followed by the MD5 of "x" and
					// ".htm".
					if(node.getLink().endsWith(".doc")){
						String path = node.getLink() ;
						Intent intent = new Intent(BookTreeActivity.this,BookBusWebActivity.class);
						 intent.putExtra("docPath", "/bookmark/bookmark/"+path);
						 String bookDir = path.substring(0,path.lastIndexOf("/"));
						 String bookName = path.substring(path.lastIndexOf("/")+1).replace(".doc","");
						 String bookHtmUrl = URLEncoder.encode(bookDir)+"/"+MD5forZhiShiDian.md5(bookName)+".htm";
						 String url = ("/52eftdochtml/bookmark/bookmark/"+bookHtmUrl).replace("+", "%20");
						 intent.putExtra("url", url);
						 intent.putExtra("title", node.getTitle());
						 startActivity(intent);
					} else if(node.getLink().endsWith(".html")||node.getLink().endsWith(".htm")){
						Intent intent = new Intent(BookTreeActivity.this,BookBusWebActivity.class);
						intent.putExtra("url", "/bookmark/bookmark/"+node.getLink());
						intent.putExtra("title", node.getTitle());
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.putExtra("url", node.getLink());
						intent.putExtra("title", node.getTitle());
						intent.setClass(BookTreeActivity.this, AnswerActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		// Created on the main thread, so messages sent from doInBackground are handled on the main
		// thread. It must exist before downFile is executed, because onPreExecute already sends code 0.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(BookTreeActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命的加载中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				case MSG_LIST_LOADED:
					progressDialog.dismiss();
					listViewAdapter.notifyDataSetChanged();
					break;
				case MSG_LOAD_FAILED:
					Toast.makeText(BookTreeActivity.this, "列表加载失败，请稍候再试", 2000).show();
					break;
				}
			}
		};
		
		new downFile().execute(bookPath);
	}
	
	/**
	 * Reads the whole response into memory in 1024-byte chunks. It publishes progress after each
	 * chunk, and the reported total may be -1 when the server gives no content length.
	 * onProgressUpdate only calls the parent.
	 */
	class downFile extends AsyncTask<String, Integer, String> {
		ProgressDialog  pd; 
		@Override
		protected String doInBackground(String... params) {	
			String jspath = params[0];
			try {
				URL myURL = new URL(SystemConfig.webSiteUrl+ jspath);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int downLoadFileSize = 0;
				publishProgress(fileSize, downLoadFileSize);
				while (true) {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					bos.write(buf, 0, numread);
					downLoadFileSize += numread;
					publishProgress(fileSize, downLoadFileSize);
				}
				try {
					is.close();
				} catch (Exception ex) {
					Message msg = new Message();
					msg.what = MSG_LOAD_FAILED;
					handler.sendMessage(msg);
					ex.printStackTrace();
				}
				// Decoding waits until all bytes have arrived, so a multi-byte UTF-8 character
				// split across two reads still decodes correctly.
				String s = bos.toString("utf-8");
				publishProgress(fileSize, downLoadFileSize);
				return s;
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// IniSourceFile builds the tree from the downloaded text and the intent's head title.
			IniSourceFile ini = new IniSourceFile(result,headtitle);
			root = ini.getRoot();
			// The header shows the root's title at first. Later, setRoot replaces it with the node
			// path of the node being shown.
			rootTitle = root.getTitle();
			top_title.setText(rootTitle);
			// 得到一个ListViewAdapter对象
			listViewAdapter = new ListViewAdapter(BookTreeActivity.this, root);
			// 为ListView添加数据
			listView.setAdapter(listViewAdapter);
			listView.setCacheColorHint(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setFadingEdgeLength(0);
			listView.setDividerHeight(0);
			// Code 1 is sent only after the adapter is set, so the handler's notifyDataSetChanged
			// has an adapter to call.
			Message msg = new Message();
			msg.what = MSG_LIST_LOADED;
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before the download starts. Code 0 shows the
			// spinner that code 1 later dismisses.
			Message msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/*************************************************************************************/
	// 自定义ListViewAdapter类
	class ListViewAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;
		private Node root;
		
		public ListViewAdapter(Context context, Node root) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.root = root;

			iniItems();
		}
		
		public Node getRoot() {
			return root;
		}
		
		/**
		 * Also puts the node's path in the header. Callers follow with notifyDataSetChanged to
		 * redraw the list.
		 */
		public void setRoot(Node root) {
			this.root = root;
			top_title.setText(root.getNodePath());

		}
		
		@Override
		public void notifyDataSetChanged() {
			iniItems();
			super.notifyDataSetChanged();
		}
		
		public void iniItems() {

		}
		
		@Override
		public int getCount() {
			return root.getChildCount();
		}
		
		@Override
		public Object getItem(int position) {
			return root.getChildByIndex(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so only the position identifies an item.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			// 自定义视图
			ListItemView listItemView = null;
			// Inflates a row only when there is no recycled view. The holder is stored as the tag,
			// so a reused row skips the findViewById calls.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.jcztc_booktree_listitems, null);
				// 获取控件对象
				listItemView.textView = (TextView) convertView.findViewById(R.id.textView);
				listItemView.img_ico = (ImageView) convertView.findViewById(R.id.img_ico);
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			Node node = root.getChildByIndex(position);
			String name = node.getTitle();
			// Leaves get an icon by link suffix: doc, html, or quest for anything else. Inner
			// nodes always get the folder icon.
			if (node.isLeaf()) {
				if(node.getLink().endsWith("doc")){
					listItemView.img_ico.setImageResource(R.drawable.doc);
				} else if(node.getLink().endsWith("html")){
					listItemView.img_ico.setImageResource(R.drawable.html);
				}else{
					listItemView.img_ico.setImageResource(R.drawable.quest);
				}
			} else {
				listItemView.img_ico.setImageResource(R.drawable.dir);
			}
			listItemView.textView.setText(name);
			
			return convertView;
		}

		public final class ListItemView { // 自定义控件集合
			public TextView textView;
			public ImageView img_ico;
		}
	}
	
	/**
	 * Same navigation as the back key: climb to the parent, or finish when the current root has no
	 * parent.
	 */
	public void onclick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			if (listViewAdapter.getRoot().getParentNode()==null) {
				finish();
			} else {
				listViewAdapter.setRoot(listViewAdapter.getRoot().getParentNode());
				listViewAdapter.notifyDataSetChanged();
			}		
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// The back key is always consumed here, so the system never handles it. Other keys go to
		// the parent class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listViewAdapter.getRoot().getParentNode() == null) {
				finish();
			} else {
				listViewAdapter.setRoot(listViewAdapter.getRoot().getParentNode());
				listViewAdapter.notifyDataSetChanged();
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	} 
	/**
	 * Empty override, so title changes through setTitle(String) are ignored.
	 */
	@Override
	public void setTitle(String title){
	}
}
