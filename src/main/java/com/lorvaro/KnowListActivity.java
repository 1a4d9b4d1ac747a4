/*
 * Shows a tree of knowledge points for the chosen subject and plays a video for a leaf point when
 * one exists. Picking a subject starts downFile, which fetches the whole tree as JSON into
 * knowList. The list then shows only the children of cknow, held in currentList. Tapping a branch
 * moves down a level and back moves up. Tapping a leaf starts check_load, which sends a HEAD
 * request for the video. Background work reports to the main thread only through handler messages,
 * which show or hide the progress dialog, show toasts or open WeikeActivity.
 */
package com.lorvaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.StringCRCTransform;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.SubjectSpinner;
import com.dravoRix.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class KnowListActivity extends Activity {
	/**
	 * Spinner positions index this array directly, so its order must match the spinner's entries.
	 * Each value is also sent as the subject query parameter and matched when building the video
	 * folder.
	 */
	private static String[] SUBJECTS = { "初中数学", "初中化学", "初中物理", "小学数学" };

	Handler handler;
	ListViewAdapter listViewAdapter;
	ListView newlist;
	ProgressDialog progressDialog;
	String rootTitle;
	TextView top_title;
	String title = null;
	/**
	 * Every node of the current subject, in server order, linked only through key and parentKey.
	 */
	List<Know> knowList = new ArrayList<Know>();
	String currentKey = "";
	/**
	 * The rows currently shown: the children of cknow, always rebuilt with getChildKnowList.
	 */
	List<Know> currentList = new ArrayList<Know>();
	/**
	 * Handler message codes: show progress, loading done, loading failed, video missing, video
	 * found.
	 */
	private final int MSG_SHOW_PROGRESS = 0;
	private final int MSG_LOADED = 1;
	private final int MSG_LOAD_FAILED = 2;
	private final int MSG_VIDEO_MISSING = 11;
	private final int MSG_VIDEO_FOUND = 12;
	/**
	 * The node whose children are listed and whose title is shown at the top. It starts as a
	 * synthetic root with key "" and parentKey "-1".
	 */
	Know cknow = new Know("所有知识点", "", "-1");
	
	private String mSubject = "";
	
	/**
	 * Linear scan returning a new list. It is empty for a leaf, and key "" yields the top-level
	 * nodes.
	 */
	public List<Know> getChildKnowList(String key) {
		List<Know> knows = new ArrayList<Know>();
		for (int i = 0; i < knowList.size(); i++) {
			if (knowList.get(i).getParentKey().equals(key)) {
				knows.add(knowList.get(i));
			}
		}
		return knows;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lftweike_tree_activity);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		title = getIntent().getStringExtra("title");
		top_title = (TextView) findViewById(R.id.new_top_title);
		newlist = (ListView) findViewById(R.id.new_listView);

		// 为ListView设置Adapter
		listViewAdapter = new ListViewAdapter(KnowListActivity.this); // 创建适配器
		newlist.setAdapter(listViewAdapter); // 为ListView添加适配器

		/** 学科选择 */
		SubjectSpinner ss = (SubjectSpinner) findViewById(R.id.spn_grade_subject);
		ss.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mSubject = SUBJECTS[position];
				cknow = new Know("所有知识点", "", "-1");
				// Both lists are cleared before the new download, so a second subject's nodes
				// never mix with the first.
				knowList.clear();
				currentList.clear();
				downFile downF = new downFile();
				downF.execute(mSubject);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		newlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Know know = (Know) parent.getItemAtPosition(position);
				final List<Know> list = getChildKnowList(know.getKey());
				// A node with children is a branch, so clicking it only moves the view down one
				// level. A node without children is treated as a video.
				if (list.size() != 0) {
					cknow = know;
					currentList = list;
					listViewAdapter.notifyDataSetChanged();
				} else {
					final String subject_item = know.getTitle();

					String weikeUrl = SystemConfig.weikeUrl;

					try {
						// The folder accepts a subject's name or its numeric or upper-case code.
						// If nothing matches, the file name is appended with no folder.
						if (mSubject.equals("初中数学") || mSubject.equals("200") || 
								mSubject.equals("CZSHUXUE")) {
							
							weikeUrl += "MATH/";
							
						} else if (mSubject.equals("初中化学") || mSubject.equals("202") || 
								mSubject.equals("CZHUAXUE")) {
							
							weikeUrl += "CHEMISTRY/";
							
						} else if (mSubject.equals("初中物理") || mSubject.equals("201") || 
								mSubject.equals("CZWULI")) {
							
							weikeUrl += "PHYSICS/";
							
						} else if (mSubject.equals("小学数学") || mSubject.equals("100") || 
								mSubject.equals("XXSHUXUE")) {
							
							weikeUrl += "math-prim/";
							
						} else if (mSubject.equals("小学奥数") || mSubject.equals("110")) {
							weikeUrl += "math-olym/";
						}
						// The file name comes from the clicked title through getCRCfilename plus
						// ".mp4", giving weikeUrl + folder + name + ".mp4".
						weikeUrl += StringCRCTransform
								.getCRCfilename(subject_item) + ".mp4";

						Log.d("lftWeikeActivity", weikeUrl);
						// The HEAD request runs on its own thread, and the result comes back
						// through MSG_VIDEO_MISSING or MSG_VIDEO_FOUND.
						check_load check = new check_load(weikeUrl);
						check.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// 接受消息
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(KnowListActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命的加载中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				case MSG_LOADED:
					// Relies on MSG_SHOW_PROGRESS having created progressDialog first. onPreExecute always
					// sends MSG_SHOW_PROGRESS before the task can send MSG_LOADED.
					progressDialog.dismiss();
					listViewAdapter.notifyDataSetChanged();
					break;
				case MSG_LOAD_FAILED:
					Toast.makeText(KnowListActivity.this, "列表加载失败，请稍后再试", 2000)
							.show();
					break;
				case MSG_VIDEO_MISSING: {
					Toast.makeText(KnowListActivity.this, "微课正在制作中", Toast.LENGTH_LONG)
							.show();
				}
					break;
				case MSG_VIDEO_FOUND: {
					Intent intent = new Intent(KnowListActivity.this,
							WeikeActivity.class);
					// check_load puts the checked video URL in msg.obj.
					intent.putExtra("url", msg.obj.toString());
					startActivity(intent);
				}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Only the back button is handled, and it uses the same tree-aware back logic.
	 */
	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.new_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	// 监听返回事件
	@Override
	public void onBackPressed() {
		// Moves up one level. For example, if cknow is a top-level node with parentKey "",
		// getKnowByKey("") returns a fresh root and its children are the top level. If cknow is
		// the root (parentKey "-1"), no node has key "-1", so the activity closes.
		Know know = this.getKnowByKey(cknow.getParentKey());
		if (know != null) {
			List<Know> list = getChildKnowList(know.getKey());
			if (list.size() > 0) {
				currentList = list;
				cknow = know;
				listViewAdapter.notifyDataSetChanged();
			} else {
				super.onBackPressed();
			}
		} else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Empty key means the root, which is not stored in knowList. Any other key not found returns
	 * null.
	 */
	public Know getKnowByKey(String key) {
		if (!key.equals("")) {
			for (int i = 0; i < knowList.size(); i++) {
				if (knowList.get(i).getKey().equals(key)) {
					return knowList.get(i);
				}
			}
			return null;
		} else {
			// A new root object is built on each call rather than the shared cknow instance.
			return new Know("所有知识点", "", "-1");
		}
	}

	class ListViewAdapter extends BaseAdapter {

		Context context;

		public ListViewAdapter(Context context) {

			this.context = context;
			this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		}

		/**
		 * Also refreshes the top title from cknow, so every level change updates the header.
		 */
		@Override
		public void notifyDataSetChanged() {
			top_title.setText(cknow.getTitle());
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return currentList.size();// 返回数组的长度
		}

		public Object getItem(int arg0) {
			return currentList.get(arg0);
		}

		/**
		 * Every row reports id 0. Click handling uses the position instead.
		 */
		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			ListItemView listItemView;
			// 获取列表项布局文件的View,这里用if方法实现view的重复使用
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.listitems_weike,
						null);
				listItemView.textView = (TextView) convertView
						.findViewById(R.id.textView);
				listItemView.img_ico = (ImageView) convertView
						.findViewById(R.id.img_ico);
				listItemView.btn_play = (ImageView) convertView
						.findViewById(R.id.btn_play);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();// 直接得到ListItemView
			}
			
			Know node = currentList.get(position);
			String name = node.getTitle();
			// Leaf state is recomputed on each render by scanning knowList, so the icon always
			// matches the loaded tree.
			List<Know> list = getChildKnowList(node.getKey());
			if (list.size() > 0) {
				node.setLeaf(false);
				listItemView.img_ico.setImageResource(R.drawable.dir);
			}else{
				node.setLeaf(true);
				listItemView.img_ico.setImageResource(R.drawable.quest);
			}
				listItemView.textView.setText(name);
			return convertView;
		}

		private LayoutInflater listContainer; // 视图容器

		public final class ListItemView { // 自定义控件集合
			public ImageView img_ico;
			public TextView textView;
			public ImageView btn_play;
		}

	}

	// 检查微课视频是否存在
	class check_load extends Thread {

		String url;
		Message msg = null;

		check_load(String path) {
			url = path;
		}

		public void run() {
			// HEAD checks whether the file exists without downloading the video.
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(head);
				// Only 404 counts as missing. Any other status, errors included, opens the player
				// with this URL.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					msg = new Message();
					msg.what = MSG_VIDEO_MISSING;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_VIDEO_FOUND;
					msg.obj = url;
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 异步线程下载，下载更新资源
	class downFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String paperList = null;
			try {
				// The subject is URL-encoded because the names are not ASCII.
				paperList = NetServices.executeHttpGet(SystemConfig.PAPER_SERVER_URL + "loadKnowForWeiKe?subject="+URLEncoder.encode(params[0]));
				if (paperList == null) {
					return null;
				}
				JSONObject object = new JSONObject(paperList);
				// Expects {"knowList":[{"title","knowKey","parentKnowKey"},...]}. A missing field
				// throws and the whole load is reported as failed.
				JSONArray knows = object.getJSONArray("knowList");
				for (int i = 0; i < knows.length(); i++) {
					JSONObject k = knows.getJSONObject(i);
					Know know = new Know(k.getString("title"),
							k.getString("knowKey"),
							k.getString("parentKnowKey"));
					knowList.add(know);
				}

				return "ok";
			} catch (Exception e) {
				// After MSG_LOAD_FAILED, onPostExecute still runs with null and sends MSG_LOADED, so the dialog is
				// dismissed in both cases.
				Message msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					// Shows the top level, meaning nodes whose parentKnowKey is "".
					List<Know> list = getChildKnowList("");
					currentList = list;
					top_title.setText(rootTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sent on success and failure alike. Handling it calls notifyDataSetChanged, which
			// overwrites the title with cknow's title.
			Message msg = new Message();
			msg.what = MSG_LOADED;
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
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

	/**
	 * One tree node. key identifies it, parentKey names its parent, and "" marks the top level.
	 */
	class Know {
		String title;
		String key;
		String parentKey;
		/**
		 * Set only by getView while the row is rendered.
		 */
		boolean leaf;

		public Know(String title, String key, String parentKey) {
			this.title = title;
			this.key = key;
			this.parentKey = parentKey;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getParentKey() {
			return parentKey;
		}

		public void setParentKey(String parentKey) {
			this.parentKey = parentKey;
		}

		public boolean isLeaf() {
			return leaf;
		}

		public void setLeaf(boolean leaf) {
			this.leaf = leaf;
		}
	}

}
