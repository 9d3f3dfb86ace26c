/*
 * Drives the app's photo screens in Robolectric with native graphics, using solid-colour PNG files
 * written into a temporary folder. The picker test registers Media as the media store so the
 * picker lists those files. It walks from the post screen through the picker and back by
 * delivering the picker's result by hand, then checks the publish request in the runner's log and
 * the uploads in the stub store folder. The gallery and viewer tests long-press the image and
 * finish in save, while the thumbnail test loads one file into two view.ImageView sizes and
 * compares aspect ratios.
 */
package com.zendarix.yewuzhizhu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.ui.photo.GalleryActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.PhotoActivity;
import com.zendarix.yewuzhizhu.android.ui.photo.ViewImgActivity;
import com.zendarix.yewuzhizhu.android.ui.talk.ReleaseTalkActivity;

import host.Start;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The app's own picture picker hands the picked pictures to the post; the image viewers show their position and save a picture. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest
{
	/**
	 * A fresh directory per test holds the generated pictures and the stub upload folder, so files
	 * from one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The phone's picture store: the pictures listed in paths. */
	public static class Media extends FriendsTest.PhoneBook
	{
		/**
		 * Static because Robolectric constructs the provider itself, so the test cannot pass paths
		 * in; it must be set before setupContentProvider and any query.
		 */
		static String[] paths = new String[0];

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// The cursor has one column, DATA, and projection, selection, args and order are
			// ignored, so every query returns each path as one row in array order; an empty array
			// gives an empty cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths)
			{
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}
	}

	/**
	 * Writes a solid-colour PNG of the given colour into dir and returns its absolute path, ready
	 * to use as a media store DATA value.
	 */
	private String picture(File dir, String name, int color) throws Exception
	{
		File file = new File(dir, name);
		// 160 x 120 gives the 4:3 shape that the thumbnail test's ratio check depends on.
		Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument of 100 has no effect and the pixels read
			// back exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** Holds a finger on the view until its long press fires, then lifts it. */
	private static void longPress(View view) throws Exception
	{
		// Both events share this down time, so the view treats them as one gesture.
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds the press for 1500 ms, well past the platform's default long-press timeout, before
		// the finger lifts.
		Start.settle(1500);
		// Lifts at the same point as the press, so the gesture ends as a long press and not as a
		// drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Start.settle(300);
	}

	/** Confirms the save dialog and checks the picture landed in the phone's Pictures folder. */
	private static void save(Activity activity) throws Exception
	{
		// The save dialog is taken as the content frame's last child, the view added most recently
		// by the long press.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		ReleaseBusinessTest.find(content.getChildAt(content.getChildCount() - 1), "保存").performClick();
		Start.settle(1500);
		assertEquals("图片已保存手机", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// The count of 1 holds only if the public Pictures folder was empty before this save.
		String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
		assertEquals(1, saved.length);
		// Passing the name as the message shows the actual file name when it does not match ywzz
		// followed by 32 word characters and .png.
		assertTrue(saved[0], saved[0].matches("ywzz\\w{32}\\.png"));
	}

	@Test
	public void picturesPickedInTheAppsPickerReachThePost() throws Exception
	{
		// Sends the stub upload store to a temporary folder; the last assertion counts the files
		// in its Square subfolder.
		System.setProperty("stub.oss.dir", folder.newFolder("oss").getAbsolutePath());
		File camera = folder.newFolder("Camera");
		// Three files in a folder named Camera, so the picker shows a Camera entry that holds
		// a.png, b.png and c.png.
		Media.paths = new String[] { picture(camera, "a.png", Color.RED), picture(camera, "b.png", Color.BLUE), picture(camera, "c.png", Color.GREEN) };
		// Binds Media to the media store authority, so the picker's query returns the three
		// generated paths.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		LoginTest.login("13800138000", "123456");
		ReleaseTalkActivity post = Robolectric.buildActivity(ReleaseTalkActivity.class).setup().get();
		post.findViewById(R.id.rl_up_img).performClick();
		ViewGroup content = (ViewGroup) post.findViewById(android.R.id.content);
		// The upload chooser is the content frame's last child; its photo option must start the
		// app's picker for a result.
		content.getChildAt(content.getChildCount() - 1).findViewById(R.id.textv_photo).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(post).getNextStartedActivityForResult();
		assertEquals(PhotoActivity.class.getName(), pick.intent.getComponent().getClassName());

		PhotoActivity picker = Robolectric.buildActivity(PhotoActivity.class, pick.intent).setup().get();
		Start.settle(1500);
		View grid = picker.findViewById(R.id.rv_photo);
		// Touches the Camera entry and then a.png and c.png; only the two pictures count, so the
		// result below holds exactly 2 paths.
		AuthTest.touch(((View) ReleaseBusinessTest.find(grid, "Camera").getParent()).findViewById(R.id.imgv));
		AuthTest.touch(((View) ReleaseBusinessTest.find(grid, "a.png").getParent()).findViewById(R.id.imgv));
		AuthTest.touch(((View) ReleaseBusinessTest.find(grid, "c.png").getParent()).findViewById(R.id.imgv));
		picker.findViewById(R.id.textv_submit).performClick();
		Start.settle(2000);
		assertTrue(picker.isFinishing());
		ShadowActivity result = Shadows.shadowOf(picker);
		String[] picked = result.getResultIntent().getStringArrayExtra("path");
		assertEquals(2, picked.length);

		// Hands the picker's result back to the post with the original request intent, as the two
		// separately built activities are not linked.
		Shadows.shadowOf(post).receiveResult(pick.intent, result.getResultCode(), result.getResultIntent());
		Start.settle(2500);
		((EditText) post.findViewById(R.id.et)).setText("新到两款样品");
		// Only log lines written after this mark are checked, so earlier logins and loads cannot
		// satisfy the pattern.
		long mark = AppTestRunner.logMark();
		post.getTopSubmitView("发布").performClick();
		Start.settle(2500);
		String log = AppTestRunner.logSince(mark);
		// (?s) lets .* cross lines, while [^\n]* keeps imgs on the same line as the publishTalk
		// request; two Square/ entries match the two picked files.
		assertTrue(log, log.matches("(?s).*/Talk/publicTalk \\{[^\\n]*imgs=Square/\\w+,Square/\\w+,.*"));
		assertEquals(2, new File(System.getProperty("stub.oss.dir"), "Square").list().length);
	}

	@Test
	public void galleryShowsItsPositionAndSavesThePicture() throws Exception
	{
		String host = App.Host;
		String[] urls = { host + "img/talk_img_1_1.png", host + "img/talk_img_1_2.png", host + "img/talk_img_1_3.png" };
		// Position 1 is zero-based, so the page label should read 2 of 3.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("Url", urls).putExtra("Positio", 1);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		Start.settle(2000);
		assertEquals("2 / 3", ((TextView) gallery.findViewById(R.id.textv_page)).getText().toString());
		longPress(gallery.findViewById(R.id.gv));
		save(gallery);
	}

	@Test
	public void galleryOpenedWithNoPicturesStaysOpen() throws Exception
	{
		// The Url array is empty and no position is given.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("Url", new String[0]);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		Start.settle(500);
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void pictureShownAsASquareThumbnailIsShownWholeInALargerView() throws Exception
	{
		String path = picture(folder.getRoot(), "p.png", Color.RED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The same file goes into a 40 x 40 view and a 320 x 240 view; the two calls differ only
		// in their first flag.
		view.ImageView thumbnail = new view.ImageView(activity), large = new view.ImageView(activity);
		LinearLayout box = new LinearLayout(activity);
		box.addView(thumbnail, new LinearLayout.LayoutParams(40, 40));
		box.addView(large, new LinearLayout.LayoutParams(320, 240));
		activity.setContentView(box);
		Start.settle(300);
		thumbnail.setImageBitmap(path, true, true, true);
		Start.settle(1000);
		large.setImageBitmap(path, false, true, true);
		Start.settle(1000);
		// The picture is 160 x 120: the large view keeps its 4:3, not the thumbnail's square crop.
		Bitmap shown = ((BitmapDrawable) large.getDrawable()).getBitmap();
		// The check avoids division: width * 3 equals height * 4 exactly for 4:3, so 160 x 120
		// gives 480 = 480, while a 40 x 40 square crop gives 120 against 160.
		assertEquals(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() * 3, shown.getHeight() * 4);
	}

	@Test
	public void viewerSavesThePicture() throws Exception
	{
		// The viewer takes a single Url string, not the array that the gallery takes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImgActivity.class).putExtra("Url", App.Host + "img/member_avatar_1.png");
		ViewImgActivity viewer = Robolectric.buildActivity(ViewImgActivity.class, intent).setup().get();
		Start.settle(2000);
		longPress(viewer.findViewById(R.id.imgv));
		save(viewer);
	}
}
