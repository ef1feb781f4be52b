/*
 * Drives the app's device-adding screens under Robolectric as a signed-in landlord, and checks
 * what ends up in the server's stored rows. A scan reaches the device hub in one of two ways. The
 * full path encodes a QR image that CaptureActivity reads. The short path passes a result intent
 * straight to onActivityResult with request code 1067. The hub then opens the add screen for
 * recharger codes or the add screen for meter codes, where a location and rules are picked from
 * list dialogs before saving. The hub must already be in recharger mode for recharger codes, and
 * in its default mode for meter codes. Some saves raise a prompt that confirm answers before the
 * success screen opens.
 */
package cn.mivorio.house.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.acker.simplezxing.activity.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class AddDeviceTest extends AppTestSupport {

    /** What the camera sees: a QR code of text, in an image file that the scanner reads. */
    private static void showTheCamera(Activity activity, String text) throws Exception {
        // Encodes the text as a 240×240 QR matrix, one boolean per pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Each true module becomes black and each false one white, so the image holds the
                // code exactly as encoded.
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the decoder reads back exactly
            // these pixels.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image path is handed over through this system property, so it must be set before the
        // scanner starts.
        System.setProperty("mivorio.scan_image", file.getPath());
    }

    /** The scanner's answer to the hub, for a scan the hub asked for with request 1067. */
    private static Intent scan(DeviceActivity hub, Intent request) {
        // Building the scanner runs its whole lifecycle, and by then it must already have finished
        // with RESULT_OK.
        CaptureActivity scanner = create(CaptureActivity.class, request);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // The scanner was built apart from the hub, so its result is handed to the hub by hand,
        // under the hub's request code 1067.
        hub.onActivityResult(1067, Activity.RESULT_OK, result);
        return result;
    }

    private DeviceActivity rechargerHub() {
        // chooseLandlord returns the main screen at index 0 and the hub at index 1.
        DeviceActivity hub = (DeviceActivity) chooseLandlord()[1];
        // Switches the hub to recharger mode. Only in this mode does a recharger code open an add
        // screen, as aScanOfTheWrongKindOrNoDeviceIsRefused shows.
        click(hub, R.id.device_recharge);
        return hub;
    }

    /** Picks a village, then a house (and a room, for a house let by rooms) in the location cell. */
    private static void chooseLocation(Activity screen, int village, int house, int room) {
        click(screen, R.id.cell_choice_address_city);
        pickFromDialog(R.id.dialog_list_view, village);
        click(screen, R.id.cell_choice_address_house);
        pickFromDialog(R.id.dialog_list_view, house);
        // A negative room skips the third dialog, for houses let as a whole.
        if (room >= 0) {
            pickFromDialog(R.id.dialog_list_view, room);
        }
    }

    private static void confirm() {
        // The prompt may come only after a server reply, so the looper runs until it shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyPromptDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
    }

    @Test
    public void aScannedRechargerIsAddedWhereChosenAndListed() throws Exception {
        DeviceActivity hub = rechargerHub();
        // A scan's text is JSON with the device kind in "t" and its number in "id".
        showTheCamera(hub, "{\"t\":\"hr\",\"id\":\"HR0000921\"}");
        click(hub, R.id.device_scan);
        Intent request = shadowOf(hub).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        scan(hub, request);
        // A recharger code leads to the recharger add screen, with the scanned number as the
        // device name.
        DeviceAddCActivity add = next(hub, DeviceAddCActivity.class);
        assertEquals("HR0000921", text(add, R.id.device_addc_device_name));
        // Village row 0, house row 1 and no room. In the seeded data this is house 302.
        chooseLocation(add, 0, 1, -1);
        click(add, R.id.device_addc_bottom);
        DeviceAddSuccessActivity success = next(add, DeviceAddSuccessActivity.class);
        assertEquals("充值机", text(success, R.id.device_add_success_text));
        JsonObject stored = stored("rechargeDevices", "no", "HR0000921");
        assertEquals("302", stored.get("houseId").getAsString());

        click(hub, R.id.device_detail);
        DeviceListActivity list = next(hub, DeviceListActivity.class);
        ListView rows = pullList(list, R.id.device_list_pull);
        // Three rows are expected once the list loads, with the new recharger last at index 2.
        waitFor(() -> rows(rows) == 3);
        assertEquals("HR0000921", ((OperateInfo) row(rows, 2)).getNo());
    }

    @Test
    public void aRechargerAlreadyOnTheServerIsOverwrittenAfterAsking() throws Exception {
        DeviceActivity hub = rechargerHub();
        // HR0000221 is already stored on the server, so saving it asks before overwriting.
        showTheCamera(hub, "{\"t\":\"hr\",\"id\":\"HR0000221\"}");
        click(hub, R.id.device_scan);
        scan(hub, shadowOf(hub).getNextStartedActivity());
        DeviceAddCActivity add = next(hub, DeviceAddCActivity.class);
        // Picks the option whose typed address the test then expects on the stored row.
        click(add, R.id.device_addc_type2);
        type(add, R.id.device_addc_addr, "阳光花园北门");
        click(add, R.id.device_addc_bottom);
        confirm();
        next(add, DeviceAddSuccessActivity.class);
        assertEquals("阳光花园北门", stored("rechargeDevices", "no", "HR0000221").get("address").getAsString());
    }

    private DeviceAddBActivity scanMeter(DeviceActivity hub, String type, String no) {
        // Skips the camera: kind and number go into the scan JSON as they are.
        hub.onActivityResult(1067, Activity.RESULT_OK, new Intent().putExtra("result", "{\"t\":\"" + type + "\",\"id\":\"" + no + "\"}"));
        // Meter codes, unlike recharger codes, lead to the meter add screen.
        return next(hub, DeviceAddBActivity.class);
    }

    private void pickRule(DeviceAddBActivity add, int state, int row) {
        // state is the view id of a rule cell, not a row number.
        click(add, state);
        pickFromDialog(R.id.dialog_list_view, row);
    }

    @Test
    public void billingMetersOfEachKindAreAddedWithTheirRules() {
        DeviceActivity hub = (DeviceActivity) chooseLandlord()[1];
        // Kind "cd" is the single-function meter; it is stored with deviceType 0 and, for rule row
        // 0, remoteConfigType 101.
        DeviceAddBActivity single = scanMeter(hub, "cd", "CD0009911");
        assertEquals("当前计费器类型为：单功能计费器", text(single, R.id.device_addb_device_type));
        pickRule(single, R.id.device_addb_state1, 0);
        chooseLocation(single, 0, 1, -1);
        click(single, R.id.device_addb_bottom);
        next(single, DeviceAddSuccessActivity.class);
        JsonObject meter = stored("chargeDevices", "no", "CD0009911");
        assertEquals("0", meter.get("deviceType").getAsString());
        assertEquals("101", meter.get("remoteConfigType").getAsString());

        // Kind "ccd" takes two rules. Village 0, house 0, room row 2 stores as roomId 402.
        DeviceAddBActivity combo = scanMeter(hub, "ccd", "CD0009912");
        pickRule(combo, R.id.device_addb_state1, 1);
        pickRule(combo, R.id.device_addb_state2, 1);
        chooseLocation(combo, 0, 0, 2);
        click(combo, R.id.device_addb_bottom);
        next(combo, DeviceAddSuccessActivity.class);
        meter = stored("chargeDevices", "no", "CD0009912");
        assertEquals("1", meter.get("deviceType").getAsString());
        assertEquals("402", meter.get("roomId").getAsString());
        assertEquals("102", meter.get("remoteConfigType").getAsString());

        // Kind "pd" has no rule cell to pick from. Saving it into house 302 raises a prompt, and
        // confirming it replaces the meter CD0000313 stored there.
        DeviceAddBActivity power = scanMeter(hub, "pd", "CD0009913");
        chooseLocation(power, 0, 1, -1);
        click(power, R.id.device_addb_bottom);
        confirm();
        next(power, DeviceAddSuccessActivity.class);
        assertNull(stored("chargeDevices", "no", "CD0000313"));
        assertEquals("2", stored("chargeDevices", "no", "CD0009913").get("deviceType").getAsString());
    }

    @Test
    public void aPowerMeterAlreadyOnTheServerIsBoundWithTheTypedReading() {
        DeviceActivity hub = (DeviceActivity) chooseLandlord()[1];
        // CD0000613 is already on the server, so confirming the overwrite leads to a dialog that
        // asks for a reading.
        DeviceAddBActivity power = scanMeter(hub, "pd", "CD0000613");
        chooseLocation(power, 0, 0, 2);
        click(power, R.id.device_addb_bottom);
        confirm();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_unclick_content) != null);
        Dialog reading = ShadowDialog.getLatestDialog();
        ((EditText) reading.findViewById(R.id.dialog_edit_unclick_content)).setText("12.5");
        reading.findViewById(R.id.dialog_edit_unclick_button).performClick();
        next(power, DeviceAddSuccessActivity.class);
        // The typed 12.5 is stored as 12500, i.e. times 1000.
        assertEquals("12500", stored("chargeDevices", "no", "CD0000613").get("initialAmount").getAsString());
    }

    @Test
    public void theOtherPowerMeterBoundInTheRoomIsTheOneNamedAndDeleted() {
        // Puts CD0000913 into room 402 before the app starts. Room 402 is the room chosen below,
        // so the save runs into another power meter in that room.
        stored("chargeDevices", "no", "CD0000913").addProperty("roomId", "402");
        DeviceActivity hub = (DeviceActivity) chooseLandlord()[1];
        DeviceAddBActivity power = scanMeter(hub, "pd", "CD0000913");
        chooseLocation(power, 0, 0, 2);
        click(power, R.id.device_addb_bottom);
        confirm();
        // Remembers the first prompt, so the wait below holds out for a different one.
        Dialog saved = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != saved && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_content)).getText().toString().contains("CD0000613"));
        confirm();
        // Answering the second prompt deletes the meter it named, while the scanned one stays
        // stored.
        waitFor(() -> stored("chargeDevices", "no", "CD0000613") == null);
        assertNotNull(stored("chargeDevices", "no", "CD0000913"));
    }

    @Test
    public void aScanOfTheWrongKindOrNoDeviceIsRefused() {
        DeviceActivity hub = (DeviceActivity) chooseLandlord()[1];
        // Before recharger mode is chosen, a recharger code is refused with a toast.
        hub.onActivityResult(1067, Activity.RESULT_OK, new Intent().putExtra("result", "{\"t\":\"hr\",\"id\":\"HR0000921\"}"));
        assertEquals("扫描到的是充值机，请选择充值机进入。", toast());
        // In recharger mode, a meter code is refused the other way round.
        click(hub, R.id.device_recharge);
        hub.onActivityResult(1067, Activity.RESULT_OK, new Intent().putExtra("result", "{\"t\":\"cd\",\"id\":\"CD0009911\"}"));
        assertEquals("扫描到的是计费器，请选择计费器进入。", toast());
        // An empty kind and number fit neither mode.
        hub.onActivityResult(1067, Activity.RESULT_OK, new Intent().putExtra("result", "{\"t\":\"\",\"id\":\"\"}"));
        assertEquals("您扫描的二维码不是设备的二维码，请选择正确的二维码扫描", toast());
        // None of the refused scans opened a screen.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    /**
     * The device add screen that houseScreenWithItsCounties opens. It is kept so the house
     * screen's result can be handed back to it later in the same test.
     */
    private DeviceAddCActivity add;

    /** From a scanned recharger to the add-house screen, with the landlord's counties offered. */
    private MainHouseAddActivity houseScreenWithItsCounties() {
        DeviceActivity hub = rechargerHub();
        hub.onActivityResult(1067, Activity.RESULT_OK, new Intent().putExtra("result", "{\"t\":\"hr\",\"id\":\"HR0000921\"}"));
        add = next(hub, DeviceAddCActivity.class);
        return houseScreen(add, R.id.device_addc_house_add);
    }

    @Test
    public void aHouseWithRoomsIsAddedAndComesBackSelected() {
        MainHouseAddActivity house = houseScreenWithItsCounties();
        // houseScreen leaves the county list open; row 0 picks a county, and then village row 1 is
        // 海景苑.
        pickFromDialog(R.id.dialog_list_add_view, 0);
        click(house, R.id.main_house_add_area);
        pickFromDialog(R.id.dialog_list_add_view, 1);
        assertEquals("海景苑", text(house, R.id.main_house_add_area));
        type(house, R.id.main_house_add_lou, "9栋808");
        for (String room : new String[]{"东房", "西房"}) {
            click(house, R.id.main_house_add_room_add);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_edit_content)).setText(room);
            dialog.findViewById(R.id.dialog_edit_sure_button).performClick();
        }
        click(house, R.id.cell_title_sure);
        waitFor(house::isFinishing);
        // 10089 is the result code the add screen receives below.
        assertEquals(10089, shadowOf(house).getResultCode());
        JsonObject stored = stored("houses", "name", "9栋808");
        assertEquals("202", stored.get("villageId").getAsString());
        assertEquals(2, stored.getAsJsonArray("rooms").size());

        // The result is handed back by hand because the two screens were built separately. Row 2
        // of the list that follows selects 西房.
        shadowOf(add).receiveResult(house.getIntent(), 10089, shadowOf(house).getResultIntent());
        pickFromDialog(R.id.dialog_list_view, 2);
        assertTrue(text(add, R.id.cell_choice_address_house_text).contains("西房"));
    }

    @Test
    public void aHouseInANewVillageUnderAPickedCounty() {
        MainHouseAddActivity house = houseScreenWithItsCounties();
        pickFromDialog(R.id.dialog_list_add_view, 0);
        click(house, R.id.main_house_add_area);
        pickFromDialog(R.id.dialog_list_add_view, 0);
        click(house, R.id.main_house_add_city);
        // The add entry of the city list opens the popup address picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_add_text).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView places = picker.getContentView().findViewById(R.id.cell_address_area_list);
        for (String place : new String[]{"北京市", "市辖区", "朝阳区"}) {
            int row = 0;
            // Finds the row by AddressInfo name, for each level in turn: province, city, district.
            while (!place.equals(((com.galvonex.myaddress.AddressInfo) places.getAdapter().getItem(row)).name)) {
                row++;
            }
            clickRow(places, row);
        }
        assertEquals("北京市市辖区朝阳区", text(house, R.id.main_house_add_city));
        type(house, R.id.main_house_add_lou, "1栋101");
        click(house, R.id.cell_title_sure);
        // Choosing a new place leaves no village chosen, so saving is refused with a toast.
        assertEquals("请选择小区", toast());
        click(house, R.id.main_house_add_area);
        // Tapping the village cell now opens an edit dialog for the name of a new village.
        Dialog village = ShadowDialog.getLatestDialog();
        ((EditText) village.findViewById(R.id.dialog_edit_content)).setText("望京花园");
        village.findViewById(R.id.dialog_edit_sure_button).performClick();
        // The same switch that addHouse in DeployTest taps for a house let as a whole.
        click(house, R.id.main_house_add_toget);
        click(house, R.id.cell_title_sure);
        waitFor(house::isFinishing);
        JsonObject created = stored("villages", "name", "望京花园");
        // The village is created under the picked district, 朝阳区, whose id is 110105, and the new
        // house points at that village.
        assertEquals("110105", created.get("countyId").getAsString());
        assertEquals(created.get("id").getAsString(), stored("houses", "name", "1栋101").get("villageId").getAsString());
    }
}
