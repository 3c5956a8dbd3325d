/*
 * Each test starts ArcherBigkoolClient afresh, so FacebookNativeHandle is initialised with the
 * activity's callback manager before any call the game makes. Login and game request screens are
 * never shown: a test takes the intent the SDK started, builds the answer those screens would
 * give, and hands it to the activity with receiveResult, which passes it through onActivityResult
 * to the callback manager. All https traffic in the JVM goes to the Graph handler, which records
 * each URL in graphRequests and answers from reply. Graph answers arrive asynchronously, so the
 * invite tests wait with awaitGame before reading the game's calls.
 */
package archer.bigkool.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Facebook's jobs through the launcher activity, as the game calls them; what reaches the game is
 * read from the native stand-in's log. The test answers for Facebook's login screen and, in
 * process, for its Graph server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookNativeHandleTest {
	/**
	 * A copy-on-write list, because Graph appends from whichever thread makes the request while
	 * the test thread iterates it in query.
	 */
	private static final List<URL> graphRequests = new CopyOnWriteArrayList<>();
	/**
	 * URL.setURLStreamHandlerFactory may be called only once per JVM and throws on a second call,
	 * so this static flag lets setUp install it just the first time.
	 */
	private static boolean graphInstalled;

	private Activity activity;

	@Before
	public void setUp() {
		if (!graphInstalled) {
			// Returning null for any other protocol leaves it to the default handlers; every https
			// URL, not just Graph's, is answered by reply.
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Graph() : null);
			graphInstalled = true;
		}
		// The list is static and would otherwise carry requests over from earlier tests.
		graphRequests.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		// This device has no Google Play services to tell the SDK an advertising id.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// setup() runs onCreate through onResume, so the SDK and handler are ready and the
		// callback manager is the one this activity forwards results to.
		activity = Robolectric.buildActivity(ArcherBigkoolClient.class).setup().get();
	}

	/**
	 * Each call from the handle to the game is logged as "name(status | user id | token)": cancel
	 * gives status 2, a login error gives 1, and granted permissions give 200 with user 42 and the
	 * token.
	 */
	@Test
	public void loginResultReachesTheGame() throws Exception {
		FacebookNativeHandle.setFBAppID("1122334455");
		assertEquals("OK", FacebookNativeHandle.doLoginFB());
		// Every doLoginFB asks for public_profile alone, and the id set with setFBAppID is the
		// application id in the login request.
		Intent login = loginStarted("public_profile");
		assertEquals("1122334455", ReflectionHelpers.callInstanceMethod(request(login), "getApplicationId"));
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("loginFBCallbackCocos(2 |  | )"), game());

		FacebookNativeHandle.doLoginFB();
		login = loginStarted("public_profile");
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, loginAnswer(login, "createErrorResult",
				ClassParameter.from(String.class, "denied"), ClassParameter.from(String.class, null)));
		assertEquals("loginFBCallbackCocos(1 |  | )", game().get(1));

		FacebookNativeHandle.doLoginFB();
		login = loginStarted("public_profile");
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, granted(login, "public_profile"));
		assertEquals("loginFBCallbackCocos(200 | 42 | t0k3n)", game().get(2));
		assertTrue(FacebookNativeHandle.isFacebookLogin());
		assertEquals("42", FacebookNativeHandle.getUserId());

		// resetTokenFB drops the current login, so the user id becomes "".
		FacebookNativeHandle.resetTokenFB();
		assertFalse(FacebookNativeHandle.isFacebookLogin());
		assertEquals("", FacebookNativeHandle.getUserId());
	}

	/**
	 * The current token lacks user_friends, so the invite first starts a login asking for that
	 * permission alone and fetches friends only after it is granted.
	 */
	@Test
	public void inviteAsksForFriendsThenHandsPagesToTheGame() throws Exception {
		AccessToken.setCurrentAccessToken(token("public_profile"));
		FacebookNativeHandle.doInviteFriend("");
		Intent login = loginStarted("user_friends");
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, granted(login, "public_profile", "user_friends"));
		awaitGame(3);
		assertEquals(Arrays.asList("showBI()", "hideBI()",
				"showListFriendFBWithData(1,2 | Ann,Bảo | https://p/1,https://p/2 | QVFI(3D | 0)"), game());
		String first = query("/me/invitable_friends").get(0);
		// The first page asks for 20 friends and sends no cursor.
		assertTrue(first.contains("limit=20") && !first.contains("after="));

		// The game hands back the cursor as it received it, with an opening parenthesis where
		// Graph's cursor has a percent sign.
		FacebookNativeHandle.doInviteFriend("QVFI(3D");
		awaitGame(6);
		assertEquals("showListFriendFBWithData(3 | Cúc | https://p/3 |  | 1)", game().get(5));
		String next = query("/me/invitable_friends").get(1);
		// The percent sign is restored and then encoded again, so the query holds %25.
		assertTrue(next.contains("limit=20") && next.contains("after=QVFI%253D"));
	}

	/**
	 * Both a missing token and one whose expiry has passed end with the busy indicator hidden and
	 * an error message, and neither sends any Graph request.
	 */
	@Test
	public void inviteWithoutAUsableTokenEndsTheBusyIndicatorWithAMessage() {
		AccessToken.setCurrentAccessToken(null);
		FacebookNativeHandle.doInviteFriend("");
		AccessToken.setCurrentAccessToken(new AccessToken("t0k3n", FacebookSdk.getApplicationId(), "42",
				Arrays.asList("user_friends"), null, null, new Date(1000), null));
		FacebookNativeHandle.doInviteFriend("");
		List<String> calls = game();
		assertEquals(6, calls.size());
		// Steps by three: one group of calls for each invite attempt.
		for (int i = 0; i < 6; i += 3) {
			assertEquals(Arrays.asList("showBI()", "hideBI()"), calls.subList(i, i + 2));
			assertTrue(calls.get(i + 2).startsWith("showMessageDialogWith(Có lỗi"));
		}
		assertTrue(graphRequests.isEmpty());
	}

	/**
	 * The comma-separated ids go to the dialog's "to" parameter; a result naming the request and
	 * its recipients reaches the game as the ids and their count, here 2.
	 */
	@Test
	public void gameRequestResultReachesTheGame() {
		FacebookNativeHandle.showGameRequestDialogTo("1,2");
		Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("1,2", NativeProtocol.getMethodArgumentsFromIntent(dialog).getBundle("params").getString("to"));
		Bundle results = new Bundle();
		results.putString("request", "99");
		results.putString("to[0]", "1");
		results.putString("to[1]", "2");
		shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, results, null));
		assertEquals(Arrays.asList("sendListFriendInviteToCocos(1,2 | 2)"), game());

		FacebookNativeHandle.showGameRequestDialogTo("1");
		dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
		// An error result in place of request data reaches the game as an error message instead.
		shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK,
				NativeProtocol.createProtocolResultIntent(dialog, null, new FacebookException("network")));
		assertTrue(game().get(1).startsWith("showMessageDialogWith(Có lỗi"));
	}

	/** The calls the game received, in order. */
	private static List<String> game() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Runs the main looper until the game has received count calls, while Graph answers. */
	private static void awaitGame(int count) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds; it returns without failing, and the
		// assertions after it report a call that never came.
		for (int i = 0; i < 1000 && game().size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private Intent loginStarted(String permission) {
		// Taking the started intent removes it from the queue, so each login is read exactly once;
		// it must open FacebookActivity for exactly the one permission given.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new HashSet<>(Arrays.asList(permission)), ReflectionHelpers.callInstanceMethod(request(intent), "getPermissions"));
		return intent;
	}

	private static Parcelable request(Intent login) {
		// The login request as the SDK stored it in the intent; its application id and permissions
		// are read through reflection.
		return login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
	}

	/** The login screen's answer to the login, made by the SDK's own factory for a result. */
	private static Intent loginAnswer(Intent login, String factory, ClassParameter<?>... details) throws ClassNotFoundException {
		// The SDK's result factories take the request first, so it is put ahead of the caller's
		// details before the factory is called by name.
		List<ClassParameter<?>> parameters = new ArrayList<>(Arrays.asList(details));
		parameters.add(0, ClassParameter.from(Class.forName("com.facebook.login.LoginClient$Request"), request(login)));
		Parcelable result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), factory,
				parameters.toArray(new ClassParameter<?>[0]));
		return new Intent().putExtra("com.facebook.LoginFragment:Result", result);
	}

	/** What the login screen answers when user 42 grants the permissions. */
	private static Intent granted(Intent login, String... permissions) throws ClassNotFoundException {
		return loginAnswer(login, "createTokenResult", ClassParameter.from(AccessToken.class, token(permissions)));
	}

	private static AccessToken token(String... permissions) {
		// User 42 and token "t0k3n" are the values the successful login reports to the game.
		return new AccessToken("t0k3n", FacebookSdk.getApplicationId(), "42", Arrays.asList(permissions), null, null, null, null);
	}

	/** The queries Graph was asked at path, in order. */
	private static List<String> query(String path) {
		// Keeps order of arrival, so index 0 is the first request to the path and index 1 the
		// next.
		List<String> queries = new ArrayList<>();
		for (URL url : graphRequests) {
			if (url.getPath().endsWith(path)) {
				queries.add(url.getQuery());
			}
		}
		return queries;
	}

	/** Facebook's Graph server, in process: two friends on the first page, one on the next. */
	private static String reply(URL url) {
		// Without an after parameter it returns the first page, two friends plus a paging cursor;
		// with one it returns a single friend and no paging, which makes it the last page.
		if (url.getPath().endsWith("/me/invitable_friends")) {
			return url.getQuery().contains("after=")
					? "{\"data\":[" + friend("3", "Cúc") + "]}"
					: "{\"data\":[" + friend("1", "Ann") + "," + friend("2", "Bảo") + "],\"paging\":{\"cursors\":{\"after\":\"QVFI%3D\"}}}";
		}
		// A request to /me yields user 42; any other path gets an empty object.
		return url.getPath().endsWith("/me") ? "{\"id\":\"42\",\"name\":\"Ann\"}" : "{}";
	}

	private static String friend(String id, String name) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"picture\":{\"data\":{\"url\":\"https://p/" + id + "\"}}}";
	}

	/**
	 * Each connection records its URL and answers 200 with the reply body, without touching the
	 * network.
	 */
	private static class Graph extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) {
			graphRequests.add(url);
			return new HttpURLConnection(url) {
				@Override
				public void connect() {
				}

				@Override
				public void disconnect() {
				}

				@Override
				public boolean usingProxy() {
					return false;
				}

				@Override
				public int getResponseCode() {
					return HTTP_OK;
				}

				@Override
				public OutputStream getOutputStream() {
					// A new stream on each call, so anything the SDK posts is written and dropped.
					return new ByteArrayOutputStream();
				}

				@Override
				public InputStream getInputStream() {
					// Encoded as UTF-8 so the diacritics in the friends' names reach the game
					// intact.
					return new ByteArrayInputStream(reply(url).getBytes(StandardCharsets.UTF_8));
				}
			};
		}
	}
}
