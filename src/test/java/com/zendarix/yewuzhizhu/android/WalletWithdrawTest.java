/*
 * Each test marks the user as logged in by setting UserInfo directly, opens the wallet, follows
 * the 银行卡 row to the card list and taps one card to reach the withdrawal screen. withdraw then
 * types an amount, submits, enters the password in the panel that opens and confirms. The log text
 * from that window is matched against the bankSubmitCash request to check the amount actually
 * sent.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.wallet.BankCardActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletWithdrawActivity;

import host.Start;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

/** Withdrawing from the wallet to a bank card: the amount, card and password reach the backend. */
@RunWith(AppTestRunner.class)
public class WalletWithdrawTest
{
	/** Wallet → 银行卡 → the stand-in's first card (balance 1200.00). */
	private static WalletWithdrawActivity openWithdraw() throws Exception
	{
		// Id and token are set and saved instead of going through the login screen, so later
		// requests run as user 10001.
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		Start.settle(1500);
		wallet.findViewById(R.id.textv_bank_card).performClick();
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BankCardActivity cards = Robolectric.buildActivity(BankCardActivity.class, next).setup().get();
		Start.settle(500);
		ArrayList<View> rows = new ArrayList<View>();
		// Searches the whole window for a view showing the card's text; if none matches, rows
		// stays empty and get(0) throws.
		cards.getWindow().getDecorView().findViewsWithText(rows, "中国工商银行 (尾号1234)", View.FIND_VIEWS_WITH_TEXT);
		rows.get(0).performClick();
		next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returned without settling; withdraw settles after its confirm step.
		return Robolectric.buildActivity(WalletWithdrawActivity.class, next).setup().get();
	}

	private static String withdraw(WalletWithdrawActivity activity, String amount) throws Exception
	{
		long mark = AppTestRunner.logMark();
		((EditText) activity.findViewById(R.id.et)).setText(amount);
		// Submitting the amount opens the password panel, whose field and confirm button are used
		// next.
		activity.findViewById(R.id.textv_submit).performClick();
		((EditText) activity.findViewById(R.id.et_pwd)).setText("123456");
		activity.findViewById(R.id.textv_withdraw_submit_right).performClick();
		Start.settle(1500);
		return AppTestRunner.logSince(mark);
	}

	@Test
	public void withdrawalIsSentToTheChosenCard() throws Exception
	{
		WalletWithdrawActivity activity = openWithdraw();
		String log = withdraw(activity, "100");

		// [^\n]* keeps the parameters on the same log line as the path, so bankid and money must
		// belong to this request.
		assertTrue(log, log.matches("(?s).*/Payment/bankSubmitCash \\{[^\\n]*bankid=1001, money=100, loginpwd=123456[,}].*"));
		assertTrue(activity.isFinishing());
		// On success the screen finishes with result code 200 for whichever screen opened it.
		assertEquals(200, Shadows.shadowOf(activity).getResultCode());
	}

	@Test
	public void amountAboveTheBalanceIsCutToTheBalance() throws Exception
	{
		WalletWithdrawActivity activity = openWithdraw();
		String log = withdraw(activity, "5000");

		// 5000 is above the balance of 1200, and the request carries 1200 instead.
		assertTrue(log, log.matches("(?s).*/Payment/bankSubmitCash \\{[^\\n]*bankid=1001, money=1200, loginpwd=123456[,}].*"));
	}

	@Test
	public void amountTypedFromThePointIsSent() throws Exception
	{
		WalletWithdrawActivity activity = openWithdraw();
		((EditText) activity.findViewById(R.id.et)).setText(".");
		String log = withdraw(activity, ".5");

		assertTrue(log, log.matches("(?s).*/Payment/bankSubmitCash \\{[^\\n]*bankid=1001, money=0.5, loginpwd=123456[,}].*"));
	}
}
