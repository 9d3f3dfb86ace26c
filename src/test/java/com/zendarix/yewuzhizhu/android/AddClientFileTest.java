package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.clientFile.AddClientFileActivity;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** A new client file is sent with the client's company, name and phone. */
@RunWith(AppTestRunner.class)
public class AddClientFileTest
{
	@Test
	public void clientIsSentWithNameAndPhone() throws Exception
	{
		UserInfo.mId = "10001";
		UserInfo.mToken = "token10001";
		UserInfo.save();
		long mark = AppTestRunner.logMark();
		ShadowChoreographer.setPaused(true);
		AddClientFileActivity activity = Robolectric.buildActivity(AddClientFileActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_company_name)).setText("广州恒达建材有限公司");
		((EditText) activity.findViewById(R.id.et_name)).setText("王芳");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
		activity.getTopSubmitView("创建").performClick();
		Start.settle(1500);

		String log = AppTestRunner.logSince(mark);
		assertTrue(log, log.matches("(?s).*/Customer/addInfo \\{[^\\n]*uname=王芳, [^\\n]*phone=13912345678,.*")
				&& log.contains("cname=广州恒达建材有限公司"));
	}
}
