package com.zendarix.yewuzhizhu.android;

import backend.BackendServer;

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

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend").doNotAcquireClass(AppTestRunner.class.getName()).build();
	}
}
