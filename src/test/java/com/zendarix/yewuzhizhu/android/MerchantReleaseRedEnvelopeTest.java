/*
 * Fills in and submits the merchant's red envelope form, answering the business and background
 * pickers by feeding results straight back to the screen. In fixed mode the amount entered is per
 * share. A valid release sends sjPublicHb and then opens PayActivity for shares × amount; a share
 * below 0.5 yuan is refused with a toast and nothing is sent. The last test checks that the shares
 * field drops leading zeros as digits are typed.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantReleaseRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.PayActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** A merchant releases a fixed red envelope: the release is sent, then payment opens for its total. */
@RunWith(AppTestRunner.class)
public class MerchantReleaseRedEnvelopeTest
{
	/** Fills the form, answering the business and background pickers as they return, and submits. */
	private static String release(String shares, String money) throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		MerchantReleaseRedEnvelopeActivity activity = Robolectric.buildActivity(MerchantReleaseRedEnvelopeActivity.class).setup().get();
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		((EditText) activity.findViewById(R.id.et_title)).setText("新店开业红包");
		((EditText) activity.findViewById(R.id.et_task_num)).setText(shares);
		((EditText) activity.findViewById(R.id.et_task_money)).setText(money);
		activity.findViewById(R.id.rl_select_business).performClick();
		// Each picker's intent is taken as soon as it is started and answered with code 200, the
		// code the release screen accepts; here it returns business 1.
		Shadows.shadowOf(activity).receiveResult(app.getNextStartedActivity(), 200, new Intent().putExtra("id", "1").putExtra("name", "办公家具批发"));
		activity.findViewById(R.id.rl_select_packets_img).performClick();
		// The background picker's answer carries only the image path, under "name".
		Shadows.shadowOf(activity).receiveResult(app.getNextStartedActivity(), 200, new Intent().putExtra("name", "Temp/old_img_1.png"));
		// The mark is set after the form is filled, so only the submit's requests are returned.
		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(2000);
		return AppTestRunner.logSince(mark);
	}

	@Test
	public void releaseIsSentAndPaymentOpensWithTheTotal() throws Exception
	{
		String log = release("20", "60");

		// way and type are both 1 in this flow; infoid is the business id returned by the picker.
		assertTrue(log, log.matches("(?s).*/Talk/sjPublicHb \\{way=1, type=1, number=20, money=60, title=新店开业红包, imgs=Temp/old_img_1.png, infoid=1[,}].*"));
		Intent pay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// Fixed mode: 20 shares × 60 yuan = 1200, shown with two decimals as 1200.00.
		assertEquals("1200.00", pay.getStringExtra("payMoney"));
		// The payment's id, 1001, is not the business id 1 that was sent.
		assertEquals("1001", pay.getStringExtra("id"));
		assertEquals(API.TalkChoosePayMethod, pay.getStringExtra("api"));
	}

	@Test
	public void fixedShareBelowHalfAYuanIsRefused() throws Exception
	{
		// 0.3 yuan per share is under the 0.5 yuan minimum, so the form is rejected before any
		// request.
		String log = release("20", "0.3");

		assertFalse(log, log.contains("/Talk/sjPublicHb"));
		assertEquals("固定红包模式 ：单个红包金额不能少于0.5元", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void leadingZerosOfTheSharesAreDropped() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		MerchantReleaseRedEnvelopeActivity activity = Robolectric.buildActivity(MerchantReleaseRedEnvelopeActivity.class).setup().get();
		EditText shares = (EditText) activity.findViewById(R.id.et_task_num);
		shares.setText("0");
		shares.getText().append("0");
		// Typing 0 after 0 keeps a single 0.
		assertEquals("0", shares.getText().toString());
		shares.getText().append("8");
		// A non-zero digit replaces the lone leading zero: 0 followed by 8 becomes 8.
		assertEquals("8", shares.getText().toString());
	}
}
