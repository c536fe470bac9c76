package device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;

import launcher.AndroidHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's installing of the app, on Robolectric: Android installs the app before
 * its process starts, so before Application.onCreate (which Robolectric calls through
 * Instrumentation.callApplicationOnCreate) the device does what Android does at install
 * (AndroidHost.install). Robolectric's own Instrumentation shadow does the rest.
 */
@Implements(Instrumentation.class)
public class ShadowInstallingInstrumentation extends ShadowInstrumentation {
    @Implementation
    protected void callApplicationOnCreate(Application app) {
        AndroidHost.install(app);
        reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
    }

    @ForType(Instrumentation.class)
    interface InstrumentationReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}
