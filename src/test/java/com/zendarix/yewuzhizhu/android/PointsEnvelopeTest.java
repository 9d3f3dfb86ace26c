/*
 * Drives the points centre and the red envelope screens against the test backend after logging in
 * one of two seeded accounts through WalletTest. Each test marks the runner's log, clicks through
 * the screens, then matches the request lines that followed the mark and reads the rendered rows.
 * next fetches the activity a click started, and row narrows a lookup to one list item so that ids
 * repeated across rows resolve to the right one. Request patterns end user_id=… with [,}], so a
 * longer id sharing the same prefix cannot match.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.integral.IntegralActivity;
import com.zendarix.yewuzhizhu.android.ui.integral.IntegralBillActivity;
import com.zendarix.yewuzhizhu.android.ui.integral.IntegralPrizeActivity;
import com.zendarix.yewuzhizhu.android.ui.integral.IntegralStoreActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantRedEnvelopeActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantRedEnvelopeInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.MerchantRedEnvelopeListActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.RedEnvelopeInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.RedEnvelopeListActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The points centre (check-in, history, prizes, store) and red envelopes: promoted ones and a merchant's to grab. */
@RunWith(AppTestRunner.class)
public class PointsEnvelopeTest
{
	/**
	 * Returns the activity that the last click started, unwrapped from WalletTest.next with get().
	 */
	private static <T extends Activity> T next(Class<T> cls) throws Exception
	{
		return WalletTest.next(cls).get();
	}

