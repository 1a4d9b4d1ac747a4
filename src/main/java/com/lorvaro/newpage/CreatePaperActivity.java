/*
 * Lets the user browse a knowledge-point tree for a saved book, tick leaves or whole folders, then
 * pick question counts and a difficulty before launching Create_Paper_StuActivity with the chosen
 * ids. iniBook reads the stored book id and runs downFile, which fetches the tree as JSON in the
 * background and makes the new root currentNode in onPostExecute; a book returned through
 * onActivityResult is saved and loaded the same way. ListViewAdapter shows the children of
 * currentNode, so moving between folders only means reassigning currentNode and notifying the
 * adapter. The select flags inside the Node tree are the shared state: row checkboxes write them,
 * recursive passes read them from the root, and createPaper clears them as it collects ids. The
 * dialogs run in order: show_paperSetting sets xuan, tian, jie and diff, show_selectKnow confirms
 * the chosen leaves, and createPaper sends the result.
 */
package com.lorvaro.newpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePaperActivity extends Activity {
	ListView newlist;
	ListViewAdapter listViewAdapter;
	CheckBox c1, c2, c3;
	Button tian_jia, tian_jian, xuan_jia, xuan_jian, jie_jian, jie_jia,
			btn_createPaper;
	TextView top_title;
	EditText xuan_num, tian_num, jie_num;
	String title = null;
	User user;
	String currentKey = "";
	/**
	 * Starts as a childless placeholder, so the list is empty until downFile installs a loaded
	 * root; afterwards it marks the folder being browsed, not the root.
	 */
	Node currentNode = new Node("");
	/**
	 * Comma-terminated accumulators filled by getSelectKnow; callers reset them before a pass.
	 * With selected leaves A (id 3) and B (id 7) they become "A,B," and "3,7,".
	 */
	String selectKnows = "";
	String selectKnowIDS = "";

	/**
	 * Reset to zero and recounted from the root each time a row checkbox changes.
	 */
	private int mKnowledgeCount = 0;
	private AlertDialog.Builder mBuilder = null;
	/**
	 * mItems and mCheckedItems are parallel: index i of the tick array belongs to the name at
	 * index i; both are rebuilt in show_selectKnow.
	 */
	private String[] mItems = null;
	private boolean[] mCheckedItems = null;
	ProgressDialog progressDialog;
	String rootTitle;
	/**
	 * Question counts read from the settings dialog when OK is pressed; show_paperSetting resets
	 * them to 0 each time it opens.
	 */
	int xuan = 0, tian = 0, jie = 0;
	String selectBookId, diff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_bookcreatepaper_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		user = new UserConfig(this).getCurrentUser();

		// Built once and reused; show_selectKnow replaces its items and buttons before each
		// create().
		mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("已选知识点");
		title = getIntent().getStringExtra("title");
		top_title = (TextView) findViewById(R.id.new_top_title);

		newlist = (ListView) findViewById(R.id.new_listView);
		listViewAdapter = new ListViewAdapter(this);
		newlist.setAdapter(listViewAdapter);
		// Only rows with children open as folders; tapping a leaf does nothing, so its checkbox is
		// the only way to select it.
		newlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Node node = (Node) listViewAdapter.getItem(position);
				if (node.getNodes().size() != 0) {
					currentNode = (Node) listViewAdapter.getItem(position);
					listViewAdapter.notifyDataSetChanged();
				}

			}
		});

		iniBook();
	}

	/**
	 * currentNode may be any folder being browsed, so tree-wide passes first climb the parent
	 * links to the root.
	 */
	public Node getRootNode(Node node) {
		if (node.getParentNode() != null)
			return getRootNode(node.getParentNode());
		else
			return node;
	}


	/**
	 * Depth-first count of selected leaves only. A folder's own flag is never counted; it matters
	 * only through the flags selectNode copied into its children.
	 */
	public void getSelectKnowCount(Node node) {
		if (node.getNodes().size() > 0) {
			for (int i = 0; i < node.getNodes().size(); i++)
				getSelectKnowCount(node.getNodes().get(i));
		} else if (node.isSelect())
			mKnowledgeCount++;
	}

	/**
	 * Appends name and id of each selected leaf in depth-first order. With isUnCheck true it also
	 * clears each leaf's flag, so afterwards no leaf in the tree is selected; folder flags are
	 * left as they were.
	 */
	public void getSelectKnow(Node node, boolean isUnCheck) {
		if (node.getNodes().size() > 0) {
			for (int i = 0; i < node.getNodes().size(); i++)
				getSelectKnow(node.getNodes().get(i), isUnCheck);
		} else if (node.isSelect()) {
			if (isUnCheck)
				node.setSelect(false);
			selectKnows += node.getName() + ",";
			selectKnowIDS += node.getId() + ",";
			System.out.println(selectKnows);
		}
	}

	/**
	 * Writes under the same "selectBookId" key that iniBook reads back, in the current user's
	 * preferences; commit() writes synchronously.
	 */
	public void saveBook(String bookid) {
		UserConfig user = new UserConfig(this);
		SharedPreferences pre = user.getCurrentUserSharedPreferences();
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("selectBookId", bookid);
		editor.commit();
	}

	public void iniBook() {
		selectBookId = new UserConfig(this).getString("selectBookId");
		// With no stored id nothing is fetched and the list stays empty until a book is chosen.
		if (selectBookId == null || selectBookId.equals("")) {
		} else {
			downFile downF = new downFile();
			downF.execute(new String[] { selectBookId });
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 12 with result code 20 carries a picked book, whose "id" and "name"
		// extras are read here.
		if (requestCode == 12) {
			if (resultCode == 20) {
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				// Shown at once; a successful load then replaces it with the tree root's name.
				top_title.setText(name);
				saveBook(id);
				downFile downF = new downFile();
				downF.execute(new String[] { id });
			}
		}
	}

	/**
	 * True when text matches, ignoring case, any entry the user unticked in the confirm dialog.
	 * Matching is by name, so a leaf whose name equals an unticked entry is cleared even if
	 * another entry with that name stayed ticked.
	 */
	private boolean isUnChecked(String text) {
		for (int i = 0; i < mCheckedItems.length; i++) {
			if (mCheckedItems[i] == false) {
				if (text.equalsIgnoreCase(mItems[i]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Walks every leaf from the given node and clears those still selected whose names the user
	 * unticked in the confirm dialog.
	 */
	public void setUnSelectKnow(Node node) {
		if (node.getNodes().size() > 0) {
			for (int i = 0; i < node.getNodes().size(); i++) {
				setUnSelectKnow(node.getNodes().get(i));
			}
		} else if (node.isSelect() && isUnChecked(node.getName()))
			node.setSelect(false);
	}

	/**
	 * Dispatches by view id: back climbs one folder via onBackPressed, the chosen-knowledge button
	 * opens the settings dialog.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.new_btn_back:
			onBackPressed();
			break;
		case R.id.btn_chosed_knowledage:
			show_paperSetting();
			break;
		}
	}

	public void show_paperSetting() {
		// Matches c2 being ticked below, because c2 is ticked before its listener is attached and
		// so never sets diff itself.
		diff = "中";
		xuan = 0;
		tian = 0;
		jie = 0;
		final Dialog dialog = new Dialog(CreatePaperActivity.this,
				R.style.dialog);
		// 填充对话框的布局
		View alertDialogView = getLayoutInflater().inflate(
				R.layout.answer_xuan, null);

		// 设置布局加入dialog中
		dialog.setContentView(alertDialogView);

		TextView okButton = (TextView) alertDialogView
				.findViewById(R.id.dialog_ok);
		TextView cancelButton = (TextView) alertDialogView
				.findViewById(R.id.dialog_cancl);
		LinearLayout layout = (LinearLayout) alertDialogView
				.findViewById(R.id.lay_tian);

		LinearLayout layout1 = (LinearLayout) alertDialogView
				.findViewById(R.id.lay_jie);
		TextView diff_title = (TextView) alertDialogView
				.findViewById(R.id.diff_title);
		diff_title.setText("测试整体难度");
		xuan_num = (EditText) alertDialogView.findViewById(R.id.xuan_num);
		tian_num = (EditText) alertDialogView.findViewById(R.id.tian_num);
		jie_num = (EditText) alertDialogView.findViewById(R.id.jie_num);

		xuan_jian = (Button) alertDialogView.findViewById(R.id.xuan_jian);
		xuan_jia = (Button) alertDialogView.findViewById(R.id.xuan_jia);
		tian_jian = (Button) alertDialogView.findViewById(R.id.tian_jian);
		tian_jia = (Button) alertDialogView.findViewById(R.id.tian_jia);
		jie_jian = (Button) alertDialogView.findViewById(R.id.jie_jian);
		jie_jia = (Button) alertDialogView.findViewById(R.id.jie_jia);
		// Decrements the count with a floor of 0; an empty field counts as 0.
		xuan_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int x = 0;
				if (xuan_num.getText().toString().trim() != null
						&& !xuan_num.getText().toString().trim().equals("")) {
					x = Integer.parseInt(xuan_num.getText().toString());
				}
				if (x > 0) {
					xuan_num.setText("" + (x - 1));
				}
			}
		});
		// Increments only while the sum of the three fields is below 30. For example 10+15+5 = 30
		// shows the toast and leaves the field alone, while 10+14+5 = 29 raises xuan_num to 11.
		xuan_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int x = 0;
				int t = 0;
				int j = 0;
				if (tian_num.getText().toString() != null
						&& !tian_num.getText().toString().equals("")) {
					t = Integer.parseInt(tian_num.getText().toString().trim());
				}
				if (xuan_num.getText().toString() != null
						&& !xuan_num.getText().toString().equals("")) {
					x = Integer.parseInt(xuan_num.getText().toString().trim());
				}
				if (jie_num.getText().toString() != null
						&& !jie_num.getText().toString().equals("")) {
					j = Integer.parseInt(jie_num.getText().toString().trim());
				}
				// 总题数已达30道时不再增加
				if (x + t + j >= 30) {
					Toast.makeText(CreatePaperActivity.this, "试卷总题数不能超过30道",
							Toast.LENGTH_LONG).show();
				} else if (x + t + j >= 30) {
					Toast.makeText(CreatePaperActivity.this, "试卷总题数不能超过30道",
							Toast.LENGTH_LONG).show();
				} else {
					if (x < 30) {
						xuan_num.setText("" + (x + 1));
					}
				}

			}
		});
		// Same floor-at-zero decrement as xuan_jian, applied to tian_num.
		tian_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int t = 0;
				if (tian_num.getText().toString().trim() != null
						&& !tian_num.getText().toString().trim().equals("")) {

					t = Integer.parseInt(tian_num.getText().toString());
				}
				if (t > 0) {
					tian_num.setText("" + (t - 1));
				}
			}
		});
		// Same cap as xuan_jia: tian_num rises by one only while the three fields sum to less than
		// 30.
		tian_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int x = 0;
				int t = 0;
				int j = 0;
				if (tian_num.getText().toString() != null
						&& !tian_num.getText().toString().equals("")) {
					t = Integer.parseInt(tian_num.getText().toString().trim());
				}
				if (xuan_num.getText().toString() != null
						&& !xuan_num.getText().toString().equals("")) {
					x = Integer.parseInt(xuan_num.getText().toString().trim());
				}
				if (jie_num.getText().toString() != null
						&& !jie_num.getText().toString().equals("")) {
					j = Integer.parseInt(jie_num.getText().toString().trim());
				}
				// 总题数已达30道时不再增加
				if (x + t + j >= 30) {
					Toast.makeText(CreatePaperActivity.this, "试卷总题数不能超过30道",
							Toast.LENGTH_LONG).show();
				} else if (x + t + j >= 30) {
					Toast.makeText(CreatePaperActivity.this, "试卷总题数不能超过30道",
							Toast.LENGTH_LONG).show();
				} else {
					if (t < 30) {
						tian_num.setText("" + (t + 1));
					}
				}

			}
		});
		// Same floor-at-zero decrement, applied to jie_num.
		jie_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int j = 0;
				if (jie_num.getText().toString().trim() != null
						&& !jie_num.getText().toString().trim().equals("")) {

					j = Integer.parseInt(jie_num.getText().toString());
				}
				if (j > 0) {
					jie_num.setText("" + (j - 1));
				}
			}
		});
		// Same 30-question cap; jie_num rises by one only while the sum is below 30.
		jie_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int x = 0;
				int t = 0;
				int j = 0;
				if (tian_num.getText().toString() != null
						&& !tian_num.getText().toString().equals("")) {
					t = Integer.parseInt(tian_num.getText().toString().trim());
				}
				if (xuan_num.getText().toString() != null
						&& !xuan_num.getText().toString().equals("")) {
					x = Integer.parseInt(xuan_num.getText().toString().trim());
				}
				if (jie_num.getText().toString() != null
						&& !jie_num.getText().toString().equals("")) {
					j = Integer.parseInt(jie_num.getText().toString().trim());
				}
				// 总题数已达30道时不再增加
				if (x + t + j >= 30) {
					Toast.makeText(CreatePaperActivity.this, "试卷总题数不能超过30道",
							Toast.LENGTH_LONG).show();
				} else if (j < 30) {
					jie_num.setText("" + (j + 1));
				}

			}
		});
		c1 = (CheckBox) alertDialogView.findViewById(R.id.paper_yi);
		c2 = (CheckBox) alertDialogView.findViewById(R.id.paper_er);
		c3 = (CheckBox) alertDialogView.findViewById(R.id.paper_san);
		c2.setChecked(true);

		// The three boxes act as one choice: ticking one unticks the others, and unticking the
		// only ticked box sets diff to empty, which OK then refuses.
		c1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					c2.setChecked(false);
					c3.setChecked(false);
					// Assigned after the two unticks because the untick fires c2's or c3's
					// listener, which empties diff; set earlier, it would be wiped.
					diff = "易";

				} else {
					diff = "";
				}
			}
		});

		c2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					c1.setChecked(false);
					c3.setChecked(false);
					// Set after the unticks for the same reason as in c1's listener.
					diff = "中";
				} else {
					diff = "";
				}
			}
		});

		c3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					c1.setChecked(false);
					c2.setChecked(false);
					// Set after the unticks so the listeners fired by those calls cannot empty it.
					diff = "难";
				} else {
					diff = "";
				}
			}
		});

		// Empty fields leave the counts at the 0 set when the dialog opened. A total of 0 or above
		// 30, or an empty diff, shows a toast and keeps the dialog open; otherwise show_selectKnow
		// runs and the dialog closes.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tian_num.getText().toString() != null
						&& !tian_num.getText().toString().equals("")) {
					tian = Integer.parseInt(tian_num.getText().toString()
							.trim());
				}
				if (xuan_num.getText().toString() != null
						&& !xuan_num.getText().toString().equals("")) {
					xuan = Integer.parseInt(xuan_num.getText().toString()
							.trim());
				}
				if (jie_num.getText().toString() != null
						&& !jie_num.getText().toString().equals("")) {
					jie = Integer
							.parseInt(jie_num.getText().toString().trim());
				}
				if (xuan + tian + jie == 0) {
					Toast.makeText(CreatePaperActivity.this, "您还未选择题目数", Toast.LENGTH_LONG)
							.show();
				} else if (xuan + tian + jie > 30) {
					Toast.makeText(CreatePaperActivity.this, "试卷总题数不能超过30道",
							Toast.LENGTH_LONG).show();
				} else {
					if (diff.equals("")) {
						Toast.makeText(CreatePaperActivity.this, "请选择试卷难度",
								Toast.LENGTH_LONG).show();
					} else {
						if (xuan + tian + jie <= 0 || xuan + tian + jie > 30) {

						} else {
							show_selectKnow();
						}
						dialog.dismiss();
					}

				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Stretches the dialog to the full display width.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Collects every selected leaf from the root without clearing flags and lists their names, all
	 * pre-ticked. For "A,B," split gives ["A","B"], because split drops the trailing empty string.
	 * An empty selection only shows a toast.
	 */
	public void show_selectKnow() {
		selectKnows = "";
		selectKnowIDS = "";
		getSelectKnow(getRootNode(currentNode), false);
		if (selectKnows.length() == 0) {
			Toast.makeText(this, "请选择知识点", Toast.LENGTH_SHORT).show();
		} else {
			mItems = selectKnows.split(",");
			mCheckedItems = new boolean[mItems.length];
			Arrays.fill(mCheckedItems, true);
			mBuilder.setMultiChoiceItems(mItems, mCheckedItems,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							mCheckedItems[which] = isChecked;
						}
					});
			// Not cancelable and with only a positive button, so the dialog closes only through
			// the path that builds the paper.
			mBuilder.setCancelable(false);
			mBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							boolean bChange = false;
							for (int i = 0; i < mCheckedItems.length; i++) {
								if (mCheckedItems[i] == false) {
									bChange = true;
									break;
								}
							}
							// Unticked names are cleared from the tree first, so createPaper
							// collects only the leaves still ticked.
							setUnSelectKnow(getRootNode(currentNode));
							createPaper();
							if (bChange) {
								listViewAdapter.notifyDataSetChanged();
							}

						}
					});
			Dialog dlg = mBuilder.create();
			dlg.show();
		}
	}

	/**
	 * Collects the ids with isUnCheck true, which clears every selected leaf, then passes ids,
	 * bookId, the three counts, diff and the incoming "subject" extra to Create_Paper_StuActivity
	 * and finishes this screen. If every leaf was unticked in the confirm dialog, only a toast
	 * appears.
	 */
	public void createPaper() {
		selectKnowIDS = "";
		getSelectKnow(getRootNode(currentNode), true);
		if (selectKnowIDS == null || selectKnowIDS.equals("")) {
			Toast.makeText(this, "没有选择章节，不能组卷!", 2000).show();
		} else {
			listViewAdapter.notifyDataSetChanged();
			Intent intent = new Intent(this, Create_Paper_StuActivity.class);
			intent.putExtra("selectKnows", selectKnowIDS);
			intent.putExtra("bookId", selectBookId);
			intent.putExtra("xuan", xuan);
			intent.putExtra("tian", tian);
			intent.putExtra("jie", jie);
			intent.putExtra("diff", diff);
			intent.putExtra("subject", this.getIntent().getStringExtra("subject"));
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Back climbs one folder while there is a parent and finishes the activity only at the root.
	 */
	@Override
	public void onBackPressed() {
		if (currentNode.getParentNode() != null) {
			currentNode = currentNode.getParentNode();
			listViewAdapter.notifyDataSetChanged();
		} else {
			this.finish();
			super.onBackPressed();
		}
	}

	/**
	 * Copies a node's select flag to all its descendants, so ticking or unticking a folder does
	 * the same to every leaf under it.
	 */
	public void selectNode(Node node) {
		for (int i = 0; i < node.getNodes().size(); i++) {
			Node n = node.getNodes().get(i);
			n.setSelect(node.isSelect());
			selectNode(n);
		}
	}

	class myJavaScript {

		public myJavaScript() {
		}

		public void loadQuest() {
		}

		/**
		 * Shows a fixed toast and ignores its arguments.
		 */
		public void clickOneQuest(String id, String type, String know) {
			Toast.makeText(CreatePaperActivity.this, "选中了一道题", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Loads a book's tree: the single parameter is the book id, a spinner shows in onPreExecute,
	 * and a non-null result ("ok") tells onPostExecute that tree is ready.
	 */
	class downFile extends AsyncTask<String, Integer, String> {
		// Built off the UI thread; it becomes currentNode in onPostExecute.
		Node tree;

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				String id = params[0];
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("bookId", id));
				String action = "loadBookTree";
				// Calls the "loadBookTree" action on the paper server with bookId as the only
				// parameter and expects the root object as a JSON string.
				String result = HttpJson.getJsonStr(
						SystemConfig.PAPER_SERVER_URL, action, nvps);
				// On a null result or an exception, s stays null. onPostExecute still runs and
				// shows whatever currentNode holds, unchanged.
				if (result == null) {
				} else {
					JSONObject obj = new JSONObject(result);
					String name = obj.getString("name");
					int ids = obj.getInt("id");
					// The tree is rebuilt from the top-level name and id. In onPostExecute the new
					// root replaces whatever folder was being browsed.
					tree = new Node();
					tree.parentNode = null;
					tree.setName(name);
					tree.setId(ids);
					analy(tree, obj);
					s = "ok";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		/**
		 * Builds children depth-first from each object's "nodes" array, giving each child its
		 * name, id and parent link. An object without "nodes" throws inside the try and becomes a
		 * leaf; a malformed entry stops its siblings that follow, but nodes already added stay.
		 */
		public void analy(Node node, JSONObject obj) {
			try {
				JSONArray knows = obj.getJSONArray("nodes");
				for (int i = 0; i < knows.length(); i++) {
					JSONObject k = knows.getJSONObject(i);
					String name = k.getString("name");
					int id = k.getInt("id");
					Node newnode = new Node();
					newnode.parentNode = node;
					newnode.setName(name);
					newnode.setId(id);
					node.getNodes().add(newnode);
					analy(newnode, k);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure currentNode is unchanged, yet the title is still reset from it and the
			// spinner dismissed.
			if (result != null)
				currentNode = tree;
			top_title.setText(currentNode.getName());
			progressDialog.dismiss();
			listViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Creates the dialog that onPostExecute dismisses; it is not cancelable, so the screen
			// waits for the load.
			progressDialog = new ProgressDialog(CreatePaperActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在拼命的加载中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Tree node for a book's chapters and knowledge points. A node with an empty nodes list is a
	 * leaf, and only leaf flags are collected; parentNode is null only at the root.
	 */
	class Node {
		int id;
		Node parentNode;
		List<Node> nodes = new ArrayList<Node>();
		boolean select = false;
		String name;

		public Node() {
		};

		public Node(String name) {
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Node> getNodes() {
			return nodes;
		}

		public void setNodes(List<Node> nodes) {
			this.nodes = nodes;
		}

		public Node getParentNode() {
			return parentNode;
		}

		public void setParentNode(Node parentNode) {
			this.parentNode = parentNode;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}
	}

	/**
	 * Builds one row per child of currentNode, with a folder or question icon and a checkbox bound
	 * to the child's select flag.
	 */
	class ListViewAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;

		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Rows are the children of currentNode. Changing currentNode and notifying the adapter
		 * switches the folder on screen.
		 */
		@Override
		public int getCount() {
			return currentNode.getNodes().size();
		}

		public final class ListItemView {
			public CheckBox checkbox;
			public TextView textView;
			public ImageView img_ico;
		}

		@Override
		public Object getItem(int position) {
			return currentNode.getNodes().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are looked up by position through getItem.
			return 0;
		}

		/**
		 * Inflates a new row on every call and ignores convertView, so each call makes a fresh
		 * checkbox with its own listener and no recycled row carries an old listener.
		 */
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			Log.e("method", "getView");
			// 自定义视图
			ListItemView listItemView = new ListItemView();
			// 获取列表项布局文件的视图
			final View view = listContainer.inflate(R.layout.listitems_know,
					null);
			// 获取控件对象
			listItemView.textView = (TextView) view
					.findViewById(R.id.textView);
			listItemView.checkbox = (CheckBox) view
					.findViewById(R.id.checkbox);
			listItemView.img_ico = (ImageView) view.findViewById(R.id.img_ico);
			// 设置控件集到view
			view.setTag(listItemView);
			final Node node = (Node) getItem(position);
			if (node.getNodes().size() > 0) {
				listItemView.img_ico.setImageResource(R.drawable.dir);
			} else
				listItemView.img_ico.setImageResource(R.drawable.quest);
			// setChecked runs before the listener is attached, so binding a row changes no flags:
			// a leaf unticked inside a ticked folder stays unticked when the folder is shown again.
			listItemView.checkbox.setChecked(node.isSelect());
			listItemView.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Sets this node, copies the flag to its descendants, then recounts
							// selected leaves from the root.
							node.setSelect(isChecked);
							selectNode(node);
							mKnowledgeCount = 0;
							getSelectKnowCount(getRootNode(currentNode));
						}
					});

			System.out.println(node.getName() + "  " + node.isSelect());
			// 设置文字
			listItemView.textView.setText(node.getName());
			return view;

		}
	}
}
