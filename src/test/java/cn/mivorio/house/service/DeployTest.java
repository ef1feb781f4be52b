/*
 * Drives the device deployment screens under Robolectric, with a DeviceStandIn playing the
 * device's access point and the shadow WifiManager playing the phone's Wi-Fi. A test puts the
 * device's network and ROOM_WIFI into the scan results and the phone on ROOM_WIFI, then signs in
 * and opens the prompt screen, which looks for the device. Once the app has added a network for
 * the device, joinTheDevice moves the phone onto it. The test then waits, with looper time
 * passing, for the success screen and for what the device and the server received. meterScreen
 * fills the hub and device fields, which lastListed and the checks later read.
 */
package cn.mivorio.house.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.views.DeviceProcessDialog;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

public class DeployTest extends AppTestSupport {
    /**
     * The router network the device is told to join. It is in every scan next to the device's own
     * network.
     */
    private static final String ROOM_WIFI = "Home-WiFi";

    private static WifiManager wifi() {
        return RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    }

    /** The host's part: the networks a scan finds. */
    private static void networksAround(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            // Numbers the BSSIDs by position in two-digit hex: the first network gets …:00, the
            // second …:01.
            result.BSSID = "02:00:00:00:00:" + String.format("%02x", results.size());
            // 2412 MHz is channel 1 of the 2.4 GHz band.
            result.frequency = 2412;
            results.add(result);
        }
        shadowOf(wifi()).setScanResults(results);
    }

    /** The host's part: the phone is on this network. */
    private static void phoneOn(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The same fixed BSSID is used whatever network the phone is on.
        shadowOf(info).setBSSID("02:00:00:00:00:00");
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** Lets time pass on the phone until the condition holds. */
    private static void waitWhileTimePasses(BooleanSupplier condition) {
        // Unlike waitFor, this moves the looper clock on by 200 ms each round, so delayed posts
        // and timeouts in the app fire. It gives up after 60 seconds of real time, and checks the
        // condition before the first round.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From the hub, in the chosen mode, to the prompt screen and its search for the device. */
    private static DevicePromptActivity prompt(DeviceActivity hub, boolean recharger) {
        if (recharger) {
            // Recharger mode must be chosen before deployment starts, or the hub deploys a meter.
            click(hub, R.id.device_recharge);
        }
        click(hub, R.id.device_fix);
        DevicePromptActivity prompt = next(hub, DevicePromptActivity.class);
        // Starts the search for the device's network, as the retry button in
        // noneOrTwoAccessPointsAreReportedWithRetry does again.
        click(prompt, R.id.device_prompt_bottom);
        return prompt;
    }

    /** The phone joins the device's access point once the app has started connecting. */
    private static void joinTheDevice(DeviceStandIn device) {
        // Saved network SSIDs carry quotes, as Android stores them, so the device's name is quoted
        // before it is compared.
        waitWhileTimePasses(() -> wifi().getConfiguredNetworks().stream().anyMatch(c -> ("\"" + device.ssid() + "\"").equals(c.SSID)));
        phoneOn(device.ssid());
    }

    private static <T extends Activity> T deploy(Activity screen, DeviceStandIn device, Class<T> success) {
        joinTheDevice(device);
        // A one-slot array lets the lambda hand the started intent out.
        Intent[] started = new Intent[1];
        waitWhileTimePasses(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(success.getName(), started[0].getComponent().getClassName());
        return create(success, started[0]);
    }

    /** No thread started by a tap on the screen still runs. */
    private static boolean tapThreadsEnded(Class<?> screen) {
        // Classes nested in the screen have names that start with the screen's name and "$". Any
        // live thread with such a frame on its stack still runs code of that screen.
        return Thread.getAllStackTraces().values().stream().noneMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(screen.getName() + "$")));
    }

    private DeviceActivity hub;
    private DeviceStandIn device;

    /** The last row of the hub's 使用中的… list. */
    private OperateInfo lastListed() throws Exception {
        // Opens the device list screen from the hub, so the newest row can be read.
        click(hub, R.id.device_detail);
        DeviceListActivity list = next(hub, DeviceListActivity.class);
        ListView rows = pullList(list, R.id.device_list_pull);
        waitFor(() -> rows(rows) > 0);
        // A first load of exactly 12 rows counts as a full page, so the next page is pulled up
        // before the last row is read.
        if (rows(rows) == 12) {
            pullUp((PullToRefreshListView) list.findViewById(R.id.device_list_pull).findViewById(R.id.cell_pull_list_view));
            waitFor(() -> rows(rows) > 12);
        }
        return (OperateInfo) row(rows, rows(rows) - 1);
    }

    private DeviceDeployBActivity meterScreen(String no, int kind) throws Exception {
        // kind picks both the device type and, below, the type button: 0 is single, 1 is combo and
        // 2 is the power meter. The last argument is true for every kind but 2.
        device = DeviceStandIn.start(new String[]{"charge_device", "combo_charge_device", "power_device"}[kind], no, kind != 2);
        networksAround(device.ssid(), ROOM_WIFI);
        phoneOn(ROOM_WIFI);
        hub = (DeviceActivity) chooseLandlord()[1];
        DeviceDeployBActivity deploy = next(prompt(hub, false), DeviceDeployBActivity.class);
        // The deploy screen opens only after the device's network was found, and shows its SSID.
        assertEquals(device.ssid(), text(deploy, R.id.device_deployb_device_name));
        click(deploy, new int[]{R.id.device_deployb_type1, R.id.device_deployb_type2, R.id.device_deployb_type3}[kind]);
        return deploy;
    }

    private static void chooseRoomAndWifi(DeviceDeployBActivity deploy) {
        click(deploy, R.id.device_deployb_city);
        // Picks city row 0, house row 0 and room row 1. Row 0 of the Wi-Fi list must be ROOM_WIFI,
        // as checkConfigured expects.
        pickFromDialog(R.id.dialog_list_view, 0);
        click(deploy, R.id.device_deployb_house);
        pickFromDialog(R.id.dialog_list_view, 0);
        pickFromDialog(R.id.dialog_list_add_view, 1);
        click(deploy, R.id.device_deployb_wifi);
        pickFromDialog(R.id.dialog_list_view, 0);
        type(deploy, R.id.device_deployb_wifi_password, "secret123");
    }

    private void checkConfigured(DeviceStandIn device, String name, boolean configured) {
        JsonObject meter = stored("chargeDevices", "no", device.deviceNo);
        // The device's fields record what the app sent it. config stays null for a device that was
        // never sent an initConfig.
        assertEquals(name, device.name);
        assertEquals(meter.get("secret").getAsString(), device.secret);
        assertEquals(ROOM_WIFI, device.routerSsid);
        assertEquals("secret123", device.routerPassword);
        if (configured) {
            assertEquals("initConfig", device.config.get("type").getAsString());
            assertEquals(device.deviceNo, device.config.get("device_id").getAsString());
        } else {
            assertNull(device.config);
        }
    }

    @Test
    public void aSingleFunctionMeterIsConfiguredAndListed() throws Exception {
        DeviceDeployBActivity deploy = meterScreen("CD0009911", 0);
        click(deploy, R.id.device_deployb_state1);
        pickFromDialog(R.id.dialog_list_view, 0);
        chooseRoomAndWifi(deploy);
        click(deploy, R.id.device_deployb_bottom);
        DeviceDeploySuccessActivity success = deploy(deploy, device, DeviceDeploySuccessActivity.class);
        // Rule row 0 is saved under the name 标准电价, and the same name is sent to the device.
        assertEquals("标准电价", stored("chargeDevices", "no", "CD0009911").get("remoteConfigName").getAsString());
        checkConfigured(device, "标准电价", true);
        assertEquals(device.ssid(), text(success, R.id.device_deploy_success_name));
        assertEquals("CD0009911", lastListed().getNo());
        // The test ends only once the screen's tap threads have ended, so none of them runs on
        // into the next test.
        waitWhileTimePasses(() -> tapThreadsEnded(DeviceDeployBActivity.class));
    }

    @Test
    public void aConfigurationCancelledAfterTheRoomWifiIsSentEndsThere() throws Exception {
        DeviceDeployBActivity deploy = meterScreen("CD0009911", 0);
        click(deploy, R.id.device_deployb_state1);
        pickFromDialog(R.id.dialog_list_view, 0);
        chooseRoomAndWifi(deploy);
        click(deploy, R.id.device_deployb_bottom);
        joinTheDevice(device);
        // routerSsid is filled in once the app has sent the room Wi-Fi, so the cancel below comes
        // after that step.
        waitWhileTimePasses(() -> !device.routerSsid.isEmpty());
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DeviceProcessDialog).findFirst().get();
        progress.cancel();
        TextView dots = progress.findViewById(R.id.dialog_device_process_dot);
        // After the cancel, 5 seconds of looper time pass without the dots changing and without
        // the success screen starting.
        String shown = dots.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(deploy).getNextStartedActivity());
        assertEquals(shown, dots.getText().toString());
    }

    /** Adds a house in 阳光花园 on the add-house screen opened from the deploy screen, and brings it back. */
    private static void addHouse(DeviceDeployBActivity deploy, String name, boolean byRooms) {
        // houseScreen leaves the county list open. Row 0 of it and village row 0 then choose the
        // village.
        MainHouseAddActivity house = houseScreen(deploy, R.id.device_deployb_house_add);
        pickFromDialog(R.id.dialog_list_add_view, 0);
        click(house, R.id.main_house_add_area);
        pickFromDialog(R.id.dialog_list_add_view, 0);
        if (!byRooms) {
            // Taps the switch for a house let as a whole; when it is skipped, the house is let by
            // rooms.
            click(house, R.id.main_house_add_toget);
        }
        type(house, R.id.main_house_add_lou, name);
        click(house, R.id.cell_title_sure);
        waitFor(house::isFinishing);
        // Hands the saved house back to the deploy screen by hand, with result code 10089.
        shadowOf(deploy).receiveResult(house.getIntent(), 10089, shadowOf(house).getResultIntent());
    }

    @Test
    public void aHouseAddedHereTakesThePlaceOfTheChosenHouseAndRoom() throws Exception {
        DeviceDeployBActivity deploy = meterScreen("CD0009911", 0);
        click(deploy, R.id.device_deployb_state1);
        pickFromDialog(R.id.dialog_list_view, 0);
        addHouse(deploy, "7栋701", true);
        // The returned house is let by rooms, so a room list opens and row 0 is picked.
        pickFromDialog(R.id.dialog_list_add_view, 0);
        // Another house let by rooms is then picked from the list, and a room is added to it.
        click(deploy, R.id.device_deployb_house);
        pickFromDialog(R.id.dialog_list_view, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_add_text) != null);
        // The list's add entry opens an edit dialog for a new room. The room is stored on house
        // 301, and the house cell then ends with its name.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_add_text).performClick();
        Dialog room = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) room.findViewById(R.id.dialog_edit_content)).setText("北房");
        room.findViewById(R.id.dialog_edit_sure_button).performClick();
        waitFor(() -> stored("houses", "id", "301").getAsJsonArray("rooms").toString().contains("北房"));
        assertTrue(text(deploy, R.id.device_deployb_house_text).endsWith("北房"));

        // A house let as a whole replaces both the house and the room, so the stored meter has the
        // new house and an empty roomId.
        addHouse(deploy, "8栋801", false);
        click(deploy, R.id.device_deployb_wifi);
        pickFromDialog(R.id.dialog_list_view, 0);
        type(deploy, R.id.device_deployb_wifi_password, "secret123");
        click(deploy, R.id.device_deployb_bottom);
        waitFor(() -> stored("chargeDevices", "no", "CD0009911") != null);
        JsonObject meter = stored("chargeDevices", "no", "CD0009911");
        assertEquals(stored("houses", "name", "8栋801").get("id").getAsString(), meter.get("houseId").getAsString());
        assertEquals("", meter.get("roomId").getAsString());
    }

    @Test
    public void aDualFunctionMeterGetsItsThreeRules() throws Exception {
        DeviceDeployBActivity deploy = meterScreen("CD0009912", 1);
        click(deploy, R.id.device_deployb_state1);
        pickFromDialog(R.id.dialog_list_view, 1);
        click(deploy, R.id.device_deployb_state2);
        // The rules are row 1 and row 2. The device gets three rule names joined with "|".
        pickFromDialog(R.id.dialog_list_view, 2);
        chooseRoomAndWifi(deploy);
        click(deploy, R.id.device_deployb_bottom);
        deploy(deploy, device, DeviceDeploySuccessActivity.class);
        checkConfigured(device, "热水计时|洗衣计时|不启用", true);
    }

    @Test
    public void aPowerMeterIsSavedWithTheChosenRule() throws Exception {
        DeviceDeployBActivity deploy = meterScreen("CD0009913", 2);
        click(deploy, R.id.device_deployb_state1);
        pickFromDialog(R.id.dialog_list_view, 0);
        // A power meter's rule row 0 is stored as remoteConfigType 150. The device is named 房间电
        // and gets no initConfig.
        assertEquals("电表限功率", text(deploy, R.id.device_deployb_state_text1));
        chooseRoomAndWifi(deploy);
        click(deploy, R.id.device_deployb_bottom);
        deploy(deploy, device, DeviceDeploySuccessActivity.class);
        JsonObject meter = stored("chargeDevices", "no", "CD0009913");
        assertEquals("150", meter.get("remoteConfigType").getAsString());
        assertEquals("2", meter.get("deviceType").getAsString());
        checkConfigured(device, "房间电", false);
    }

    @Test
    public void aRechargerIsConfiguredWithATypedAddress() throws Exception {
        // A recharger, deployed from recharger mode, opens the recharger deploy screen, where the
        // address is typed.
        device = DeviceStandIn.start("house_recharger", "HR0009921", true);
        networksAround(device.ssid(), ROOM_WIFI);
        phoneOn(ROOM_WIFI);
        hub = (DeviceActivity) chooseLandlord()[1];
        DeviceDeployCActivity deploy = next(prompt(hub, true), DeviceDeployCActivity.class);
        type(deploy, R.id.device_deployc_addr, "阳光花园3栋大堂");
        type(deploy, R.id.device_deployc_wifi_psd, "secret123");
        click(deploy, R.id.device_deployc_bottom);
        deploy(deploy, device, DeviceDeploySuccessActivity.class);
        JsonObject stored = stored("rechargeDevices", "no", "HR0009921");
        assertEquals("阳光花园3栋大堂", stored.get("address").getAsString());
        assertEquals("充值机", device.name);
        assertEquals(stored.get("secret").getAsString(), device.secret);
        assertNull(device.config);
        assertEquals(ROOM_WIFI, device.routerSsid);

        assertEquals("HR0009921", lastListed().getNo());
        waitWhileTimePasses(() -> tapThreadsEnded(DeviceDeployCActivity.class));
    }

    @Test
    public void noneOrTwoAccessPointsAreReportedWithRetry() throws Exception {
        // With only ROOM_WIFI around, the prompt reports that no meter is on and turns its button
        // into a retry.
        networksAround(ROOM_WIFI);
        DeviceActivity hub = (DeviceActivity) chooseLandlord()[1];
        DevicePromptActivity prompt = prompt(hub, false);
        assertTrue(text(prompt, R.id.device_prompt_text2).startsWith("2、") && text(prompt, R.id.device_prompt_text3).startsWith("3、"));
        assertEquals("计费器还没有打开，请打开计费器", text(prompt, R.id.device_prompt_say_text));
        assertEquals("重试", text(prompt, R.id.device_prompt_bottom));
        // Two device networks in one scan are refused as well, and no screen starts.
        networksAround("MIVORIO_CD_CD0009911", "MIVORIO_CD_CD0009922", ROOM_WIFI);
        click(prompt, R.id.device_prompt_bottom);
        assertEquals("计费器有多个打开，请关闭其他的计费器，确保只有一个计费器是开启", text(prompt, R.id.device_prompt_say_text));
        assertNull(shadowOf(prompt).getNextStartedActivity());
    }

    @Test
    public void aDeviceOfTheOtherKindOrOneThatNeverAnswersIsReported() throws Exception {
        DeviceDeployBActivity deploy = meterScreen("CD0009911", 0);
        // A recharger takes the same number, so the device the app reaches answers as a recharger
        // while a meter is chosen.
        device = DeviceStandIn.start("house_recharger", "CD0009911", true);
        chooseRoomAndWifi(deploy);
        click(deploy, R.id.device_deployb_bottom);
        // Matched by number rather than by exact name, since saved SSIDs carry quotes.
        waitWhileTimePasses(() -> wifi().getConfiguredNetworks().stream().anyMatch(c -> c.SSID.contains("CD0009911")));
        phoneOn("MIVORIO_CD_CD0009911");
        waitWhileTimePasses(() -> deploy.findViewById(R.id.device_deployb_warn).isShown());
        assertEquals("找到的设备为充值机，与当前的选择不相符，请切换重试。", text(deploy, R.id.device_deployb_warn_text));

        // The device now stays silent, and the phone is back on ROOM_WIFI, for a second try.
        device.answering = false;
        phoneOn(ROOM_WIFI);
        click(deploy, R.id.device_deployb_bottom);
        // The second send asks first, and the prompt must be confirmed before the app tries the
        // device.
        confirmIfAsked();
        waitWhileTimePasses(() -> text(deploy, R.id.device_deployb_warn_text).startsWith("无法连接"));
        assertEquals("无法连接到单功能计费器，请确认计费器正确开启。", text(deploy, R.id.device_deployb_warn_text));
    }

    /** A device already saved on the server asks before it is overwritten. */
    private static void confirmIfAsked() {
        // Waits with looper time passing, since the prompt may follow delayed work.
        waitWhileTimePasses(() -> ShadowDialog.getLatestDialog() instanceof cn.mivorio.house.service.views.MyPromptDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
    }
}
