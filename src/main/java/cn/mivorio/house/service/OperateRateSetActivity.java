/*
 * Lets staff switch remote rate configuration on or off for one device and choose its rate plans,
 * then posts the choice and hands it back to the calling screen. onCreate reads the device number,
 * on/off state, config name, config type and up to three rate ids from the launching intent,
 * builds the views, and preloads the full rate list. Tapping a rate row sets which label
 * (state_temp) and, with the device kind (device_temp), which filtered list the shared ListDialog
 * shows; a pick is stored in info, info1, info2 or info3. Submitting sends those picks, or the ids
 * and names carried in, and on success finishes with result code 10674.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.ListDialog;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.galvonex.views.ToastView;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperateRateSetActivity extends BaseActivity {
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	private Intent intent;

	/**
	 * Device number, sent as "no" in the submit request.
	 */
	private String operate_id;
	private TextView operate_rate_set_button;
	private TextView operate_rate_set_stauts;
	private TextView operate_rate_set_stauts2;
	private TextView operate_rate_set_stauts3;
	private SwitchButton operate_rate_set_toggle;
	private View operate_rate_set_show;
	private View operate_rate_set_text;
	private View operate_rate_set_more;

	private View operate_rate_set_top;
	private View operate_rate_set_line;
	private View operate_rate_set_view;
	private View operate_rate_set_view2;
	private View operate_rate_set_view3;
	/**
	 * Mirrors the switch; decides whether submitData sends remoteConfigOn "1" with rate choices or
	 * "0" with none.
	 */
	private boolean onToggle;
	private ListDialog listDialog;
	/**
	 * Rate chosen for single-rate mode (config_type not "1"); while null, submitting is blocked
	 * with a toast.
	 */
	private TextInfo info;

	/**
	 * Picks for the three labels in multi-rate mode; a null pick makes submitData fall back to the
	 * matching rateId and configName.
	 */
	private TextInfo info1;
	private TextInfo info2;
	private TextInfo info3;

	/**
	 * Rebuilt on every fetch by filtering each rate's prototype value into one or more of these
	 * lists.
	 */
	private List<TextInfo> textList;
	private List<TextInfo> statePowList;
	private List<TextInfo> stateWaterList;
	private List<TextInfo> stateTPowerList;
	private MyPromptDialog promptDialog;

	private boolean config_on;
	private String config_name;
	private String config_type;
	private String operateName = "设备";

	/**
	 * Overwritten in onCreate by the intent extras, so these defaults do not survive and an absent
	 * extra leaves null.
	 */
	private String rateId1 = "-1";
	private String rateId2 = "-1";
	private String rateId3 = "-1";

	/**
	 * 1 means multi-rate, 2 makes the first label use stateTPowerList, 0 makes it use textList.
	 */
	private int device_temp = 0;

	/**
	 * Which label the next dialog pick writes to: 0 first, 1 second, 2 third.
	 */
	private int state_temp = 0;

	/**
	 * Becomes true once a fetch returns at least one rate; until then each row tap refetches and
	 * opens the dialog only after the data arrives.
	 */
	private boolean isGetState = false;

	/**
	 * Fallback names for the multi-rate labels, replaced by the parts of config_name in
	 * setRateName.
	 */
	private String configName1="不启用";
	
	private String configName2="不启用";
	private String configName3="不启用";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_rate_set);
		intent = getIntent();
		operate_id = intent.getStringExtra("operate_id");
		config_on = intent.getBooleanExtra("config_on", true);
		config_name = intent.getStringExtra("config_name");
		config_type = intent.getStringExtra("config_type");
		rateId1 = intent.getStringExtra("rate_id1");
		rateId2 = intent.getStringExtra("rate_id2");
		rateId3 = intent.getStringExtra("rate_id3");

		// Any other config_type, including null, leaves device_temp at 0, so the first label uses
		// textList.
		if ("1".equals(config_type)) {
			device_temp = 1;
		} else if ("2".equals(config_type)) {
			device_temp = 2;
		} else if ("0".equals(config_type)) {
			device_temp = 0;
		}
		textList = new ArrayList<TextInfo>();
		stateWaterList = new ArrayList<TextInfo>();
		statePowList = new ArrayList<TextInfo>();
		stateTPowerList = new ArrayList<TextInfo>();
		// initView must run before initToggle because it creates the switch and promptDialog that
		// initToggle relies on; getRateData(false) only preloads and does not open the dialog.
		initTitle();
		initView();
		initListDialog();
		initToggle();
		getRateData(false);
	}

	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		cell_title_name.setText("费率设置");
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
		operate_rate_set_top = findViewById(R.id.operate_rate_set_top);
		operate_rate_set_toggle = (SwitchButton) findViewById(R.id.operate_rate_set_toggle);
		operate_rate_set_stauts = (TextView) findViewById(R.id.operate_rate_set_stauts);
		operate_rate_set_button = (TextView) findViewById(R.id.operate_rate_set_button);

		operate_rate_set_line = findViewById(R.id.operate_rate_set_line);
		operate_rate_set_view = findViewById(R.id.operate_rate_set_view);
		operate_rate_set_view2 = findViewById(R.id.operate_rate_set_view2);
		operate_rate_set_view3 = findViewById(R.id.operate_rate_set_view3);
		operate_rate_set_show = findViewById(R.id.operate_rate_set_show);
		operate_rate_set_text = findViewById(R.id.operate_rate_set_text);
		operate_rate_set_more = findViewById(R.id.operate_rate_set_more);

		operate_rate_set_stauts2 = (TextView) findViewById(R.id.operate_rate_set_stauts2);
		operate_rate_set_stauts3 = (TextView) findViewById(R.id.operate_rate_set_stauts3);

		operate_rate_set_view.setOnClickListener(onclick);
		operate_rate_set_view2.setOnClickListener(onclick);
		operate_rate_set_view3.setOnClickListener(onclick);
		operate_rate_set_button.setOnClickListener(onclick);
		// Turning the switch off hides the rate section and asks for confirmation; cancelling
		// shows it again and re-checks the switch.
		operate_rate_set_toggle
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(SwitchButton view,
							boolean isChecked) {
						onToggle = isChecked;
						if (!isChecked) {
							promptDialog.show();
							hideRateView();
						} else {
							showRateView();
						}
					}
				});
		// Confirming keeps the switch off; nothing reaches the server until the submit button is
		// tapped.
		promptDialog = new MyPromptDialog(mContext, "温馨提示",
				"关闭远程配置将无法远程修改计费器费率，你确认关闭吗？") {
			@Override
			public void onClickSure() {
			}
		};
		promptDialog.setContentColor(getResources().getColor(R.color.main_color));
		promptDialog.setCancleClick(new MyPromptDialog.CancleClick() {

			@Override
			public void onClickCancel() {
				showRateView();
				operate_rate_set_toggle.setChecked(true);
			}
		});

		// Only type "1" shows the second and third rate rows.
		if ("1".equals(config_type)) {
			switchRateMore();
		} else {
			switchRateSingle();
		}
	}

	/**
	 * Each row sets state_temp first, because both setRateList and the dialog's pick handler read
	 * it to choose the list and label.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operate_rate_set_view:
				state_temp = 0;
				if (isGetState) {
					setRateList();
				} else {
					getRateData(true);
				}
				break;
			case R.id.operate_rate_set_view2:
				state_temp = 1;
				if (isGetState) {
					setRateList();
				} else {
					getRateData(true);
				}
				break;
			case R.id.operate_rate_set_view3:
				state_temp = 2;
				if (isGetState) {
					setRateList();
				} else {
					getRateData(true);
				}
				break;
			case R.id.operate_rate_set_button:
				submitData();
				break;
			default:
				break;
			}
		}
	};

	private void initToggle() {
		if (config_on) {
			onToggle = true;
			operate_rate_set_toggle.setChecked(true);
			setRateName();
			showRateView();
		} else {
			onToggle = false;
			operate_rate_set_toggle.setChecked(false);
			hideRateView();
			// Presetting the picks to "-1" entries means turning the switch back on and submitting
			// sends "-1" for all three rates.
			if ("1".equals(config_type)) {
				operate_rate_set_stauts.setText("不启用");
				operate_rate_set_stauts2.setText("不启用");
				operate_rate_set_stauts3.setText("不启用");
				info1 = new TextInfo("-1", "不启用");
				info2 = new TextInfo("-1", "不启用");
				info3 = new TextInfo("-1", "不启用");
			} else {
				operate_rate_set_stauts.setText("请选择");
			}
		}
	}

	/**
	 * position indexes whichever list setRateList handed the dialog, so these branches must stay
	 * in step with setRateList's; for example state_temp 2 uses stateWaterList in both.
	 */
	private void initListDialog() {
		listDialog = new ListDialog(mContext) {

			@Override
			public void onClickListItem(int position) {
				if (state_temp == 0) {
					if (device_temp == 0) {
						info = textList.get(position);
						operate_rate_set_stauts.setText(info.name);
					} else if (device_temp == 1) {
						info1 = stateWaterList.get(position);

						operate_rate_set_stauts.setText(info1.name);
					} else if (device_temp == 2) {
						info = stateTPowerList.get(position);
						operate_rate_set_stauts.setText(info.name);
					}
				} else if (state_temp == 1) {
					info2 = statePowList.get(position);
					operate_rate_set_stauts2.setText(info2.name);
				} else if (state_temp == 2) {
					info3 = stateWaterList.get(position);
					operate_rate_set_stauts3.setText(info3.name);
				}

			}
		};
	}

	/******************** 请求数据 ********************/
	private void submitData() {
		// Cleared and rebuilt from the current picks, so a failed request leaves it changed.
		config_name = "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("no", operate_id);
		String url = "";
		if ("1".equals(config_type)) {
			url = MyUrl.operate_rate3_bind;
		} else {
			url = MyUrl.operate_rate_bind;
		}

		if (onToggle) {
			params.put("remoteConfigOn", "1");
			// Builds config_name in the "A | B | C" form that setRateName splits; with info1 null,
			// configName1 "X", info2 named "Y" and info3 named "Z" it becomes "X | Y | Z".
			if ("1".equals(config_type)) {
				if (info1 != null) {
					rateId1 = info1.id;
					params.put("remoteConfigType", info1.id);
					config_name = info1.name;
				} else {
					params.put("remoteConfigType", rateId1);
					config_name = configName1;
				}
				if (info2 != null) {
					rateId2 = info2.id;
					params.put("remoteConfigType1", info2.id);
					config_name = config_name + " | " + info2.name;
				} else {
					params.put("remoteConfigType1", rateId2);
					config_name = config_name + " | " + configName2;
				}
				if (info3 != null) {
					rateId3 = info3.id;
					params.put("remoteConfigType2", info3.id);
					config_name = config_name + " | " + info3.name;
				} else {
					params.put("remoteConfigType2", rateId3);
					config_name = config_name + " | " + configName3;
				}
			} else {
				// Single-rate mode needs an explicit pick; the request is not sent without one.
				if (info == null) {
					ToastView.setToasd(mContext, "请选择费率模式");
					return;
				}
				params.put("remoteConfigType", info.id);
				params.put("config_name", info.name);
			}
		} else {
			// Switched off, only the flag is sent, with no rate parameters.
			params.put("remoteConfigOn", "0");
		}
		params.put("ownerId",MyStaticData.staff_owner_id);
		new MyHttpConn(this).postData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						// Returns the state the caller needs to reopen this screen with the same
						// values: config_on always, and when on the name plus, in multi-rate mode,
						// the three ids.
						Intent intentO = new Intent();
						intentO.putExtra("config_on", onToggle);
						if (onToggle) {
							if ("1".equals(config_type)) {
								intentO.putExtra("config_name", config_name);
								intentO.putExtra("rate_id1", rateId1);
								intentO.putExtra("rate_id2", rateId2);
								intentO.putExtra("rate_id3", rateId3);
							} else {
								intentO.putExtra("config_name", info.name);
							}

						}
						setResult(10674, intentO);
						finishActivity();
					}

					@Override
					public void error(String msg,int code) {

					}
				});

	}

	/******************** 显示/隐藏 ********************/
	private void showRateView() {
		// operate_rate_set_show wraps the rate rows, so hiding it hides every rate choice at once.
		operate_rate_set_show.setVisibility(View.VISIBLE);
	}

	private void hideRateView() {
		operate_rate_set_show.setVisibility(View.GONE);
	}

	/******************** 显示单个费率/多个费率 ********************/
	private void switchRateMore() {
		operate_rate_set_text.setVisibility(View.VISIBLE);
		operate_rate_set_more.setVisibility(View.VISIBLE);
	}

	private void switchRateSingle() {
		operate_rate_set_text.setVisibility(View.GONE);
		operate_rate_set_more.setVisibility(View.GONE);
	}

	/******************** 显示费率名称 ********************/
	private void setRateName() {
		if ("1".equals(config_type)) {
			// The separator needs at least one whitespace on each side. For example, "A | B | C"
			// gives three parts. With fewer than two parts the labels keep their defaults, and a
			// third part fills the third label.
			String[] typeStr = config_name.split("\\s+\\|\\s+");
			if (typeStr.length >= 2) {
				configName1=typeStr[0];
				configName2=typeStr[1];
				operate_rate_set_stauts.setText(typeStr[0]);
				operate_rate_set_stauts2.setText(typeStr[1]);
			}
			if (typeStr.length >= 3) {
				configName3=typeStr[2];
				operate_rate_set_stauts3.setText(typeStr[2]);
			}
		} else {
			// Single-rate mode shows config_name unchanged.
			operate_rate_set_stauts.setText(config_name);
		}
	}
	
	/****************************获取所有费率*******************************************************************************/
	private void getRateData(final boolean isReset){
		// isReset is true only for row taps, so the dialog opens after the data arrives; onCreate
		// passes false.
		String url = MyUrl.operate_rate_list;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId",MyStaticData.staff_owner_id);
		new MyHttpConn(this,false).getData(url, params,
				new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						// All lists are cleared first so repeated fetches do not duplicate
						// entries; statePowList and stateWaterList then get a "-1" entry, so
						// position 0 in those dialogs means not enabled.
						JSONArray data = json.optJSONArray("data");
						textList.clear();
						statePowList.clear();
						stateWaterList.clear();
						stateTPowerList.clear();
						statePowList.add(new TextInfo("-1", "不启用"));
						stateWaterList.add(new TextInfo("-1", "不启用"));
						if (data != null) {
							int lent = data.length();
							// An empty result never sets isGetState back to false once it is true.
							if(lent>0){
								isGetState = true;
							}
							// One rate can land in several lists: prototype "2" or "3" goes into
							// textList, statePowList and stateWaterList; "0" only textList; "5"
							// only statePowList; "50" or "51" only stateTPowerList; any other
							// value in none.
							for (int i = 0; i < lent; i++) {
								JSONObject jsonObj = data.optJSONObject(i);
								String prototype = jsonObj.optString("prototype");
								TextInfo info = new TextInfo();
								info.id = jsonObj.optString("configType");
								info.name = jsonObj.optString("configName");
								if ("0".equals(prototype) || "1".equals(prototype)
										|| "4".equals(prototype) || "2".equals(prototype) || "3".equals(prototype)) {
									textList.add(info);
								}
								if ("1".equals(prototype) || "4".equals(prototype)
										|| "2".equals(prototype) || "3".equals(prototype) || "5".equals(prototype)) {
									statePowList.add(info);
								}
								if ("2".equals(prototype) || "3".equals(prototype)) {
									stateWaterList.add(info);
								}
								if("50".equals(prototype)||"51".equals(prototype)){
									stateTPowerList.add(info);
								}
							}
						}
						if(isReset){
							setRateList();
						}
					}

					@Override
					public void error(String msg,int code) {

					}
				});
	}
	
	/**
	 * Opens the dialog with the list matching the current row and device kind, using the data
	 * already loaded.
	 */
	private void setRateList(){
		if (state_temp == 0) {
			if (device_temp == 0) {
				listDialog.setList(textList);
				listDialog.show();
			} else if (device_temp == 1) {
				listDialog.setList(stateWaterList);
				listDialog.show();
			} else if (device_temp == 2) {
				listDialog.setList(stateTPowerList);
				listDialog.show();
			}
		}else if(state_temp == 1) {
			listDialog.setList(statePowList);
			listDialog.show();
		}else if(state_temp == 2) {
			listDialog.setList(stateWaterList);
			listDialog.show();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Dismisses the confirmation dialog together with the screen.
		super.onDestroy();
		promptDialog.dismiss();
	}
}
