/*
 * Lists the products read from the products XML resource. A tap builds an order string for that
 * product, pays it through AliPay on a worker thread, and shows the outcome in a dialog. The
 * handler made on the UI thread goes to AliPay and also carries the result back, so the dialog
 * work runs on the UI thread. progressDialog and c are fields because those later callbacks reach
 * them. Each product map uses the attribute names as keys, which the adapter binds to the subject,
 * body and price views.
 */
package com.lorvaro.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.MyBaseAdapter;
import com.dravoRix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * 充值信息：列出可购买的套餐（res/xml/products.xml），点选后通过支付宝付款并显示结果。
 * 付款结果只作提示，账号的有效期以服务器为准（重新登录后生效）。
 */
@SuppressLint("HandlerLeak")
public class ExternalPartner extends Activity {

	// 商户的合作者身份和收款账号
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	/**
	 * Filled in onCreate before the adapter is built. List positions index straight into it.
	 */
	List<HashMap<String, Object>> products = new ArrayList<HashMap<String, Object>>();
	/**
	 * Made when the activity is constructed on the UI thread, so runnables posted to it run there.
	 */
	Handler handler = new Handler();
	ProgressDialog progressDialog;
	CustomAlertDialog c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_partner);
		ExitApplication.getInstance().addActivity(this);
		loadProducts();
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(new MyBaseAdapter(this, products, R.layout.product_item,
				new String[] { "subject", "body", "price" }, new int[] { R.id.subject, R.id.body, R.id.price }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pay(products.get(position));
			}
		});
	}

	// 读取商品：<product subject="" body="" price=""/>
	private void loadProducts() {
		try {
			// Walks every parsing event to the end and keeps one map per product element, ignoring
			// other elements. A missing attribute leaves a null value in the map.
			XmlResourceParser parser = getResources().getXml(R.xml.products);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "product".equals(parser.getName())) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("subject", parser.getAttributeValue(null, "subject"));
					map.put("body", parser.getAttributeValue(null, "body"));
					map.put("price", parser.getAttributeValue(null, "price"));
					products.add(map);
				}
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String orderInfo(HashMap<String, Object> product) {
		User user = new UserConfig(this).getCurrentUser();
		// Each field is a key="value" pair joined by &. The trade number joins the user name and
		// the current milliseconds, for example tom_123456, so two orders by one user differ only
		// if they are in different milliseconds.
		return "partner=\"" + PARTNER + "\"&seller=\"" + SELLER + "\"&out_trade_no=\""
				+ user.getUserName() + "_" + System.currentTimeMillis() + "\"&subject=\"" + product.get("subject")
				+ "\"&body=\"" + product.get("body") + "\"&total_fee=\"" + product.get("price") + "\"";
	}

	private void pay(HashMap<String, Object> product) {
		final String order = orderInfo(product);
		// The back key cannot dismiss this dialog. Only the posted result closes it.
		progressDialog = ProgressDialog.show(this, null, "正在支付，请稍候...", true, false);
		new Thread() {
			public void run() {
				// The call's return value is the result itself, so it runs on this thread and only
				// the finished text is posted back.
				final String result = new AliPay(ExternalPartner.this, handler).pay(order);
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						showResult(result);
					}
				});
			}
		}.start();
	}

	// 结果形如 resultStatus={9000};memo={...};result={...}，9000 为支付成功
	private void showResult(String result) {
		String status = field(result, "resultStatus");
		c = new CustomAlertDialog(this);
		c.setTitle(getString(R.string.app_name));
		// Only status 9000 counts as paid. Anything else shows the memo in the not-completed
		// message, including an empty status from a null text or a missing field.
		c.setMessage("9000".equals(status) ? "支付成功，重新登录后生效" : "支付未完成（" + field(result, "memo") + "）");
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}

	private static String field(String result, String name) {
		// Returns the inside of the first name={…}, stopping at the first closing brace. For
		// "resultStatus={9000};memo={}", memo gives an empty text, and a null result gives empty
		// for any name.
		Matcher m = Pattern.compile(name + "=\\{([^}]*)\\}").matcher(result == null ? "" : result);
		return m.find() ? m.group(1) : "";
	}
}