	/** The list row (a child of the list) that shows the text. */
	private static View row(View list, String text)
	{
		View view = ReleaseBusinessTest.find(list, text);
		assertNotNull(text, view);
		// Climbs from the matched text to the list's direct child, so findViewById on the result
		// searches that row alone and not the first row that has the id.
		while (view.getParent() != list)
		{
			view = (View) view.getParent();
		}
		return view;
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 张伟 logged in, on the points centre (its callers pass no extras). */
	private static IntegralActivity openPoints() throws Exception
	{
		// Logs in as user 10001, the id that every request pattern in the points tests expects.
		WalletTest.logIn("13800138000");
		IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		Start.settle(1500);
		return points;
	}

	@Test
	public void checkInIsSentAndThePointsReload() throws Exception
	{
		IntegralActivity points = openPoints();
		assertEquals("张伟 3积分", text(points, R.id.textv_name));
		assertEquals("已经连续签到3天", text(points, R.id.textv_explain));

		long mark = AppTestRunner.logMark();
		// The second click, after the first request has settled, must not send another check-in.
		points.findViewById(R.id.textv_sign_in).performClick();
		Start.settle(1500);
		points.findViewById(R.id.textv_sign_in).performClick();
		Start.settle(500);

		String log = AppTestRunner.logSince(mark);
		// Check-in must come first and the points reload after it, both for user 10001.
		assertTrue(log, log.matches("(?s).*/User/check_in \\{user_id=10001[,}].*/User/getUserPointInfo \\{user_id=10001[,}].*"));
		// split yields one more piece than there are occurrences, for example one check-in gives 2
		// pieces and so 1; the reload after it keeps the last piece non-empty.
		assertEquals(log, 1, log.split("/User/check_in ").length - 1);
	}

	@Test
	public void historyListsGainsAndSpending() throws Exception
	{
		IntegralActivity points = openPoints();
		long mark = AppTestRunner.logMark();
		points.findViewById(R.id.rl_integral_bill).performClick();
		IntegralBillActivity bill = next(IntegralBillActivity.class);

		String log = AppTestRunner.logSince(mark);
		// p=1 is the first page of the history.
		assertTrue(log, log.matches("(?s).*/User/getUserPointDetail \\{p=1, user_id=10001[,}].*"));
		assertEquals("3", text(bill, R.id.textv_integral));
		View list = bill.findViewById(R.id.rv_integral_bill);
		// Rows are located by their description text; a gain shows with a plus sign and spending
		// with a minus sign.
		assertEquals("+10", ((TextView) row(list, "专注中小企业数字化服务，响应快，售后有保障。").findViewById(R.id.textv_integral)).getText().toString());
		assertEquals("-500", ((TextView) row(list, "资源丰富，欢迎同行交流合作，共同拓展业务。").findViewById(R.id.textv_integral)).getText().toString());
	}

	@Test
	public void prizesShowTheirState() throws Exception
	{
		IntegralActivity points = openPoints();
		long mark = AppTestRunner.logMark();
		points.findViewById(R.id.ll_my_prize).performClick();
		IntegralPrizeActivity prizes = next(IntegralPrizeActivity.class);

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/User/myPrize \\{p=1, user_id=10001[,}].*"));
		View list = prizes.findViewById(R.id.rv_integral_prize);
		View charger = row(list, "充电宝");
		assertEquals("500 积分", ((TextView) charger.findViewById(R.id.textv_integral)).getText().toString());
		assertEquals("已兑", ((TextView) charger.findViewById(R.id.textv_count)).getText().toString());
		// The same textv_count field shows the state of each prize row.
		assertEquals("待处理", ((TextView) row(list, "保温杯").findViewById(R.id.textv_count)).getText().toString());
	}

	@Test
	public void storeExchangeSendsTheItemAndPhone() throws Exception
	{
		IntegralActivity points = openPoints();
		points.findViewById(R.id.rl_integral_store).performClick();
		IntegralStoreActivity store = next(IntegralStoreActivity.class);
		View cup = row(store.findViewById(R.id.rv_integral_store), "保温杯");
		assertEquals("800 积分", ((TextView) cup.findViewById(R.id.textv_integral)).getText().toString());
		// The exchange button only reveals the phone form; nothing is sent until textv_convert is
		// clicked.
		cup.findViewById(R.id.textv_submit).performClick();
		assertEquals(View.VISIBLE, cup.findViewById(R.id.ll_convert).getVisibility());

		long mark = AppTestRunner.logMark();
		((EditText) cup.findViewById(R.id.et_phone)).setText("1380013800");
		// A ten-digit number is refused with a toast and no order request, which the contains
		// check below confirms.
		cup.findViewById(R.id.textv_convert).performClick();
		Start.settle(500);
		assertEquals("请输入正确的手机号码", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(AppTestRunner.logSince(mark).contains("/User/SubmitPointOrder"));

		((EditText) cup.findViewById(R.id.et_phone)).setText("13800138000");
		cup.findViewById(R.id.textv_convert).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// The order carries the item id 1002, the eleven-digit phone and the user id; afterwards
		// the form hides again.
		assertTrue(log, log.matches("(?s).*/User/SubmitPointOrder \\{id=1002, phone=13800138000, user_id=10001[,}].*"));
		assertEquals("兑换成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(View.GONE, cup.findViewById(R.id.ll_convert).getVisibility());
	}

	@Test
	public void promotedEnvelopesAndTheirClaimers() throws Exception
	{
		// Logs in the second account, user 10002, which owns the promoted envelopes.
		WalletTest.logIn("13900139000");
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		Start.settle(1500);
		long mark = AppTestRunner.logMark();
		// The wallet's top-bar text button opens the promoted envelope list.
		wallet.findViewById(R.id.textv_top_submit_text).performClick();
		RedEnvelopeListActivity promoted = next(RedEnvelopeListActivity.class);

		View list = promoted.findViewById(R.id.rv);
		assertNotNull(ReleaseBusinessTest.find(list, "李娜"));
		assertNotNull(ReleaseBusinessTest.find(list, "推广红包3个,已推广人数20人"));
		View lucky = row(list, "运气红包");
		assertEquals("已领12/12", ((TextView) lucky.findViewById(R.id.textv_count)).getText().toString());
		lucky.findViewById(R.id.ll_item).performClick();
		RedEnvelopeInfoActivity claimers = next(RedEnvelopeInfoActivity.class);

		String log = AppTestRunner.logSince(mark);
		// The list request must come before the detail request for talk 1002, both for user 10002.
		assertTrue(log, log.matches("(?s).*/Payment/sendHblist \\{p=1, user_id=10002[,}].*/Payment/sjHbdetail \\{talkid=1002, p=1, user_id=10002[,}].*"));
		View people = claimers.findViewById(R.id.rv);
		assertNotNull(ReleaseBusinessTest.find(people, "已推广人数3人,剩余1200.00元"));
		assertEquals("860.50", ((TextView) row(people, "王芳").findViewById(R.id.textv_money)).getText().toString());
		assertNotNull(row(people, "张伟"));
	}

	@Test
	public void grabbingAndOpeningAMerchantsEnvelope() throws Exception
	{
		WalletTest.logIn("13800138000");
		MerchantRedEnvelopeListActivity grab = Robolectric.buildActivity(MerchantRedEnvelopeListActivity.class).setup().get();
		Start.settle(1500);
		row(grab.findViewById(R.id.rv_black), "李娜").findViewById(R.id.ll_item).performClick();
		WebActivity page = next(WebActivity.class);
		// The merchant row opens a web page for that envelope rather than a native screen.
		assertTrue(page.getIntent().getStringExtra("Url").endsWith("/web/talk_wapurl_2.html"));

		long mark = AppTestRunner.logMark();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Feeds the page's WebViewClient an in-app URL as if the page had navigated there; its
		// query carries id 1002, share 0 and a percent-encoded text.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://yewuzhizhu/redenvelope?id=1002&share=0&text=%E6%8A%A2");
		Start.settle(1500);
		MerchantRedEnvelopeActivity envelope = next(MerchantRedEnvelopeActivity.class);
		assertEquals("李娜", text(envelope, R.id.textv_name));
		assertEquals("上海华辰贸易有限公司发福利啦！", text(envelope, R.id.textv_content));

		envelope.findViewById(R.id.textv_red_envelope).performClick();
		Start.settle(1500);
		String log = AppTestRunner.logSince(mark);
		// Opening the envelope first records the look, then the grab, each with envelope id 1002
		// and user 10001.
		assertTrue(log, log.matches("(?s).*/Talk/lookSjHb \\{id=1002, user_id=10001[,}].*/User/getsjHb \\{id=1002, user_id=10001[,}].*"));
		assertTrue(envelope.isFinishing());
		MerchantRedEnvelopeInfoActivity opened = next(MerchantRedEnvelopeInfoActivity.class);
		assertEquals("1200.00", text(opened, R.id.textv_money));
		assertEquals("李娜的红包", text(opened, R.id.textv_name));
	}
}
