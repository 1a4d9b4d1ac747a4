/*
 * Downloads a book's table of contents over HTTP, using the "title" extra as the last segment of
 * the request URL, and parses it into a Node tree that the user browses one level at a time in a
 * ListView. The downFile task sends messages to handler: one to show a spinner before the
 * download, one to dismiss it once the adapter is bound, and one to show a toast when the request
 * throws. ListViewAdapter holds the node currently shown and lists its children. Tapping a branch
 * descends into it, and tapping a leaf opens its link in another activity. The header back button
 * and the back key both climb to the parent node, or finish at the top. listViewAdapter and root
 * are assigned only in onPostExecute.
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
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.prinotix.jcztc.model.Node;
import com.prinotix.jcztc.tree.IniSourceFile;
import com.prinotix.sjzx.BasicActivity;
import com.dravoRix.R;

@SuppressLint("ShowToast")
public class New_BookTreeActivity extends BasicActivity {
	// 创建一个Handler
	Handler handler;
	TextView top_title;
	// listView效果的布局
	ListView newlist;
	ListViewAdapter listViewAdapter;
	ProgressDialog progressDialog;
	String title =null;
	/**
	 * Top of the parsed tree, set once in onPostExecute; the adapter's own root tracks the level
	 * on screen.
	 */
	Node root = null;
	String rootTitle;
	/**
	 * Message codes for handler: MSG_SHOW_PROGRESS shows the spinner, MSG_LIST_LOADED dismisses it
	 * and refreshes the list, MSG_LOAD_FAILED reports a failed load.
	 */
	private final int MSG_SHOW_PROGRESS = 0;
	private final int MSG_LIST_LOADED = 1;
	private final int MSG_LOAD_FAILED = 2;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_new_book_tree_activity);
		ExitApplication.getInstance().addActivity(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		title = getIntent().getStringExtra("title");
		top_title = (TextView) findViewById(R.id.new_top_title);
		newlist = (ListView) findViewById(R.id.new_listView);		
		newlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are the Node children of the adapter's current root, returned through
				// getItem.
				Node item = (Node) parent.getItemAtPosition(position);
				// A branch becomes the new current level; setRoot also writes the node's path into
				// the header.
				if (!item.isLeaf()) {
					listViewAdapter.setRoot(item);
					listViewAdapter.notifyDataSetChanged();
				} else {
					if (item.getLink() != null) {
						// The link's suffix picks the viewer: "x/a.html" goes to ArticeActivity,
						// while "x/a.pdf" or anything else goes to New_WebviewActivity; both get
						// the link as the "path" extra.
						if (item.getLink().endsWith(".htm")
								|| item.getLink().endsWith(".html")) {
							//跳到js模板显示
							Intent intent = new Intent(New_BookTreeActivity.this,
									ArticeActivity.class);
							intent.putExtra("path", item.getLink());
							startActivity(intent);
						} else {
							Intent intent = new Intent(New_BookTreeActivity.this,
									New_WebviewActivity.class);
							intent.putExtra("path", item.getLink());
							startActivity(intent);
						}
					} else {
						// A leaf with a null link shows a short toast and stays on this screen.
						Toast.makeText(New_BookTreeActivity.this, "链接不存在", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Created on the UI thread, so MSG_LOAD_FAILED sent from the download thread is still handled
		// on the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(New_BookTreeActivity.this);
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
					Toast.makeText(New_BookTreeActivity.this, "列表加载失败，请稍后再试", 2000).show();
					break;
				default:
					break;
				}
			}
		};
		// Started only after handler exists, because onPreExecute sends MSG_SHOW_PROGRESS straight away.
		new downFile().execute(title);
		
	}

	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.new_btn_back:
			// At the top level (no parent node) this finishes the activity; otherwise it climbs
			// one level, the same as onKeyDown.
			if(listViewAdapter.getRoot().getParentNode()==null){
				finish();
			}else{
				listViewAdapter.setRoot(listViewAdapter.getRoot().getParentNode());
				listViewAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	// 目录的listview适配器
	class ListViewAdapter extends BaseAdapter {
		Context context;
		/**
		 * The node whose children are listed; it changes only through setRoot.
		 */
		private Node root;

		public ListViewAdapter(Context context, Node root) {
			super();
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.root = root;
			iniItems();
		}

		public Node getRoot() {
			return root;
		}

		public void setRoot(Node root) {
			this.root = root;
			top_title.setText(root.getNodePath());
		}

		/**
		 * Runs iniItems before BaseAdapter tells the ListView to call getCount and getView again,
		 * which read root's children directly.
		 */
		public void notifyDataSetChanged() {
			iniItems();
			super.notifyDataSetChanged();
		}

		public void iniItems() {

		}

		private LayoutInflater listContainer; // 视图容器

		@Override
		public int getCount() {
			// No list is cached, so setRoot followed by notifyDataSetChanged is enough to switch
			// levels.
			return root.getChildCount();
		}

		@Override
		public Object getItem(int position) {
			return root.getChildByIndex(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the click listener works by position through getItemAtPosition.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			ListItemView listItemView = null;
			// A row is inflated once and its views are stored in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				listItemView = new ListItemView(); // 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.jcztc_booktree_listitems,
						null);
				// 获取控件对象
				listItemView.textView = (TextView) convertView
						.findViewById(R.id.textView);
				listItemView.img_ico = (ImageView) convertView
						.findViewById(R.id.img_ico);
				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			Node node = root.getChildByIndex(position);
			String name = node.getTitle();
			// The icon tells leaves apart from directories.
			if (node.isLeaf()) {
				listItemView.img_ico.setImageResource(R.drawable.quest);
			} else {
				listItemView.img_ico.setImageResource(R.drawable.dir);
			}
			// 设置文字和图片
			listItemView.textView.setText(name);
			return convertView;
		}

		public final class ListItemView { // 自定义控件集合
			public ImageView img_ico;
			public TextView textView;
		}

	}

	/*
	 * 下载服务器上的目录数据，并通知主线程刷新列表
	 */

	class downFile extends AsyncTask<String, Integer, String> {
		/**
		 * Taken when the task object is built in onCreate, and logged in whole seconds by integer
		 * division, so 2500 ms logs 2.
		 */
		long startTime = System.currentTimeMillis();

		@Override
		protected String doInBackground(String... title) {
			String contents = null;
			try {
				// Request URL is books_url + "jcztc/bookExperss/" + title.
				contents = NetServices.executeHttpGet(SystemConfig.books_url + "jcztc/bookExperss/"
						+ title[0]);
				long endTime = System.currentTimeMillis();
				Log.d("url", "--返回结果耗时:----" + (endTime - startTime) / 1000);
			} catch (Exception e) {
				// On failure MSG_LOAD_FAILED is posted from the worker thread, and contents, still null,
				// is returned to onPostExecute.
				Message msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			return contents;
		}

		// 当Task被取消，ui线程中：调用cancel()使用此方法替代onPostExecute()
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// 当后台操作结束时，此方法将会被调用
		// paraeter: 为该方法传入后台异步任务返回到结果
		@Override
		protected void onPostExecute(String result) {
			// Parses the downloaded text with the "agent.add" argument; the tree's root becomes
			// the first level, and its title goes into the header.
			IniSourceFile ini = new IniSourceFile(result, "agent.add");
			root = ini.getRoot();
			rootTitle = root.getTitle();
			top_title.setText(rootTitle);
			listViewAdapter = new ListViewAdapter(New_BookTreeActivity.this, root);
			newlist.setAdapter(listViewAdapter); // 为ListView绑定适配器
			// 防止拖动时出现黑色背影，把cacheColorHint。
			// 或者把它的颜色修改成你的背景色，但背景必须为纯色
			newlist.setCacheColorHint(0);
			// 通过设置VerticalScrollBarEnabled属性来去掉滚动条
			newlist.setVerticalScrollBarEnabled(false);
			// 解决拖动时出现上黑边，或去掉边框
			newlist.setFadingEdgeLength(0);
			// 去掉item间空隙,也可以用android:divider="#FF0000"
			newlist.setDividerHeight(0);
			// Sent after the adapter is bound, so MSG_LIST_LOADED's notifyDataSetChanged finds
			// listViewAdapter set.
			Message msg = new Message();
			msg.what = MSG_LIST_LOADED;
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}

		// 运行在UI线程中，在调用doInBackground()之前被调用
		@Override
		protected void onPreExecute() {
			Message msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			super.onPreExecute();
		}

		// 该方法运行在UI线程中,当主线程调用publishProgress()时触发执行
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Empty body, so calls to setTitle change nothing; the header text is written through
	 * top_title.
	 */
	@Override
	public void setTitle(String title) {
	}

	/**
	 * 设置一个按钮的监听，当用户点击"返回"按钮的时候，返回到上个界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		// The back key is always consumed here; other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(listViewAdapter.getRoot().getParentNode()==null){
				finish();
			}else{
				listViewAdapter.setRoot(listViewAdapter.getRoot().getParentNode());
				listViewAdapter.notifyDataSetChanged();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}
