package cn.com.valtedor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.BackendStub;

/**
 * Robolectric with the app's own httpclient (not android-all's old org.apache.http classes) and
 * the backend stand-in started once per JVM and shared with the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Runs for each test class the runner is made for.
		BackendStub.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// stubs. stays outside Robolectric's sandbox class loader, so the server started here and
		// reset() in tests touch the same static state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("stubs.")
				.build();
	}
}
