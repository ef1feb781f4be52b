/*
 * Shows setup steps for one of two device kinds, chosen by the entry_temp extra. The confirm
 * button checks the location permission and GPS, then counts Wi-Fi networks whose SSID starts with
 * the device prefix. While the activity is resumed, a handler task asks WifiAdmin to scan every 2
 * seconds, and onPause and onDestroy cancel it. Exactly one match opens the deploy screen for that
 * kind, with the SSID as an extra. No match or several matches show a warning and switch the
 * button to retry mode through status_temp.
 */
package cn.mivorio.house.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.PermissionsUtil;
import cn.mivorio.house.service.utils.WifiAdmin;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.galvonex.utils.DisplayUtil;

import java.util.List;

public class DevicePromptActivity extends BaseActivity {
	private Intent intent;
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure, device_prompt_bottom,
			device_prompt_bottom_text, device_prompt_say_text,
			device_prompt_text1, device_prompt_text2, device_prompt_text3,
			device_prompt_text4, device_prompt_text5, device_prompt_text6;
	private ImageView device_prompt_say_icon, device_prompt_icon1,
			device_prompt_icon2;
	private View device_prompt_layout4, device_prompt_say;

	/**
	 * Read with a default of 0, so a missing extra gives the meter layout; any value other than 0
	 * or 1 leaves the title and step texts unset.
	 */
	private int entry_temp;// 1-充值机 0-计费器

	/**
	 * Entries 1 and 2 get an icon span over their second-to-last character, just before the final
	 * full stop; initView never reads entry 4.
	 */
	private String[] prompt1=new String[]{
			"1、请先在路由器附近配置好计费器，再拿到房间内等待安装，以免房间内信号不好无法配置。",
			"2、为待配置的计费器通电，然后在计费器上刷配置卡，此时待配置的计费器屏幕应显示为。",
			"3、此时其他计费器不能处于配置模式，即不要给其他计费器通电，或者其他计费器的屏幕不能显示为。",
			"4、在APP提示配置完成之后，要在计费器上再次刷配置卡，等计费器屏幕显示为数字0.00，表明配置已生效。",
			""
	};
	/**
	 * Entry 2 ends in a space that addImageToText covers with the icon, so that trailing character
	 * must stay.
	 */
	private String[] prompt2=new String[]{
			"1.根据安装教程安装好充值机。",
			"2.通电后在充值机上刷配置卡，使机器进入配置模式（有语音提示）。",
			"3.如果房屋内有计费器，则计费器屏幕不能显示为 ",
			"4.点击确定开始配置充值机"
	};

