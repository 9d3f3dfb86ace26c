/*
 * Walks from the wallet's card list to the add-card screen, fills in a card number, picks a bank
 * and a region from their pickers, then checks the save request and the result. The card list
 * starts with zero money and an empty bank list in its extras, and the add screen is built from
 * the intent the list actually started. The request is read from the backend log after a mark.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.wallet.AddBankCardActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.BankCardActivity;

import host.Start;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

/** Adding a bank card from the wallet's card list: the card, bank and province are saved. */
@RunWith(AppTestRunner.class)
public class AddBankCardTest
{
	/**
	 * Clicks the last of the views whose text contains the given text, where the picker entry is
	 * expected to be; with no match, get(-1) throws.
	 */
	private static void tap(Activity activity, String text)
	{
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(views.size() - 1).performClick();
	}

	@Test
	public void cardIsSavedAndTheListReturns() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankCardActivity.class)
				.putExtra("Money", "0.00").putExtra("BankList", new ArrayList<HashMap<String, String>>());
		BankCardActivity cards = Robolectric.buildActivity(BankCardActivity.class, intent).setup().get();
		cards.findViewById(R.id.textv_add).performClick();
		// The 1.5 s settle lets the card list's own loading finish before its started intent is
		// taken.
		Start.settle(1500);
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		AddBankCardActivity activity = Robolectric.buildActivity(AddBankCardActivity.class, next).setup().get();
		Start.settle(500);

		((EditText) activity.findViewById(R.id.et_bank_card)).setText("6222020200112233445");
		activity.findViewById(R.id.ll_bank_name).performClick();
		Start.settle(300);
		// Each picker opens on a click and needs a short settle before its entry can be found and
		// tapped.
		tap(activity, "招商银行");
		activity.findViewById(R.id.ll_bank_city).performClick();
		Start.settle(300);
		tap(activity, "北京");
		long mark = AppTestRunner.logMark();
		activity.findViewById(R.id.textv_submit).performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		// One picked region fills both province and city, and the card number is sent under the
		// key bandcard; city must end at a comma or brace.
		assertTrue(log, log.matches("(?s).*/Payment/saveBankcardInfo \\{[^\\n]*bandcard=6222020200112233445, name=招商银行, province=北京, city=北京[,}].*"));
		assertTrue(activity.isFinishing());
		// The add screen finishes with result code 200 after the save.
		assertEquals(200, Shadows.shadowOf(activity).getResultCode());
	}
}
