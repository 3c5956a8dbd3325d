package archer.bigkool.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Start: brings up the manifest's launcher activity under Robolectric, the host here, with the
 * log printed. The README's start command runs it; the plain test command does not.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws ClassNotFoundException {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// INTERNET is granted on install; this device has no Google Play services to tell the
		// Facebook SDK an advertising id.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		System.out.println("Started " + activity.getClass().getName() + ": " + activity.getTitle());
	}
}
