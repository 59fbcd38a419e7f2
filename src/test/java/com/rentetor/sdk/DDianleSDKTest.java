/*
 * Robolectric tests that drive DDianleSDK end to end against an SdkServer on loopback. setUp
 * points the app's uniuftp meta-data at that server, so the SDK's config, sign-in, auto-login,
 * account removal and delivery requests all reach it, and a test can change the server's maps
 * between steps. Every game callback is added to heard as a short string, so a test checks both
 * which callbacks came and in what order. Results arrive after HTTP round trips and main-thread
 * posts, so each step that waits uses await, which idles the main looper until a condition holds.
 */
package com.rentetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookClient;
import com.google.play.PlayBilling;
import com.rentetor.ResourceUtil;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.LoginCallback;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.page.UniuMainPopWindow;
import com.rentetor.sdk.server.SdkServer;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DDianleSDKTest {
    /**
     * Callbacks in arrival order. After init it starts with "init", so a size of 2 means init plus
     * one more callback.
     */
    private final List<String> heard = new ArrayList<>();
    private SdkServer server;
    private Activity game;
    private DDianleSDK sdk;

    private final LoginCallback loginCallback = new LoginCallback() {
        public void InitSuc() {
            heard.add("init");
        }

        public void LoginSuc(UserInfoModel userInfo) {
            // Only the user id is recorded, so "login u1" means the first user the server created,
            // whatever account type signed in.
            heard.add("login " + userInfo.getUId());
        }

        public void logout() {
            heard.add("logout");
        }
    };

    private final PayTdCallback payCallback = new PayTdCallback() {
        public void PaySuc(OrderInfo orderInfo) {
            heard.add("paid " + orderInfo.getOrderId());
        }

        public void PayFail(String msg) {
            heard.add("pay failed " + msg);
        }
    };

    private final ShareCallback shareCallback = new ShareCallback() {
        public void ShareSuc() {
            heard.add("shared");
        }

        public void ShareCancel() {
            heard.add("share cancelled");
        }

        public void ShareFail(String msg) {
            // The message is dropped, so tests match a failure without knowing its text.
            heard.add("share failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        server.payMap.put("gem100", "com.game.gem100");
        server.amountMap.put("com.game.gem100", "0.99");
        // config() looks up a subscription's amount in amountMap, so vip's 4.99 must be put there.
        server.subscribeMap.put("vip", "com.game.vip");
        server.amountMap.put("com.game.vip", "4.99");
        // Keys are UserType:id, so Google (type 5) as g-1 and Facebook (type 1) as fb-1 are
        // accepted only with these exact tokens, and any other token gets "sign-in refused".
        server.accounts.put("5:g-1", "google-token");
        server.accounts.put("1:fb-1", "facebook-token");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Writes into the package info Robolectric serves, so the SDK reads this server's root URL
        // as uniuftp.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("uniuftp", server.url());
        // The SDK's singletons outlive a test in Robolectric's sandbox.
        DDianleSDK.mInstance = null;
        LogicUtil.manager = null;
        FloatWindowManager.isHide = false;
        // init() waits for googlePayMap to become non-null, so it must start null here, or the
        // wait would pass on the previous test's map before this test's config loads.
        Constant.googlePayMap = null;
        Constant.googleSubscribePayList = null;
        // The flag is static, so a test that set it would otherwise make the next test's purchases
        // succeed.
        PlayBilling.setPaid(false);
        sdk = DDianleSDK.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds plus looper time, before "timed out".
        for (int i = 0; i < 500; i++) {
            // Idling runs anything posted to the main thread, such as PlayBilling's purchase
            // answer. The sleep then gives the HTTP server's handler time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private void init() throws InterruptedException {
        sdk.init(game, loginCallback);
        // A non-null googlePayMap shows the remote config was fetched and parsed.
        await(() -> Constant.googlePayMap != null);
    }

    /** Init with the stand-in server as the user system, so that Google login is offered. */
    private void initWithUserSystem() throws InterruptedException {
        init();
        sdk.setUserSystem(server.url() + "api/");
        // After init alone getIsGoogle is false, as initAppliesTheRemoteConfig shows, so Google
        // login only appears once a user system URL is set.
        await(() -> sdk.getIsGoogle());
    }

    private static boolean facebookLogged(String line) {
        // FacebookClient logs events as "name" or "name value", and logout as "logout", so an
        // exact match stands for a call.
        return ShadowLog.getLogsForTag("Facebook").stream().anyMatch(item -> item.msg.equals(line));
    }

    private View loginButton(String name) {
        return sdk.MainpopupWindow.getContentView().findViewById(ResourceUtil.getId(game, name));
    }

    private boolean floatShown() {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        // A hidden float shows up as no window-manager TextView holding the float_account text.
        return windows.getViews().stream().anyMatch(view -> view instanceof TextView
                && LanguageBean.getLanguage("float_account").equals(((TextView) view).getText().toString()));
    }

    private void signInWithGoogle(String token) throws InterruptedException {
        sdk.login("1");
        assertTrue(sdk.MainpopupWindow.isShowing());
        loginButton("uniu_google_login").performClick();
        // Robolectric records the start but runs no activity, so the test hands the result to
        // sdk.onActivityResult itself.
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(3, signIn.requestCode);
        // The id and token form the account 5:g-1, so only "google-token" is accepted.
        sdk.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("isSuc", true).putExtra("id", "g-1")
                .putExtra("accessToken", token).putExtra("userEmail", "g@example.com"));
    }

    @Test
    public void initAppliesTheRemoteConfig() throws Exception {
        init();
        assertEquals("init", heard.get(0));
        assertTrue(facebookLogged("fb_mobile_activate_app"));
        assertEquals(server.url() + "api/", Constant.ForeignSdkServerUrl);
        assertEquals("com.game.gem100", Constant.googlePayMap.get("gem100"));
        assertEquals("0.99", Constant.googleAmountMap.get("com.game.gem100"));
        assertEquals("com.game.vip", Constant.googleSubscribePayList.get(0).getGoogleid());
        // The config sends googleLogin true, yet Google login stays off without a user system.
        assertFalse(sdk.getIsGoogle());
        assertEquals("1001", sdk.getConfig().getAppId());
    }

    @Test
    public void userSystemUrlWinsOverTheConfig() throws Exception {
        init();
        // Added after the first load, so once gem500 appears, setUserSystem must have fetched the
        // config again.
        server.payMap.put("gem500", "com.game.gem500");
        sdk.setUserSystem("http://in-user-sys.example/sdk/");
        await(() -> Constant.googlePayMap.containsKey("gem500"));
        // The config still names this server's api/ URL, but the URL given to setUserSystem is
        // kept.
        assertEquals("http://in-user-sys.example/sdk/", Constant.ForeignSdkServerUrl);
        assertEquals("114", sdk.getConfig().getAppId());
    }

    @Test
    public void aConfigThatFailsToLoadKeepsTheEarlierMaps() throws Exception {
        init();
        server.stop();
        sdk.setUserSystem("");
        // The server is stopped, so this reload fails. The test waits for the SDK's error log
        // naming ftpsdkapi, then checks that the first load's maps are untouched.
        await(() -> ShadowLog.getLogsForTag(DDianleSDK.TAG).stream().anyMatch(item -> item.msg.contains("ftpsdkapi")));
        assertEquals("com.game.gem100", Constant.googlePayMap.get("gem100"));
        assertEquals(1, Constant.googleSubscribePayList.size());
    }

    @Test
    public void billServerIsSavedAndGetReadsTheMetaData() throws Exception {
        init();
        sdk.SetBillServer(server.url() + "bill/");
        assertEquals(server.url() + "bill/", SharedPreferencesUtil.getValue(game, "AndroidBillServer"));
        // Saved under AndroidBillServer, but GetBillServer answers with the meta-data URL, which
        // lacks "bill/".
        assertEquals(server.url(), sdk.GetBillServer());
    }

    @Test
    public void googleSignInThroughTheWindowThenAutoLogin() throws Exception {
        initWithUserSystem();
        signInWithGoogle("google-token");
        await(() -> heard.contains("login u1"));
        assertEquals(5, sdk.currentUserType);
        assertFalse(sdk.MainpopupWindow.isShowing());
        assertTrue(floatShown());

        UniuMainPopWindow window = sdk.MainpopupWindow;
        // A second login with a saved user goes through AutoLogin. The callback repeats, so heard
        // holds init and two "login u1", and the same popup object is kept.
        sdk.login("1");
        await(() -> heard.size() == 3);
        assertEquals("login u1", heard.get(2));
        assertSame(window, sdk.MainpopupWindow);

        // The server's AutoLogin compares tokens, so the next auto login is refused. The SDK is
        // then expected to show a new popup with no callback.
        server.users.get("u1").put("Token", "expired");
        sdk.login("1");
        await(() -> sdk.MainpopupWindow != window);
        assertTrue(sdk.MainpopupWindow.isShowing());
        assertEquals(3, heard.size());
    }

    @Test
    public void facebookLoginSignsInAsUserTypeOne() throws Exception {
        init();
        sdk.login("1");
        // Without setUserSystem only the Facebook button is offered.
        assertEquals(View.GONE, loginButton("uniu_google_login").getVisibility());
        loginButton("uniu_facebook_login").performClick();
        assertEquals(FacebookClient.LOGIN_REQUEST_CODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
        sdk.onActivityResult(FacebookClient.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookClient.EXTRA_USER_ID, "fb-1").putExtra(FacebookClient.EXTRA_ACCESS_TOKEN, "facebook-token"));
        await(() -> heard.contains("login u1"));
        assertEquals(1, sdk.getUserInfo().getUserType());
    }

    @Test
    public void aRefusedSignInShowsTheMessageAndSetsNoUser() throws Exception {
        initWithUserSystem();
        signInWithGoogle("stolen-token");
        await(() -> ShadowToast.getLatestToast() != null);
        // The token does not match 5:g-1's, so the server answers Code 1 and no user is set.
        assertEquals(LanguageBean.getLanguage("usersys_auth_fail"), ShadowToast.getTextOfLatestToast());
        assertNull(sdk.getUserInfo());
        assertTrue(sdk.MainpopupWindow.isShowing());
    }

    @Test
    public void logoutTellsTheGameOnceAndClearsTheUser() throws Exception {
        initWithUserSystem();
        signInWithGoogle("google-token");
        await(() -> heard.contains("login u1"));
        sdk.logout();
        sdk.logout();
        await(() -> heard.contains("logout"));
        // Gives a late duplicate logout callback time to arrive before the count.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.stream().filter("logout"::equals).count());
        assertNull(sdk.getUserInfo());
        assertEquals("false", SharedPreferencesUtil.getValue(game, "autoLoginChecked"));
        assertFalse(floatShown());
        assertTrue(facebookLogged("logout"));
    }

    @Test
    public void deleteAccountRemovesTheUserThenLogsOut() throws Exception {
        initWithUserSystem();
        sdk.DeleteSDKAccount();
        // With no one signed in, Facebook is still logged out but the game hears no logout.
        await(() -> facebookLogged("logout"));
        assertFalse(heard.contains("logout"));

        signInWithGoogle("google-token");
        await(() -> heard.contains("login u1"));
        sdk.DeleteSDKAccount();
        await(() -> heard.contains("logout"));
        // removeuser deletes u1 only for a request carrying its UId and current token.
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void setFloatwindowHidesAndShows() throws Exception {
        initWithUserSystem();
        signInWithGoogle("google-token");
        await(() -> heard.contains("login u1"));
        sdk.SetFloatwindow("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(floatShown());
        assertTrue(FloatWindowManager.isHide);
        sdk.SetFloatwindow("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(floatShown());
    }

    @Test
    public void payOfAProductIsDeliveredOnlyWhenPaid() throws Exception {
        init();
        sdk.SetBillServer(server.url() + "bill/");
        // Not paid yet, so PlayBilling answers with a null token: PayFail with the pay_cancel
        // text, and nothing is delivered.
        sdk.Pay(new OrderInfo("order-1", "gem100"), 7, payCallback);
        await(() -> heard.contains("pay failed " + LanguageBean.getLanguage("pay_cancel")));

        PlayBilling.setPaid(true);
        // The token is now the Google id plus a random UUID. The delivery records com.game.gem100
        // and Pid 7, and the Facebook purchase carries gem100's amount, 0.99.
        sdk.Pay(new OrderInfo("order-2", "gem100"), 7, payCallback);
        await(() -> heard.contains("paid order-2"));
        assertEquals(1, server.deliveries.size());
        assertEquals("com.game.gem100", server.deliveries.get(0).getString("GoogleProductId"));
        assertEquals(7, server.deliveries.get(0).getInt("Pid"));
        assertTrue(facebookLogged("fb_mobile_purchase 0.99"));
    }

    @Test
    public void payOfASubscriptionOrOfAnUnknownProduct() throws Exception {
        init();
        sdk.SetBillServer(server.url() + "bill/");
        PlayBilling.setPaid(true);
        sdk.Pay(new OrderInfo("order-3", "nothing"), 1, payCallback);
        sdk.Pay(new OrderInfo("order-4", "vip"), 1, payCallback);
        await(() -> heard.contains("paid order-4"));
        // "nothing" is in neither payMap nor subscribeMap, and heard ends as init plus "paid
        // order-4", so an unknown product gives no callback and no delivery.
        assertEquals(2, heard.size());
        assertEquals("com.game.vip", server.deliveries.get(0).getString("GoogleProductId"));
    }

    @Test
    public void payBeforeAnyConfigToasts() {
        sdk.init(game, loginCallback);
        // Nothing waits for the config, so googlePayMap is still the null set in setUp and the
        // toast comes at once.
        sdk.Pay(new OrderInfo("order-5", "gem100"), 1, payCallback);
        assertEquals("No product list was obtained. Please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookShareOfAnImageAndOfAVideo() throws Exception {
        init();
        File file = new File(game.getExternalFilesDir(null), "clip.mp4");
        assertTrue(file.createNewFile());
        sdk.facebookShare((short) 1, file.getPath(), shareCallback);
        Intent share = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("image/*", share.getType());
        assertEquals("com.rentetor.plugin.fileprovider", share.getData().getAuthority());
        sdk.onActivityResult(FacebookClient.SHARE_REQUEST_CODE, Activity.RESULT_OK, null);

        sdk.facebookShare((short) 3, file.getPath(), shareCallback);
        assertEquals("video/*", shadowOf(game).getNextStartedActivityForResult().intent.getType());
        sdk.onActivityResult(FacebookClient.SHARE_REQUEST_CODE, Activity.RESULT_CANCELED, null);

        // A missing file fails without any result being passed back, so "share failed" ends the
        // list.
        sdk.facebookShare((short) 2, file.getPath() + ".gone", shareCallback);
        assertEquals(List.of("init", "shared", "share cancelled", "share failed"), heard);
    }

    @Test
    public void appEventsReachFacebook() {
        // No init is needed for app events to reach Facebook.
        sdk.fbEvent(2);
        sdk.fbEventDouble(3, 1.5);
        assertTrue(facebookLogged("fb_mobile_complete_registration"));
        assertTrue(facebookLogged("fb_mobile_purchase 1.5"));
    }
}
