/*
 * Each test logs in through LoginTest, opens a wallet or deposit screen with Robolectric, clicks
 * and types into its views, and waits with Start.settle so requests and UI updates can finish.
 * Screens that a click starts are followed with next, which consumes the intent the shadow
 * application recorded. Backend traffic is checked by taking AppTestRunner.logMark before an
 * action and matching the text logSince returns against the expected path and parameters. When a
 * path is missing from that text, a check in the app stopped the request. Toast text, view
 * visibility and isFinishing show what the user would see.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.merchant.DepositActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.DepositRechargeActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.WithdrawDepositsActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.BankCardActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.BankCardEditActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletPayActivity;
import com.zendarix.yewuzhizhu.android.wxapi.WXPayEntryActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The wallet (balance, history, top-up, bank cards) and the merchant's deposit; payments stay unpaid. */
@RunWith(AppTestRunner.class)
public class WalletTest
{
	/** The screen the last click started, built as the system would. */
	static <T extends Activity> ActivityController<T> next(Class<T> cls) throws Exception
	{
		// Pops the oldest intent recorded since the last call, so a click must have started a
		// screen first; with none recorded, the intent is null and the next line throws.
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails here, before building, when the click opened a different screen than expected.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent gives the new screen the extras the app put in it.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		Start.settle(1000);
		return controller;
	}

	/** Logs in with LoginTest's login step. */
	static void logIn(String phone) throws Exception
	{
		// The login screen closing itself is taken as the sign that the login succeeded.
		assertTrue(LoginTest.login(phone, "123456").isFinishing());
	}

	/** Logs in, then opens the wallet as the 我的钱包 row does. */
	private static WalletActivity openWallet(String phone) throws Exception
	{
		logIn(phone);
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		Start.settle(1500);
		return wallet;
	}

