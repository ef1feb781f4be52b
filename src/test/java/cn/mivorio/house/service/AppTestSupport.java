package cn.mivorio.house.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.mivorio.house.service.utils.MyStaticData;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.ServerStandIn;
import standin.StartApp;

/**
 * Runs the app as its host does, against the server stand-in, and follows its screens as a user
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static final String MOBILE = "13800138000";
    protected static final String PASSWORD = "123456";
    protected ServerStandIn server;

    @Before
    public void startHost() throws Exception {
        server = ServerStandIn.start();
        StartApp.actAsHost(RuntimeEnvironment.getApplication());
        // The app's static state lives as long as the process, which here spans the tests.
        MyStaticData.access_token = "";
        MyStaticData.mobile = "";
        MyStaticData.istoLogin = true;
        MyStaticData.isVersionFrist = true;
        MyStaticData.staff_owner_id = "";
        MyStaticData.staff_owner_name = "";
        // FileProvider keeps each authority's folders, while every test gets new ones.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the network. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Waits for the screen that from starts, checks its class, and creates it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return create(expected, started[0]);
    }

    protected static <T extends Activity> T create(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The user comes back to this screen from the one above it. */
    protected static void resume(Activity activity) {
        controllers.get(activity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the pull-to-refresh list included as id. */
    protected static ListView pullList(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id).findViewById(R.id.cell_pull_list_view)).getRefreshableView();
    }

    /** What the widget does when the user pulls the list up past its end. */
    @SuppressWarnings("unchecked")
    protected static void pullUp(PullToRefreshListView pull) throws Exception {
        java.lang.reflect.Field listener = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull)).onPullUpToRefresh(pull);
    }

    /** How many rows of data the list shows, headers and footers left out. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    protected static Object row(ListView list, int index) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(index);
    }

    protected static void clickRow(ListView list, int index) {
        shadowOf(list).performItemClick(index + list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in's stored row of table whose key is value, or null. */
    protected com.google.gson.JsonObject stored(String table, String key, String value) {
        for (com.google.gson.JsonElement row : server.seed().getAsJsonArray(table)) {
            if (value.equals(row.getAsJsonObject().get(key).getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a list dialog with more than row rows, and taps that row. */
    protected static void pickFromDialog(int listId, int row) {
        ListView[] list = new ListView[1];
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && (list[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(listId)) != null
                && list[0].getCount() > row);
        clickRow(list[0], row);
    }

    /** Waits for a toast, and gives its text. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Opens the add-house screen from the screen's add button, with the landlord's counties offered. */
    protected static MainHouseAddActivity houseScreen(Activity screen, int addButton) {
        click(screen, addButton);
        MainHouseAddActivity house = create(MainHouseAddActivity.class, shadowOf(screen).getNextStartedActivity());
        // The counties arrive from the server; until then the city row does nothing.
        waitFor(() -> {
            house.findViewById(R.id.main_house_add_city).performClick();
            return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_add_view) != null;
        });
        return house;
    }

    protected static LoginActivity openApp() {
        return create(LoginActivity.class, null);
    }

    /** The seeded account's old password is refused, and the new one signs in. */
    protected static void assertOnlyThisPasswordSignsIn(String newPassword) {
        LoginActivity login = openApp();
        type(login, R.id.login_username, MOBILE);
        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.login_button);
        assertEquals("手机号码或密码错误", toast());
        signIn(newPassword);
    }

    /** Signs in with the seeded account from the login screen, and gives the main screen. */
    protected static MainActivity signIn(String password) {
        LoginActivity login = openApp();
        type(login, R.id.login_username, MOBILE);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        return next(login, MainActivity.class);
    }

    /** Signs in and acts for the landlord 王建国; gives the main screen and the device hub. */
    protected static Object[] chooseLandlord() {
        MainActivity main = signIn(PASSWORD);
        click(main, R.id.home_choose);
        AccountIDSelectActivity owners = next(main, AccountIDSelectActivity.class);
        ListView list = pullList(owners, R.id.acountid_select_list);
        waitFor(() -> rows(list) == 2);
        clickRow(list, 0);
        DeviceActivity hub = next(owners, DeviceActivity.class);
        return new Object[]{main, hub};
    }
}
