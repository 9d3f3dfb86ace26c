/*
 * Tests Alipay payment of an order in both outcomes by setting the static paid field on PayTask
 * through reflection. A payment is started by writing a user into UserInfo, building PayActivity
 * with the order's extras, choosing the first mode and submitting. An unpaid result leaves the
 * screen open with a toast, and a paid one finishes it with PayActivity.Code.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.wallet.PayActivity;

import host.Start;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Paying a business order with Alipay: the billing stand-in answers unpaid unless a test says paid. */
@RunWith(AppTestRunner.class)
public class PayTest
{
	/**
	 * Resets to unpaid after each test, so a paid test cannot leak into the next one.
	 */
	@After
	public void unpaid() throws Exception
	{
		setAlipayPaid(false);
	}

	/** The one place that sets the billing stand-in to paid: tests alone. */
	private static void setAlipayPaid(boolean paid) throws Exception
	{
		Field field = PayTask.class.getDeclaredField("paid");
		field.setAccessible(true);
		// The field is static, so no instance is passed.
		field.setBoolean(null, paid);
	}

	private static PayActivity payWithAlipay() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("id", "1")
				.putExtra("api", API.InfosnewChoosePayMethod).putExtra("payMoney", "100.00").putExtra("money", "20.00");
		PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		activity.findViewById(R.id.ll_mode_1).performClick();
		// The first mode row is chosen before submitting.
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(2000);
		return activity;
	}

	@Test
	public void alipayUnpaidLeavesTheOrderUnpaid() throws Exception
	{
		PayActivity activity = payWithAlipay();
		assertFalse(activity.isFinishing());
		assertEquals("支付失败", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void alipayPaidClosesThePaymentWithItsResult() throws Exception
	{
		setAlipayPaid(true);
		PayActivity activity = payWithAlipay();
		assertTrue(activity.isFinishing());
		// The result code is compared with the screen's own Code constant.
		assertEquals(PayActivity.Code, org.robolectric.Shadows.shadowOf(activity).getResultCode());
	}
}
