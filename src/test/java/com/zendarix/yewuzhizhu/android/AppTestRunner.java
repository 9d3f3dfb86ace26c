package com.zendarix.yewuzhizhu.android;

import backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against one backend stand-in for the whole JVM, started on a free port
 * before App reads its server setting. The backend's classes stay outside the sandbox, so a test reaches
 * the same server that the app talks to.
 */
public class AppTestRunner extends RobolectricTestRunner
{
	public static BackendServer backend;

	public AppTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
		synchronized (AppTestRunner.class)
		{
			if (backend == null)
			{
				try
				{
					backend = BackendServer.start(0);
				}
				catch (Exception e)
				{
					throw new InitializationError(e);
				}
				System.setProperty("app.server", "http://127.0.0.1:" + backend.port() + "/");
			}
		}
	}

	/** Where the backend's request log ends now. */
	public static long logMark()
	{
		return new File("target/backend.log").length();
	}

	/** The requests the backend logged since the mark. */
	public static String logSince(long mark) throws IOException
	{
		byte[] log = Files.readAllBytes(Paths.get("target/backend.log"));
		return new String(log, (int) mark, log.length - (int) mark, StandardCharsets.UTF_8);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend").doNotAcquireClass(AppTestRunner.class.getName()).build();
	}
}
