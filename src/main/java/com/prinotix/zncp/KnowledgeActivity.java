/*
 * Lets the user pick knowledge points from a two-level tree downloaded as JSON, then asks the
 * server for a generated exam. onCreate builds the views and adapter and starts the downFile task,
 * whose progress dialog tracks the download and whose text is parsed into a Tree. rootNode is
 * shared by the activity and the adapter: it is pointed at one of the tree's two roots, and every
 * adapter call reads it afresh. Checkbox changes write the selection straight into the Node
 * objects, which tree.getSelectNode reads when createPaper builds the request URL and opens
 * WebActivity. A failed download posts message 0 to the handler, which offers network settings or
 * closes the screen.
 */
package com.prinotix.zncp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.sjzx.BasicActivity;
import com.prinotix.zncp.tree.Node;
import com.prinotix.zncp.tree.Tree;
import com.dravoRix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.EncodingUtils;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class KnowledgeActivity extends BasicActivity {
	ExpandableListView parent_listView;
	ListViewAdapter parentAdapter;
	// Root whose children become the list's groups and whose grandchildren become its rows. It
	// starts as a fresh Node and is reassigned when the download is parsed or a ds/jh button is
	// pressed, so every adapter method reads it at call time.
	Node rootNode = new Node();
	// Set only by loadTreeFromStr and loadLocalTree; supplies both roots and the selected-point
	// string used by createPaper.
	Tree tree;

	// JSON for the knowledge tree, served from the configured site on port 9095; iniTree passes it
	// to downFile.
	String knowledgeTreeUrl = SystemConfig.webSiteUrl
			+ ":9095/papercheck/js/tree-point.json";

	Button btn_questtyle;

	// Tab-like text buttons that switch rootNode between the tree's ds and jh roots; white
	// background with blue text marks the active one.
	private TextView btn_ds;
	private TextView btn_jh;
	// Question count and difficulty pickers; their selected text is sent as questCount and
	// questDiff in createPaper.
	Spinner spinner_questnum;
	Spinner spinner_questdiff;

	Handler handler = null;// 注册一个消息代理器，当有消息进来时，会调用其handleMessage方法
	// Shared by the download-failure dialog and showDialogs; each builds a new instance here so
	// its button listeners can dismiss the current one.
	CustomAlertDialog alertDialog;
	private final int MSG_LOAD_FAILED = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zncp_knowledge_ctivity);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		// Created in onCreate on the main thread, so doInBackground can post message 0 from its
		// worker thread and the dialog is still built on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_FAILED:
					alertDialog = new CustomAlertDialog(KnowledgeActivity.this);
					alertDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
					alertDialog.setMessage("知识点下载失败，请检查网络");
					alertDialog.setCancelable(false);
					alertDialog.setOnPositiveButton("设置网络",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									Intent intent = null;
									// Above API 10 the public Wi-Fi settings action is used; older
									// devices get an explicit Intent for the system
									// WirelessSettings screen.
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
										intent = new Intent(
												Settings.ACTION_WIFI_SETTINGS);
									} else {
										intent = new Intent();
										ComponentName component = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										intent.setComponent(component);
										intent.setAction(Intent.ACTION_VIEW);
									}
									// The activity finishes right after opening settings, so the
									// download only runs again when the user reopens this screen.
									startActivityForResult(intent, 0);
									finish();
								}
							});
					alertDialog.setOnNeutralButton("取消", new OnClickListener() {

						public void onClick(View v) {
							alertDialog.dismiss();
							finish();
						}
					});
					alertDialog.show();
					break;
				}
			}
		};
		// Must follow initView: the download ends in loadTreeFromStr, which calls
		// parentAdapter.notifyDataSetChanged, and initView is where parentAdapter is created. It
		// must also follow the handler, which a failed download posts to.
		iniTree();
	}

	// Fetches the tree JSON over HTTP on a background thread, reports byte counts to a horizontal
	// ProgressDialog, and hands the decoded text to loadTreeFromStr on the UI thread.
	class downFile extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			// The single argument is the URL string supplied by iniTree.
			String knowPath = params[0];
			try {
				URL myURL = new URL(knowPath);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();

				// 根据响应获取文件大小
				int fileSize = conn.getContentLength();
				// The whole response is buffered before decoding, so a multi-byte UTF-8 character
				// split across two 1024-byte reads still decodes correctly.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				byte[] buf = new byte[1024];
				int numread;
				int downLoadFileSize = 0;
				// The first update reports 0 bytes, so the dialog shows 0% before any data
				// arrives.
				publishProgress(fileSize, downLoadFileSize);
				while ((numread = is.read(buf)) != -1) {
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

					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				return bos.toString("UTF-8");
			} catch (Exception e) {
				// Any failure, such as a bad URL or a connect or read error, posts message 0 for
				// the network dialog and falls through to return null.
				Message msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String res) {
			// On success the dialog is dismissed here too, for a reply without a length never
			// reaches 100 in onProgressUpdate. Parse errors from Tree are only printed.
			if (res != null) {
				pd.dismiss();
				try {
					loadTreeFromStr(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// null means doInBackground failed, so the progress dialog is closed here while
				// the handler shows the network dialog.
				pd.dismiss();
			}
			super.onPostExecute(res);
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot dismiss it while the download runs.
			pd = new ProgressDialog(KnowledgeActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在从网络加载知识点");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int fileSize = values[0];
			int downLoadFileSize = values[1];
			// Integer percentage from bytes read: 512 of 2048 bytes gives 512*100/2048 = 25, and
			// the final chunk brings it to 100; a reply without a length (-1) or of none stays at 0.
			int progress = fileSize > 0 ? downLoadFileSize * 100 / fileSize : 0;
			pd.setMax(100);
			pd.setProgress(progress);
			// Reaching 100 closes the dialog as soon as the whole reply has come.
			if (progress >= 100) {
				pd.dismiss();
			}
			super.onProgressUpdate(values);
		}
	}

	// Creates a new downFile on each call, since an AsyncTask instance can only be executed once.
	public void iniTree() {
		new downFile().execute(knowledgeTreeUrl);
	}

	// Same as loadTreeFromStr, but reads the JSON from a file path first; readFileToString returns
	// null on an IOException, and that value is passed to Tree unchanged.
	public void loadLocalTree(String treePath) {
		String jsonStr = readFileToString(treePath);
		tree = new Tree(jsonStr);
		rootNode = tree.getDsroot();
		parentAdapter.notifyDataSetChanged();
	}

	// Parses the JSON, shows the ds root first and refreshes the list; must run on the UI thread
	// because it notifies the adapter.
	public void loadTreeFromStr(String jsonStr) {
		tree = new Tree(jsonStr);
		rootNode = tree.getDsroot();
		parentAdapter.notifyDataSetChanged();
	}

	// Binds the views, attaches the expandable adapter (which reads rootNode lazily) and fills
	// both spinners.
	private void initView() {
		btn_jh = (TextView) findViewById(R.id.btn_quest_jh);
		btn_ds = (TextView) findViewById(R.id.btn_quest_ds);
		btn_jh.setBackgroundColor(getResources().getColor(R.color.xz));
		parent_listView = (ExpandableListView) findViewById(R.id.parent_listView);
		spinner_questnum = (Spinner) findViewById(R.id.spinner_questnum);
		spinner_questdiff = (Spinner) findViewById(R.id.spinner_questdiff);
		btn_questtyle = (Button) findViewById(R.id.btn_questtyle);
		parentAdapter = new ListViewAdapter(this);
		parent_listView.setAdapter(parentAdapter);
		parent_listView.setCacheColorHint(0);
		parent_listView.setVerticalScrollBarEnabled(false);
		parent_listView.setFadingEdgeLength(0);

		// These item strings are the exact values sent to the server, not indexes.
		ArrayAdapter<String> questnumadapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item,
				new String[] { "5", "10" });
		questnumadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_questnum.setAdapter(questnumadapter);

		ArrayAdapter<String> questdiffadapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, new String[] { "容易", "中等", "较难" });
		questdiffadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_questdiff.setAdapter(questdiffadapter);
	}

	// Dispatches button clicks by view id: the ds/jh cases swap rootNode, redraw and recolour the
	// tabs, and btn_ok builds the paper.
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_quest_ds:
			rootNode = tree.getDsroot();
			parentAdapter.notifyDataSetChanged();
			btn_ds.setTextColor(Color.parseColor("#0068b7"));
			btn_ds.setBackgroundColor(Color.parseColor("#FFFFFF"));
			btn_jh.setBackgroundColor(Color.TRANSPARENT);
			btn_jh.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case R.id.btn_quest_jh:
			rootNode = tree.getJhroot();
			parentAdapter.notifyDataSetChanged();
			btn_jh.setBackgroundColor(Color.parseColor("#FFFFFF"));
			btn_jh.setTextColor(Color.parseColor("#0068b7"));
			btn_ds.setBackgroundColor(Color.TRANSPARENT);
			btn_ds.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case R.id.btn_ok:
			createPaper();
			break;
		}

	}

	/*
	 * 如果有选择，就将知识点信息传给服务器，然后跳转到生成的试卷页面
	 */
	public void createPaper() {
		// An empty string from getSelectNode means no point is checked, so only a toast is shown.
		String points = tree.getSelectNode();
		if (points.length() == 0) {
			Toast.makeText(this, "没有选中任何知识点!", Toast.LENGTH_LONG).show();
		} else {
			String questnum = spinner_questnum.getSelectedItem().toString();
			String questDiff = spinner_questdiff.getSelectedItem().toString();
			// For difficulty 中等, count 10 and points P, this gives
			// .../getExam.action?questDiff=中等&points=P&questCount=10, which WebActivity loads in
			// its WebView.
			String url = SystemConfig.webSiteUrl
					+ ":9095/papercheck/getExam.action?questDiff=" + questDiff
					+ "&points=" + points + "&questCount=" + questnum;
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

	}

	// Informational dialog whose only button dismisses it.
	public void showDialogs() {
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getString(com.edmodo.cropper.R.string.app_name));
		alertDialog.setMessage("当前为体验用户，即刻成为正式用户学习全部内容吧！");
		alertDialog.setCancelable(false);
		alertDialog.setOnNeutralButton("返回", new OnClickListener() {

			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	// Sizes the buffer from available(), fills it with one read and decodes it as UTF-8; returns
	// null if the file cannot be opened or read.
	public String readFileToString(String fileName) {
		String res = null;
		try {
			FileInputStream fin = new FileInputStream(new File(fileName));
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	// Maps rootNode's children to groups and their children to rows, and keeps each Node's select
	// flag in step with its checkbox.
	class ListViewAdapter extends BaseExpandableListAdapter {
		Context context;
		private LayoutInflater listContainer; // 视图容器

		/**
		 * Exposes the activity's current root.
		 */
		public Node getNode() {
			return rootNode;
		}

		/**
		 * Runs iniItems before the base notification, so any per-refresh preparation happens
		 * before the list redraws.
		 */
		@Override
		public void notifyDataSetChanged() {
			iniItems();
			super.notifyDataSetChanged();
		}

		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			iniItems();
		}

		public void iniItems() {
		}

		/**
		 * Groups are rootNode's direct children. It is re-read on every call, so reassigning
		 * rootNode and then notifying switches the whole list.
		 */
		@Override
		public int getGroupCount() {
			return rootNode.getChildCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return rootNode.getChildNode(groupPosition);
		}

		/**
		 * IDs are simply the positions.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return rootNode.getChildNode(groupPosition).getChildCount();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return rootNode.getChildNode(groupPosition).getChildNode(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView, so no listener or
		 * state from another group carries over.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ListItemView listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.zncp_know_listitems,
					null);
			convertView.setTag(listItemView);
			listItemView.textView = (TextView) convertView
					.findViewById(R.id.know_text_view);
			listItemView.check = (CheckBox) convertView
					.findViewById(R.id.know_check_select);
			listItemView.imageview = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			// An unfocusable checkbox lets clicks on the rest of the row still reach the
			// ExpandableListView, which expands or collapses the group.
			listItemView.check.setFocusable(false);
			listItemView.textView.setClickable(false);
			listItemView.textView.setTextColor(getResources().getColor(
					R.color.hei));
			// The arrow icon follows the expanded state passed in by the list.
			if (!isExpanded) {
				listItemView.imageview.setImageDrawable(getResources()
						.getDrawable(R.drawable.icn_exlv));
			} else {
				listItemView.imageview.setImageDrawable(getResources()
						.getDrawable(R.drawable.icn_exlv_ex));
			}
			listItemView.textView.setText(rootNode.getChildNode(groupPosition)
					.getText());
			listItemView.check.setChecked(rootNode.getChildNode(groupPosition)
					.isSelect());
			listItemView.check
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking a group sets the same flag on the group node and on every
							// child, then redraws so the child rows show it; exceptions are only
							// printed.
							try {
								rootNode.getChildNode(groupPosition).setSelect(
										isChecked);
								for (int i = 0; i < rootNode.getChildNode(
										groupPosition).getChildCount(); i++) {
									rootNode.getChildNode(groupPosition)
											.getChildNode(i).setSelect(isChecked);
								}
								notifyDataSetChanged();
							} catch (Exception e) {
								System.out.println("主列表出错了。");
							}
						}
					});
			return convertView;
		}

		/**
		 * Reuses convertView when one is given, taking its holder from the tag, then rebinds the
		 * text and checkbox for the current position.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ListItemView listItemView;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						R.layout.zncp_know_childitems, null);
				convertView.setTag(listItemView);
				listItemView.textView = (TextView) convertView
						.findViewById(R.id.know_childtext_view);
				listItemView.check = (CheckBox) convertView
						.findViewById(R.id.know_childcheck_select);
				listItemView.check.setFocusable(false);
				listItemView.textView.setTextColor(getResources().getColor(
						R.color.hei));
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// A reused row's checkbox still carries the listener of the child it showed before.
			listItemView.check.setOnCheckedChangeListener(null);
			listItemView.textView.setText(rootNode.getChildNode(groupPosition)
					.getChildNode(childPosition).getText());

			listItemView.check.setChecked(rootNode.getChildNode(groupPosition)
					.getChildNode(childPosition).isSelect());
			listItemView.check
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// A child toggle changes only that child's flag; the parent group's
							// flag is left as it was.
							try {
								rootNode.getChildNode(groupPosition)
										.getChildNode(childPosition)
										.setSelect(isChecked);
								notifyDataSetChanged();
							} catch (Exception e) {
								System.out.println("子列表出错啦。");
							}
						}
					});
			return convertView;
		}

		/**
		 * Holder kept in each row's tag; imageview is filled only for group rows.
		 */
		public final class ListItemView {
			public TextView textView;
			public CheckBox check;
			public ImageView imageview;

		}
	}

	// Overridden with an empty body, so calls to setTitle have no effect on this screen.
	@Override
	public void setTitle(String title) {

	}

}
