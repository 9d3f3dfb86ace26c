/*
 * Starts the main screen first, then opens the report screen for item Id 1, Type 1, and hands it
 * one local file path through getImgResult, waiting with Start.settle after each step. It then
 * lists Temp under the directory named by stub.oss.dir, expects exactly one upload there, and
 * fetches that name from App.Host to compare its bytes with the file.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.zendarix.yewuzhizhu.android.ui.ReportActivity;
import com.zendarix.yewuzhizhu.android.ui.main.MainActivity;

import host.Start;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** A picture picked for a report is uploaded (OSS) and served back by the backend at App.Host + its key. */
@RunWith(AppTestRunner.class)
public class UploadTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pickedPictureIsUploadedAndServedBack() throws Exception
	{
		// Set before any screen starts, so the upload lands in this test's fresh folder and the
		// listing below sees only this run's file.
		System.setProperty("stub.oss.dir", folder.newFolder("oss").getAbsolutePath());
		File picture = folder.newFile("picture.png");
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });

		ShadowChoreographer.setPaused(true);
		// The app is started first: it keeps the report reasons that the report screen lists.
		Robolectric.buildActivity(MainActivity.class).setup();
		Start.settle(2000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("Id", "1").putExtra("Type", "1");
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		// Called directly with a one-element array, as if the picker had returned this single
		// file.
		activity.getImgResult(new String[] { picture.getAbsolutePath() });
		Start.settle(1500);

		String[] uploaded = new File(System.getProperty("stub.oss.dir"), "Temp").list();
		assertEquals(1, uploaded.length);
		// The uploaded file's name under Temp is its key; the response must match the file byte
		// for byte even though the URL carries a suffix after @.
		try (InputStream in = new URL(App.Host + "Temp/" + uploaded[0] + "@2o_0l_120w_80q").openStream())
		{
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}
	}
}