	private static String toast()
	{
		// Expects the latest toast's view to be a TextView; with no toast shown, this throws a
		// NullPointerException.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void walletShowsBalanceAndHistory() throws Exception
	{
		// Taken before the wallet opens, so the request the wallet sends on start falls inside the
		// log window.
		long mark = AppTestRunner.logMark();
		WalletActivity wallet = openWallet("13800138000");

		// (?s) lets .* run across log lines; [,}] after the id means user_id=10001 is the whole
		// value, so 100012 would not match.
		assertTrue(AppTestRunner.logSince(mark).matches("(?s).*/Payment/myWallet \\{p=1, user_id=10001[,}].*"));
		assertEquals("1200.00", ((TextView) wallet.findViewById(R.id.textv_money)).getText().toString());
		View list = wallet.findViewById(R.id.rv);
		assertNotNull(ReleaseBusinessTest.find(list, "签到红包"));
		assertNotNull(ReleaseBusinessTest.find(list, "860.50"));
		((RecyclerView) list).scrollToPosition(2);
		Start.settle(300);
		for (String text : new String[] { "提现", "3000.00", "处理中", "2024-05-12 10:32" })
		{
			assertNotNull(text, ReleaseBusinessTest.find(list, text));
		}
		// The top-up entry stays hidden for this account, while the other test account uses it in
		// the top-up tests.
		assertEquals(View.GONE, wallet.findViewById(R.id.textv_pay).getVisibility());
	}

	@Test
	public void topUpByAlipayIsCappedAndStaysUnpaid() throws Exception
	{
		WalletActivity wallet = openWallet("13900139000");
		wallet.findViewById(R.id.textv_pay).performClick();
		WalletPayActivity pay = next(WalletPayActivity.class).get();

		long mark = AppTestRunner.logMark();
		pay.findViewById(R.id.textv_submit).performClick();
		Start.settle(500);
		// An empty amount is refused in the app, so no recharge request is sent.
		assertFalse(AppTestRunner.logSince(mark).contains("/Payment/recharge"));

		type(pay, R.id.et, "60000");
		// The field limits its own input: typing 60000 leaves 50000, and that capped value is what
		// gets sent.
		assertEquals("50000", ((EditText) pay.findViewById(R.id.et)).getText().toString());
		pay.findViewById(R.id.textv_submit).performClick();
		Start.settle(2000);

		String log = AppTestRunner.logSince(mark);
		// Without choosing a mode, the request carries payway=2; the screen then shows the failure
		// toast and stays open.
		assertTrue(log, log.matches("(?s).*/Payment/recharge \\{money=50000, payway=2, user_id=10002[,}].*"));
		assertEquals("支付失败", toast());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void topUpByWeChatStaysUnpaid() throws Exception
	{
		WalletActivity wallet = openWallet("13900139000");
		wallet.findViewById(R.id.textv_pay).performClick();
		ActivityController<WalletPayActivity> controller = next(WalletPayActivity.class);
		WalletPayActivity pay = controller.get();

		long mark = AppTestRunner.logMark();
		type(pay, R.id.et, "200");
		// Choosing this mode switches the request to payway=3.
		pay.findViewById(R.id.ll_mode_1).performClick();
		pay.findViewById(R.id.textv_submit).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Payment/recharge \\{money=200, payway=3, user_id=10002[,}].*"));

		// Pausing the pay screen before building the next one mimics leaving for the payment
		// screen and coming back.
		controller.pause();
		WXPayEntryActivity weChat = next(WXPayEntryActivity.class).get();
		// The entry screen finishes itself as soon as it is set up.
		assertTrue(weChat.isFinishing());
		controller.resume();
		Start.settle(300);
		assertFalse(pay.isFinishing());
		// Code is a static field on the entry screen, read after returning; here it must be -3.
		assertEquals(-3, WXPayEntryActivity.Code);
	}

	@Test
	public void deletingABankCardNeedsThePassword() throws Exception
	{
		WalletActivity wallet = openWallet("13800138000");
		wallet.findViewById(R.id.textv_bank_card).performClick();
		BankCardActivity cards = next(BankCardActivity.class).get();
		cards.findViewById(R.id.textv_top_submit_text).performClick();
		BankCardEditActivity edit = next(BankCardEditActivity.class).get();
		View list = edit.findViewById(R.id.ll_bank_card);
		// Tapping a card row selects it, which turns the top button into the delete action.
		ReleaseBusinessTest.find(list, "中国建设银行 (尾号1235)").performClick();
		TextView submit = (TextView) edit.findViewById(R.id.textv_top_submit);
		assertEquals("删除", submit.getText().toString());
		submit.performClick();
		// Delete first asks for the password in this panel and sends nothing yet.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_pwd).getVisibility());

		long mark = AppTestRunner.logMark();
		edit.findViewById(R.id.textv_pwd_submit_right).performClick();
		Start.settle(500);
		// Confirming with an empty password is refused without a request.
		assertFalse(AppTestRunner.logSince(mark).contains("/Payment/delBankcard"));

		type(edit, R.id.et_pwd, "123456");
		edit.findViewById(R.id.textv_pwd_submit_right).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// The selected card is sent as id=1002, together with the typed password and the user's
		// id.
		assertTrue(log, log.matches("(?s).*/Payment/delBankcard \\{id=1002, loginpwd=123456, user_id=10001[,}].*"));
		assertEquals(View.GONE, edit.findViewById(R.id.rl_pwd).getVisibility());
		assertNull(ReleaseBusinessTest.find(list, "中国建设银行 (尾号1235)"));
		// The panel closes, only the deleted card's row disappears, and the other card stays
		// listed.
		assertNotNull(ReleaseBusinessTest.find(list, "招商银行 (尾号1236)"));
	}

	@Test
	public void depositNeedsTheAgreementAndStaysUnpaid() throws Exception
	{
		logIn("13900139000");
		DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
		Start.settle(1500);
		assertEquals("1000.00元", ((TextView) deposit.findViewById(R.id.textv_margin_size)).getText().toString());
		deposit.findViewById(R.id.rl_deposit).performClick();
		DepositRechargeActivity recharge = next(DepositRechargeActivity.class).get();

		long mark = AppTestRunner.logMark();
		type(recharge, R.id.et_money, "800");
		// The agreement starts ticked, so this first click unticks it; the second click further
		// down ticks it again.
		recharge.findViewById(R.id.imgv_agree).performClick();
		recharge.findViewById(R.id.textv_submit).performClick();
		Start.settle(500);
		assertEquals("请先阅读并同意保证金协议", toast());
		// With the agreement unticked, the toast appears and no order is submitted.
		assertFalse(AppTestRunner.logSince(mark).contains("/Order/submitOrder"));

		recharge.findViewById(R.id.imgv_agree).performClick();
		recharge.findViewById(R.id.textv_submit).performClick();
		Start.settle(2000);
		String log = AppTestRunner.logSince(mark);
		// The typed amount of 800 goes into the order request; the payment then fails and the
		// screen stays open.
		assertTrue(log, log.matches("(?s).*/Order/submitOrder \\{money=800, user_id=10002[,}].*"));
		assertEquals("支付失败", toast());
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void depositWithdrawalIsCheckedThenSent() throws Exception
	{
		logIn("13900139000");
		DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class).setup().get();
		Start.settle(1500);
		deposit.findViewById(R.id.rl_deposit_size).performClick();
		WithdrawDepositsActivity withdraw = next(WithdrawDepositsActivity.class).get();
		assertEquals("可提现金额  1000.00元", ((TextView) withdraw.findViewById(R.id.textv_money)).getText().toString());

		long mark = AppTestRunner.logMark();
		type(withdraw, R.id.et_id, "lina@example.com");
		type(withdraw, R.id.et_id_auth, "lina@example.cn");
		type(withdraw, R.id.et_name, "李娜");
		type(withdraw, R.id.et_money, "50");
		withdraw.findViewById(R.id.textv_submit).performClick();
		// Checked at once, with no settle, so the checks run on the click itself; the two account
		// fields are compared before the amount.
		assertEquals("两次输入的帐号不一致", toast());
		type(withdraw, R.id.et_id_auth, "lina@example.com");
		withdraw.findViewById(R.id.textv_submit).performClick();
		assertEquals("提现金额不能小于100", toast());
		// The password panel stays hidden while any check fails; 50 is below the minimum of 100.
		assertEquals(View.GONE, withdraw.findViewById(R.id.rl_withdraw).getVisibility());

		type(withdraw, R.id.et_money, "300");
		withdraw.findViewById(R.id.textv_submit).performClick();
		// Passing the checks opens the password panel, which shows the amount with 元 appended.
		assertEquals("300元", ((TextView) withdraw.findViewById(R.id.textv_withdraw_money)).getText().toString());
		type(withdraw, R.id.et_pwd, "123456");
		withdraw.findViewById(R.id.textv_withdraw_submit_right).performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		// Parameters are logged in this order: account, name, amount, password, then user_id.
		assertTrue(log, log.matches("(?s).*/Order/submitCash \\{account=lina@example.com, uname=李娜, money=300, loginpwd=123456, user_id=10002[,}].*"));
		assertEquals("提现申请已提交", toast());
		// A successful submit shows the toast and closes the withdrawal screen.
		assertTrue(withdraw.isFinishing());
	}
}
