package in.co.gallenix.moryatools;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the stub shop server (package stub) loaded once for the whole JVM rather than
 * once per Robolectric sandbox, so that every test talks to the same running server.
 */
public class ShopRunner extends RobolectricTestRunner {

    public ShopRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub")
                .build();
    }
}
