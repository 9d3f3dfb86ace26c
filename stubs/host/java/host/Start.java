package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part, standing in for a phone: starts the backend stand-in on this machine, points the
 * app at it (setting app.server), launches the manifest's launcher activity through App in Robolectric,
 * follows the activities it starts, prints the texts of each screen's visible views and writes a PNG of
 * each window to target/start/. Usage: host.Start [port]
 */
public class Start
{
	public static void main(String[] args) throws Exception
	{
		BackendServer server = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.setProperty("app.server", "http://127.0.0.1:" + server.port() + "/");
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Phone
	{
		@Test
		public void launch() throws Exception
		{
			ShadowChoreographer.setPaused(true);
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
			new File("target/start").mkdirs();
			for (int screens = 0; activity != null && screens < 5; screens++)
			{
				settle(3000);
				show(activity);
				Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				activity = next == null || next.getComponent() == null ? null
						: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
	}

	/**
	 * Runs the main looper while the app's background requests come back, its clock and frames moving
	 * on with real time (the loading animations ask for a frame every few milliseconds).
	 */
	public static void settle(long millis) throws InterruptedException
	{
		ShadowChoreographer.setPaused(true);
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	static void show(Activity activity) throws Exception
	{
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name);
		View root = activity.getWindow().getDecorView();
		// A phone lays a new window out more than once (insets, the first frames); views that size their
		// children during layout rely on that.
		relayout(root);
		settle(200);
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println(texts);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start/" + name + ".png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: target/start/" + name + ".png)");
	}

	static void relayout(View view)
	{
		view.forceLayout();
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				relayout(((ViewGroup) view).getChildAt(i));
			}
		}
		view.requestLayout();
	}

	static void texts(View view, StringBuilder texts)
	{
		if (!view.isShown())
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
