/*
 * Drives the landlord's device hub against a seeded fake server: choosing a landlord, listing,
 * filtering and paging meters, opening and deleting a device, reading its logs, cutting a meter's
 * power and binding rates. Each test starts from chooseLandlord, and most reach a device through
 * the meters and detailOf helpers. The server's JSON seed is checked through stored() and is
 * sometimes edited directly to set up a case. Asynchronous loads are awaited with waitFor before
 * any assertion reads the screen.
 */
package cn.mivorio.house.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.views.ListDialog;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTabTest extends AppTestSupport {


    /**
     * Opens the meter list from the hub's device_detail entry and returns once at least one row
     * has loaded, so callers can index rows right away.
     */
    private DeviceListActivity meters() {
        // chooseLandlord returns the opened screens as an array: index 0 is the main screen and
        // index 1 the hub, as the casts in these tests rely on.
        DeviceActivity hub = (DeviceActivity) chooseLandlord()[1];
        click(hub, R.id.device_detail);
        DeviceListActivity list = next(hub, DeviceListActivity.class);
        waitFor(() -> rows(pullList(list, R.id.device_list_pull)) > 0);
        return list;
    }

    /**
     * Taps the given row and waits until the detail layout is visible, which only happens once the
     * device has loaded. The delete test opens a vanished device with next directly instead,
     * because its layout is not expected to appear.
     */
    private OperaterDetailActivity detailOf(DeviceListActivity list, int index) {
        clickRow(pullList(list, R.id.device_list_pull), index);
        OperaterDetailActivity detail = next(list, OperaterDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.operater_detail_layout).getVisibility() == android.view.View.VISIBLE);
        return detail;
    }

    @Test
    public void choosingALandlordOpensTheHubAndTheTabShowsThem() {
        // Choosing a landlord also records its id in MyStaticData.staff_owner_id.
        Object[] screens = chooseLandlord();
        assertEquals("1001", MyStaticData.staff_owner_id);
        MainActivity main = (MainActivity) screens[0];
        // Resuming lets the main screen refresh its identity label after the landlord choice.
        resume(main);
        assertEquals("当前身份：王建国", text(main, R.id.home_owner));
        TextView meterTab = ((DeviceActivity) screens[1]).findViewById(R.id.device_charge);
        // Compares the meter tab's text colour with the fill colour of its GradientDrawable
        // background; the assertion only requires the two to differ.
        assertNotEquals(meterTab.getCurrentTextColor(), ((GradientDrawable) meterTab.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void theMeterListFiltersAndPages() throws Exception {
        DeviceListActivity list = meters();
        ListView rows = pullList(list, R.id.device_list_pull);
        // The first page holds 12 rows, and pulling up loads a second page for 14 in total.
        assertEquals(12, rows(rows));
        // The wait ensures the first data row below the header views is shown and has a height, so
        // the list is laid out when the pull gesture arrives.
        waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount() && rows.getChildAt(rows.getHeaderViewsCount()).isShown()
                && rows.getChildAt(rows.getHeaderViewsCount()).getHeight() > 0);
        // The PullToRefreshListView sits inside the device_list_pull cell and is found by
        // cell_pull_list_view.
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.device_list_pull).findViewById(R.id.cell_pull_list_view);
        pullUp(pull);
        waitFor(() -> rows(rows) == 14);

        // One shared choices list serves the city, area and status labels, and each label click
        // refills it, so the test waits for its count before picking a row.
        ListView choices = list.findViewById(R.id.cell_operate_label_cate_list);
        click(list, R.id.cell_operate_label_city);
        waitFor(() -> choices.getAdapter().getCount() == 3);
        clickRow(choices, 1);
        // The filters stack: city row 1 leaves 11 rows, and area row 2 then narrows them to 3, all
        // in the same house.
        waitFor(() -> rows(rows) == 11);
        click(list, R.id.cell_operate_label_area);
        waitFor(() -> choices.getAdapter().getCount() == 3);
        clickRow(choices, 2);
        waitFor(() -> rows(rows) == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("5栋102", ((OperateInfo) row(rows, i)).getHouseName());
        }
        // Resetting city to row 0 and then choosing status row 2 leaves 2 rows, the first with
        // flag "0".
        click(list, R.id.cell_operate_label_city);
        clickRow(choices, 0);
        click(list, R.id.cell_operate_label_status);
        clickRow(choices, 2);
        waitFor(() -> rows(rows) == 2);
        assertEquals("0", ((OperateInfo) row(rows, 0)).getFlag());
    }

    @Test
    public void theDetailShowsTheDeviceAndDeleteRemovesIt() {
        DeviceListActivity list = meters();
        // A device gone from the server: its detail can't load, and its menu then offers no delete.
        server.seed().getAsJsonArray("chargeDevices").remove(stored("chargeDevices", "id", "c2"));
        // Row 1 is the device just removed from the seed, so it is opened with next rather than
        // detailOf.
        clickRow(pullList(list, R.id.device_list_pull), 1);
        OperaterDetailActivity gone = next(list, OperaterDetailActivity.class);
        click(gone, R.id.cell_title_commit);
        clickRow(gone.findViewById(R.id.cell_title_hide_list), 0);
        // The latest dialog must not be a showing MyPromptDialog, meaning no delete confirmation
        // was offered.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyPromptDialog && ShadowDialog.getLatestDialog().isShowing());

        OperaterDetailActivity detail = detailOf(list, 0);
        assertEquals("单功能计费器", text(detail, R.id.operate_detail_status));
        // The version line joins three version values with slashes.
        assertEquals("1.0.0/2.1.0/1.2.0", text(detail, R.id.operate_detail_version));
        assertEquals("设备在线", text(detail, R.id.operate_detail_state));
        assertTrue(text(detail, R.id.operate_detail_addr).contains("阳光花园"));

        // cell_title_commit opens a hidden menu list, whose row 0 leads to the delete
        // confirmation.
        click(detail, R.id.cell_title_commit);
        clickRow(detail.findViewById(R.id.cell_title_hide_list), 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof MyPromptDialog);
        confirm.findViewById(R.id.dialog_prompt_sure_button).performClick();
        // Confirming deletes the device on the server and finishes the detail screen, after which
        // the seed no longer holds c1.
        waitFor(detail::isFinishing);
        assertNull(stored("chargeDevices", "id", "c1"));
        // Resuming makes the list reload; the wait passes once row 0 is no longer c1.
        resume(list);
        ListView rows = pullList(list, R.id.device_list_pull);
        waitFor(() -> !"c1".equals(((OperateInfo) row(rows, 0)).getId()));
    }

    @Test
    public void theLogsShowTheDevicesRows() {
        DeviceListActivity list = meters();
        OperaterDetailActivity detail = detailOf(list, 0);
        // From one detail screen, sale opens a bill log with 3 rows and job opens an awaken log
        // with 2 rows.
        click(detail, R.id.operate_detail_sale);
        OperateBillActivity bill = next(detail, OperateBillActivity.class);
        waitFor(() -> rows(pullList(bill, R.id.operate_bill_pull)) == 3);
        click(detail, R.id.operate_detail_job);
        OperateAwakenActivity awaken = next(detail, OperateAwakenActivity.class);
        waitFor(() -> rows(pullList(awaken, R.id.operate_awaken_pull)) == 2);

        // Row 2 is a power meter, so its sale entry opens OperateBillPowerActivity instead of the
        // bill screen.
        OperaterDetailActivity powerMeter = detailOf(list, 2);
        click(powerMeter, R.id.operate_detail_sale);
        OperateBillPowerActivity records = next(powerMeter, OperateBillPowerActivity.class);
        waitFor(() -> rows(pullList(records, R.id.operate_bill_power_pull)) == 2);
    }

    @Test
    public void aMetersPowerIsCutAndShownOnTheDetail() {
        DeviceListActivity list = meters();
        OperaterDetailActivity detail = detailOf(list, 2);
        // Row 2 (c3) is a meter that currently has power.
        assertEquals("电表", text(detail, R.id.operate_detail_status));
        assertEquals("已通电", text(detail, R.id.operate_power_switch));
        click(detail, R.id.operate_detail_power_view);
        // The power screen is built with create from the captured intent, so the extras the detail
        // put on it reach the new screen.
        Intent started = shadowOf(detail).getNextStartedActivity();
        OperatePowerStatusActivity power = create(OperatePowerStatusActivity.class, started);
        click(power, R.id.operate_power_status_stop_button);
        // Row 1 of the dialog list leads to a confirmation prompt. The first attempt is cancelled
        // there and the second is confirmed.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_cancel_button).performClick();
        click(power, R.id.operate_power_status_stop_button);
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view), 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyPromptDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        assertEquals("修改成功", toast());
        // The confirmed cut stores stopPower "1" on c3, and the reopened detail then reports the
        // pending cut.
        assertEquals("1", stored("chargeDevices", "id", "c3").get("stopPower").getAsString());
        OperaterDetailActivity again = detailOf(list, 2);
        assertEquals("已通电，准备断电", text(again, R.id.operate_power_switch));
    }

    @Test
    public void ratesAreListedAndBoundToAMeter() {
        DeviceActivity hub = (DeviceActivity) chooseLandlord()[1];
        click(hub, R.id.device_set);
        OperateRateManagerActivity manager = next(hub, OperateRateManagerActivity.class);
        // The rate manager lists 4 rates.
        waitFor(() -> rows(pullList(manager, R.id.operate_rate_manager_list)) == 4);

        // The hub is still open, so the meter list is opened from the same hub.
        click(hub, R.id.device_detail);
        DeviceListActivity list = next(hub, DeviceListActivity.class);
        waitFor(() -> rows(pullList(list, R.id.device_list_pull)) > 0);
        OperaterDetailActivity detail = detailOf(list, 0);
        // c1 starts with remote rate config switched off.
        assertEquals("已关闭", text(detail, R.id.operate_detail_switch));
        click(detail, R.id.operate_detail_rate);
        Intent started = shadowOf(detail).getNextStartedActivity();
        OperateRateSetActivity set = create(OperateRateSetActivity.class, started);
        ((SwitchButton) set.findViewById(R.id.operate_rate_set_toggle)).toggle(false);
        assertTrue(set.findViewById(R.id.operate_rate_set_view).isShown() && !set.findViewById(R.id.operate_rate_set_view2).isShown());
        click(set, R.id.operate_rate_set_view);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListDialog && ShadowDialog.getLatestDialog().isShowing());
        // Row 0 of the rate dialog is the standard rate; saving it stores remoteConfigType "101"
        // on c1.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view), 0);
        assertEquals("标准电价", text(set, R.id.operate_rate_set_stauts));
        click(set, R.id.operate_rate_set_button);
        waitFor(set::isFinishing);
        assertEquals("101", stored("chargeDevices", "id", "c1").get("remoteConfigType").getAsString());
        OperaterDetailActivity again = detailOf(list, 0);
        assertEquals("已开启（标准电价）", text(again, R.id.operate_detail_switch));

        // Row 1 (c2) shows three rate slots once toggled. Picking row 1 in each slot stores "102"
        // in all three remoteConfigType fields.
        OperaterDetailActivity dual = detailOf(list, 1);
        click(dual, R.id.operate_detail_rate);
        OperateRateSetActivity combo = create(OperateRateSetActivity.class, shadowOf(dual).getNextStartedActivity());
        ((SwitchButton) combo.findViewById(R.id.operate_rate_set_toggle)).toggle(false);
        assertTrue(combo.findViewById(R.id.operate_rate_set_view3).isShown());
        int[] slots = {R.id.operate_rate_set_view, R.id.operate_rate_set_view2, R.id.operate_rate_set_view3};
        for (int slot : slots) {
            click(combo, slot);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListDialog && ShadowDialog.getLatestDialog().isShowing());
            clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view), 1);
        }
        click(combo, R.id.operate_rate_set_button);
        waitFor(combo::isFinishing);
        JsonObject c2 = stored("chargeDevices", "id", "c2");
        assertEquals("102", c2.get("remoteConfigType").getAsString());
        assertEquals("102", c2.get("remoteConfigType1").getAsString());
        assertEquals("102", c2.get("remoteConfigType2").getAsString());

        // Reuses the earlier c1 detail. Unchecking the switch asks for confirmation through a
        // MyPromptDialog, and saving then stores remoteConfigOn "0".
        click(again, R.id.operate_detail_rate);
        OperateRateSetActivity off = create(OperateRateSetActivity.class, shadowOf(again).getNextStartedActivity());
        ((SwitchButton) off.findViewById(R.id.operate_rate_set_toggle)).setChecked(false);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyPromptDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        click(off, R.id.operate_rate_set_button);
        waitFor(off::isFinishing);
        assertEquals("0", stored("chargeDevices", "id", "c1").get("remoteConfigOn").getAsString());
        assertEquals("已关闭", text(detailOf(list, 0), R.id.operate_detail_switch));
    }
}