	private String information1 = "计费器在进入和退出配置模式时可能会有10到30秒的延迟，如果你在下一个页面中发现手机找到的计费器仍是上一个计费器，请退回到本页面重新操作。";
	private String information2 = "充值机和计费器在进入和退出配置模式时可能会有10到30秒的延迟，如果你在下一个页面中发现手机找到的设备仍是上一个设备，请退回到本页面重新操作。";
	/**
	 * Counts the matching SSIDs found on one confirm click; it is reset to 0 before each count.
	 */
	private int wifiSum;
	private MyPromptDialog promptDialog;
	/**
	 * Becomes 1 after zero or several matches, so the next click resets it to 0 and rescans.
	 */
	private int status_temp;// 0-扫描 1-重试
	private WifiAdmin wifiAdmin;
	/**
	 * Created during construction on the UI thread, so the scan task runs on the main looper.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.addActivity("DevicePromptActivity", this);
		setContentView(R.layout.activity_device_prompt);
		intent = getIntent();
		entry_temp = intent.getIntExtra("entry_temp", 0);
		wifiAdmin = new WifiAdmin(mContext);
		status_temp = 0;
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause sets wifiAdmin to null, so it must be rebuilt before the scan task that
		// dereferences it is posted again.
		if (wifiAdmin == null)
			wifiAdmin = new WifiAdmin(mContext);
		// The first scan comes after 1 second; after that the task reposts itself every 2 seconds
		// until removed.
		handler.postDelayed(task, 1 * 1000);
	}

	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);

		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

		if (entry_temp == 0) {
			cell_title_name.setText("计费器配置--提示");
		} else if (entry_temp == 1) {
			cell_title_name.setText("充值机配置--提示");
		}

		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	private void initView() {
		device_prompt_bottom = (TextView) findViewById(R.id.device_prompt_bottom);

		device_prompt_say = findViewById(R.id.device_prompt_say);
		device_prompt_say_icon = (ImageView) findViewById(R.id.device_prompt_say_icon);
		device_prompt_icon1 = (ImageView) findViewById(R.id.device_prompt_icon1);
		device_prompt_icon2 = (ImageView) findViewById(R.id.device_prompt_icon2);
		device_prompt_layout4 = findViewById(R.id.device_prompt_layout4);
		device_prompt_bottom_text = (TextView) findViewById(R.id.device_prompt_bottom_text);

		device_prompt_bottom.setText("确定");
		device_prompt_say_text = (TextView) findViewById(R.id.device_prompt_say_text);
		device_prompt_text1 = (TextView) findViewById(R.id.device_prompt_text1);
		device_prompt_text2 = (TextView) findViewById(R.id.device_prompt_text2);
		device_prompt_text3 = (TextView) findViewById(R.id.device_prompt_text3);
		device_prompt_text4 = (TextView) findViewById(R.id.device_prompt_text4);
		device_prompt_text5 = (TextView) findViewById(R.id.device_prompt_text5);
		device_prompt_text6 = (TextView) findViewById(R.id.device_prompt_text6);

		device_prompt_bottom.setOnClickListener(onclick);

		if (entry_temp == 0) {
			device_prompt_text1.setText(prompt1[0]);
			device_prompt_text4.setText(prompt1[3]);

			device_prompt_text6.setText(information1);
			device_prompt_layout4.setVisibility(View.VISIBLE);
			device_prompt_text5.setVisibility(View.GONE);

			// The span covers [length-2, length-1); for a 40-character entry that is [38, 39), one
			// character replaced by the icon.
			addImageToText(prompt1[1], device_prompt_text2, prompt1[1].length()
					- 2, prompt1[1].length() - 1);
			addImageToText(prompt1[2], device_prompt_text3, prompt1[2].length()
					- 2, prompt1[2].length() - 1);
		} else if (entry_temp == 1) {
			device_prompt_layout4.setVisibility(View.GONE);
			device_prompt_text5.setVisibility(View.VISIBLE);
			device_prompt_text1.setText(prompt2[0]);
			device_prompt_text2.setText(prompt2[1]);

			device_prompt_text5.setText(prompt2[3]);

			device_prompt_text6.setText(information2);
			// The span [length-1, length) covers the trailing space, so the icon ends the line.
			addImageToText(prompt2[2], device_prompt_text3, prompt2[2].length()-1, prompt2[2].length());
		}
		
		// This is shown by clickBottom when the scan list is empty; its confirm button opens the
		// general system settings screen.
		promptDialog = new MyPromptDialog(mContext, "温馨提示",
				"配置需要手机开启定位权限。系统设置--权限管理--寓修工--定位权限开启。立即去开启吧。") {
			@Override
			public void onClickSure() {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);//跳转到系统设置
				startActivity(intent);
			}
		};
		// The owner name is read once, when the view is built, so a later change does not show
		// until the activity is recreated.
		device_prompt_bottom_text.setText("注意：该设备将安装到"+ MyStaticData.staff_owner_name+"名下（身份不对？请返回到首页切换身份）");
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.device_prompt_bottom:
				// The code goes on only when the helper returns true for fine location; otherwise
				// the click has no further effect here.
				if (PermissionsUtil.requestMyPermission(mContext,
						"oolock_service_local",
						Manifest.permission.ACCESS_FINE_LOCATION, "高精度定位")) {
					LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// 判断GPS是否正常启动
					if (!locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						MyPromptDialog promptDialog = new MyPromptDialog(
								DevicePromptActivity.this, "温馨提示",
								"请打开位置服务功能，选用高精确度模式") {
							@Override
							public void onClickSure() {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						};
						promptDialog.show();
						// Leaves the switch without calling clickBottom, so no scan happens until
						// GPS is enabled.
						break;
					}
					clickBottom();
				}
				break;
			default:
				break;
			}
		}
	};

	private void clickBottom() {
		// Clears the listener so taps are ignored while the list is read; it is restored before
		// the results are handled.
		device_prompt_bottom.setOnClickListener(null);
		if (status_temp == 0) {
			wifiSum = 0;
			wifiAdmin.startScan();
			String deviceName="MivoRio_";
			List<ScanResult> wifiList = wifiAdmin.getWifiList();
			int lent = wifiList.size();
			device_prompt_bottom.setOnClickListener(onclick);
			if (lent == 0) {
				promptDialog.show();
			} else {
				for (int i = 0; i < lent; i++) {
					ScanResult scanResult = wifiList.get(i);
					// Matching upper-cases the SSID, so any letter case passes; deviceName keeps
					// the last match, which is used only when exactly one match is found.
					if (scanResult.SSID.toUpperCase()
							.startsWith("MIVORIO_")) {
						deviceName = scanResult.SSID;
						wifiSum++;
					}
				}
				// For example, two powered devices give wifiSum 2, which hits the several-devices
				// branch and also sets retry mode.
				if (wifiSum == 0) {
					device_prompt_say.setVisibility(View.VISIBLE);
					if (entry_temp == 0) {
						device_prompt_say_text.setText("计费器还没有打开，请打开计费器");
					} else if (entry_temp == 1) {
						device_prompt_say_text.setText("充值机还没有打开，请打开充值机");
					}
					device_prompt_bottom.setText("重试");
					status_temp = 1;
				} else if (wifiSum == 1) {
					device_prompt_say.setVisibility(View.GONE);
					Intent intentD = new Intent();
					intentD.putExtra("device_ssid", deviceName);
					if (entry_temp == 0) {
						startIntent(intentD, DeviceDeployBActivity.class);
					} else if (entry_temp == 1) {
						startIntent(intentD, DeviceDeployCActivity.class);
					}
				} else if (wifiSum > 1) {
					device_prompt_say.setVisibility(View.VISIBLE);
					if (entry_temp == 0) {
						device_prompt_say_text
								.setText("计费器有多个打开，请关闭其他的计费器，确保只有一个计费器是开启");
					} else if (entry_temp == 1) {
						device_prompt_say_text
								.setText("充值机有多个打开，请关闭其他的充值机，确保只有一个充值机是开启");
					}
					device_prompt_bottom.setText("重试");
					status_temp = 1;
				}
			}
		} else if (status_temp == 1) {
			// A tap in retry mode resets to scan mode and calls clickBottom again, so one tap both
			// clears the retry state and rescans.
			status_temp = 0;
			device_prompt_bottom.setOnClickListener(onclick);
			clickBottom();
		}
	}

	/**
	 * Replaces the characters in [startTemp, endTemp) with a 56×18 dp drawable. It appends rather
	 * than sets the text, so any text already in the view stays in front.
	 */
	private void addImageToText(String textContent, TextView textView,
			int startTemp, int endTemp) {
		SpannableString spanText = new SpannableString(textContent);
		Drawable d = getResources().getDrawable(R.mipmap.device_iconb1);
		d.setBounds(0, 0, DisplayUtil.dip2px(mContext, 56),
				DisplayUtil.dip2px(mContext, 18));
		ImageSpan span = new ImageSpan(d);
		spanText.setSpan(span, startTemp, endTemp, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.append(spanText);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(task);
		// The task is removed first, so it cannot run against the null field; onResume builds a
		// new WifiAdmin.
		wifiAdmin = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		promptDialog.dismiss();
		handler.removeCallbacks(task);
		wifiAdmin = null;
	}

	/**
	 * Each run starts a scan and reposts itself after 2000 ms; only removeCallbacks stops the
	 * loop.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			wifiAdmin.startToScan();
			handler.postDelayed(this, 2000);
		}
	};
}
