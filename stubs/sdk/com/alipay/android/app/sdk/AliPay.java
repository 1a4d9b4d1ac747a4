/*
 * Stand-in for com.alipay.android.app.sdk.AliPay of the Alipay mobile payment SDK, which can't be
 * had here. pay() takes a signed-or-not order and answers in the SDK's result form
 * resultStatus={..};memo={..};result={..}. There is no payment service here, so no order is ever
 * paid: every order answers 4000 (not paid) and nothing is charged.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks like the SDK does, so call it off the UI thread. */
	public String pay(String orderInfo) {
		String memo = orderInfo == null || !orderInfo.contains("total_fee=") ? "订单信息有误" : "未支付：没有可用的支付服务";
		return "resultStatus={4000};memo={" + memo + "};result={}";
	}
}
