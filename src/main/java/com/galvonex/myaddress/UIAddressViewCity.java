/*
 * Shows a bottom popup that lets the user pick a province and then a city from a JSON district
 * list in the app's assets, and passes the choice to the subclass's successData. The constructor
 * builds the popup and its tab row, then fills the province list. temp tracks the active level (1
 * province, 2 city, 3 area) and decides both which list a row tap reads and which tab is
 * highlighted. An underline view slides under the active tab and is sized to its text. Preset ids
 * can restore an earlier selection, and a dimming overlay over the activity is added by showPopup
 * and removed when the popup closes.
 */
package com.galvonex.myaddress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UIAddressViewCity
{
	private View mainView;
	private PopupWindow popup;
	private Activity mContext;
	private AssetManager asset;
	private JSONArray json;
	private List<AddressInfo> proList;
	private List<AddressInfo> cityList;
	private List<AddressInfo> areaList;
	private DisplayMetrics metrics;

	/**
	 * Active level, 1 to 3. selectText and scrollList index their arrays with temp - 1.
	 */
	private int temp = 1;

	private TextView cell_address_pro;
	private TextView cell_address_city;
	private TextView cell_address_area;
	private TextView cell_address_dir;
	private View cell_address_line;
	public ListView cell_address_list;
	private ImageView cell_address_cancel;

	private LayoutInflater inflater;
	private List<TextView> areaTexts;

	private AddressAreaAdapter areaAdapter;

	/**
	 * lineX is the underline's current translationX in pixels. detaX is an extra offset (12 dp at
	 * start) that the next lineSlide applies once before resetting it to 0.
	 */
	private int lineX = 0;
	private int detaX = 0;

	private FrameLayout contentView;
	private ViewGroup decorView;

	private TextPaint paint;

	private ImageView imageMark;

	public static int ids = 0;

	private int pro_id;
	private int city_id;
	private int dir_id;
	
	/**
	 * Placeholder entries with id 0 stand for the three levels until a row is chosen. A province
	 * tap sets the city and area entries to null.
	 */
	private AddressInfo adrInfo1 = new AddressInfo(0, "请选择");
	private AddressInfo adrInfo2 = new AddressInfo(0, "请选择");
	private AddressInfo adrInfo3 = new AddressInfo(0, "请选择");
	
	/**
	 * Row index last chosen at each level, used to scroll back to that row when its tab is
	 * reopened.
	 */
	private int[] positions = new int[3];

	public UIAddressViewCity(Activity context)
	{

		asset = context.getAssets();
		mContext = context;
		initAddress();

	}

	private void initAddress()
	{

		// The content FrameLayout is found through the decor view so the overlay can cover the
		// whole activity content.
		decorView = (ViewGroup) mContext.getWindow().getDecorView();
		contentView = (FrameLayout) decorView.getChildAt(0).findViewById(
				android.R.id.content);

		inflater = mContext.getLayoutInflater();
		mainView = inflater.inflate(R.layout.cell_address_area, null);

		metrics = mContext.getResources().getDisplayMetrics();

		areaTexts = new ArrayList<TextView>();
		proList = new ArrayList<AddressInfo>();
		cityList = new ArrayList<AddressInfo>();
		areaList = new ArrayList<AddressInfo>();

		detaX = dipToPix(12);

		// Order matters: initView binds the tab views and listeners, getJsonData then fills
		// proList, and initData needs both.
		initPopup();

		initView();

		getJsonData();
		
		initData();
	}

	public void initPopup()
	{

		// The popup spans the full width and three fifths of the screen height. Because it is
		// focusable and outside-touchable, a touch outside closes it.
		popup = new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT,
				metrics.heightPixels * 3 / 5, true);
		ColorDrawable drawable = new ColorDrawable(mContext.getResources()
				.getColor(R.color.black_tranl));
		popup.setBackgroundDrawable(drawable);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.popup_animation);

		popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				// Removing the overlay in this listener, rather than in dismiss(), also covers
				// closes caused by an outside touch or the back key.
				if (contentView != null)
					contentView.removeView(imageMark);
			}
		});
	}

	private View.OnClickListener onclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.cell_address_pro)
			{
				// A tab click acts only when it changes the level. It then stores that level's id,
				// slides the underline to the tab and shows that level's list scrolled to its last
				// choice.
				if (temp != 1)
				{
					temp = 1;
					UIAddressView.ids = adrInfo1.id;
					lineSlide(cell_address_pro,adrInfo1.name);
					initAdapter(proList);
				}

			}
			else if (v.getId() == R.id.cell_address_city)
			{
				if (temp != 2)
				{
					temp = 2;
					// adrInfo2 and adrInfo3 are null after a new province tap, so the placeholder
					// text sizes the underline instead.
					if(adrInfo2 !=null){
						UIAddressView.ids = adrInfo2.id;
						lineSlide(cell_address_city, adrInfo2.name);
					}else{
						lineSlide(cell_address_city, "请选择");
					}
					initAdapter(cityList);
				}

			}
			else if (v.getId() == R.id.cell_address_area)
			{
				if (temp != 3)
				{
					temp = 3;
					if(adrInfo3 != null){
						UIAddressView.ids = adrInfo3.id;
						lineSlide(cell_address_area, adrInfo3.name);
					}else{
						lineSlide(cell_address_area, "请选择");
					}
					initAdapter(areaList);
				}

			}
			else if (v.getId() == R.id.cell_address_cancel)
			{
				dismiss();
			}
		}
	};

	private void initView()
	{

		// A full-size view tinted with the translucent colour. showPopup adds it over the content
		// to dim the screen behind the popup.
		imageMark = new ImageView(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		imageMark.setLayoutParams(params);
		imageMark.setImageResource(R.color.black_tranl);

		cell_address_pro = (TextView) mainView.findViewById(R.id.cell_address_pro);
		cell_address_city = (TextView) mainView
				.findViewById(R.id.cell_address_city);
		cell_address_area = (TextView) mainView
				.findViewById(R.id.cell_address_area);
		cell_address_dir = (TextView) mainView.findViewById(R.id.cell_address_dir);
		cell_address_line = mainView.findViewById(R.id.cell_address_line);
		cell_address_list = (ListView) mainView
				.findViewById(R.id.cell_address_area_list);

		cell_address_cancel = (ImageView) mainView
				.findViewById(R.id.cell_address_cancel);

		// The index order here is the level order that selectText relies on: 0 province, 1 city, 2
		// area.
		areaTexts.add(cell_address_pro);
		areaTexts.add(cell_address_city);
		areaTexts.add(cell_address_area);

		cell_address_pro.setOnClickListener(onclick);
		cell_address_city.setOnClickListener(onclick);
		cell_address_area.setOnClickListener(onclick);
		cell_address_dir.setOnClickListener(onclick);
		cell_address_cancel.setOnClickListener(onclick);

		// The province tab's paint measures every label, so underline widths assume all tabs share
		// its text size.
		paint = cell_address_pro.getPaint();

		// pro_id can only be set after construction, so this always runs from the constructor and
		// places the underline under the province tab.
		if (pro_id == 0)
			lineSlide(cell_address_pro, "请选择");

		areaAdapter = new AddressAreaAdapter(mContext, proList);
		cell_address_list.setAdapter(areaAdapter);

		cell_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (temp == 1)
				{

					// A province tap clears the city and area levels before loading cities from
					// the province's sub array. Cities load, and the city tab becomes active, only
					// when hasChild is 1.
					cityList.clear();
					areaList.clear();
					adrInfo2 = null;
					adrInfo3 = null;
					adrInfo1 = proList.get(position);
					positions[0] = position;
					cell_address_pro.setText(adrInfo1.name);
					if (adrInfo1.hasChild == 1)
					{
						temp = 2;
						int lent = adrInfo1.sub.length();
						for (int i = 0; i < lent; i++)
						{
							JSONObject jsonObj = adrInfo1.sub.optJSONObject(i);
							cityList.add(AddressInfo.fromJson(jsonObj));
						}
						areaAdapter = new AddressAreaAdapter(mContext, cityList);
						cell_address_list.setAdapter(areaAdapter);
						cell_address_city.setVisibility(View.VISIBLE);
						cell_address_area.setVisibility(View.GONE);
						cell_address_city.setText("请选择");
						// The city tab has just been made visible, so the slide is posted to run
						// after layout, when the tab's left edge is known.
						cell_address_city.post(new Runnable()
						{

							@Override
							public void run()
							{
								lineSlide(cell_address_city, "请选择");
							}

						});
					}

				}
				else if (temp == 2)
				{
					// A city tap completes the choice: the popup closes first, and then
					// successData receives the province id, the city id and the city name.
					adrInfo2 = cityList.get(position);
					positions[1] = position;
					cell_address_city.setText(adrInfo2.name);
					lineWidth(adrInfo2.name);
					UIAddressView.ids = adrInfo2.id;
					dismiss();
					successData(adrInfo1.id,adrInfo2.id,adrInfo2.name);
				}
			}
		});

	}

	/**
	 * 
	 * 用于判断是否已经选择了数据,如果是已选数据，就要对相应位置和名字进行动态绑定
	 * 
	 */
	private void initData()
	{
		
		// If no province is preset, nothing is restored. Otherwise the loop keeps the last
		// province matching pro_id, and that province's sub array fills cityList and marks the
		// city matching city_id.
		if(pro_id != 0){
			int lent1 = proList.size();
			int i ;
			for (i = 0 ; i < lent1 ; i++) {
				if (pro_id == proList.get(i).id) {
					adrInfo1 = proList.get(i);
					positions[0] = i ;
					cell_address_pro.setText(adrInfo1.name);
				}	
			}
			
			if(adrInfo1.hasChild == 1){
				int lent = adrInfo1.sub.length();
				for(i = 0; i < lent; i++){
					JSONObject jsonObj = adrInfo1.sub.optJSONObject(i);
					AddressInfo address = AddressInfo.fromJson(jsonObj);
					cityList.add(address);
					if (city_id == address.id) {
						adrInfo2 = address;
						positions[1] = i;
						cell_address_city.setText(address.name);
						cell_address_city.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if(city_id != 0){
				// adrInfo2 here is the city that matched city_id, or the placeholder if none
				// matched.
				if (adrInfo2.hasChild == 1) {
					int lent = adrInfo2.sub.length();
					for(i = 0; i < lent; i++){
						JSONObject jsonObj = adrInfo2.sub.optJSONObject(i);
						AddressInfo address = AddressInfo.fromJson(jsonObj);
						areaList.add(address);
						if (dir_id == address.id) {
							positions[2] = i ;
							cell_address_area.setVisibility(View.VISIBLE);
							adrInfo3 = address;
							cell_address_area.setText(adrInfo3.name);
							temp = 3;
							// Posted so the underline is measured and moved after the newly
							// visible area tab is laid out. Its offset comes from the province and
							// city names, not from the tab position.
							cell_address_area.post(new Runnable() {
								
								@Override
								public void run() {
									initLine(adrInfo3.name,adrInfo1.name+adrInfo2.name);
								}
							});
							UIAddressView.ids = address.id;
							areaAdapter = new AddressAreaAdapter(mContext, areaList);
							cell_address_list.setAdapter(areaAdapter);
						}
					}
				}	
			}
		}
		
	}

	public void showPopup()
	{

		// The overlay is added before the popup shows, and the dismiss listener removes it again.
		contentView.addView(imageMark);
		popup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

	}

	public void dismiss()
	{
		popup.dismiss();
	}

	public boolean isShowing()
	{
		return popup.isShowing();
	}

	/**
	 * 
	 * 列表填充
	 * 
	 * @param list
	 */
	private void initAdapter(List<AddressInfo> list)
	{
		// Each call builds a new adapter over the given list and then scrolls to the row last
		// chosen at the active level, so temp must already be set.
		areaAdapter = new AddressAreaAdapter(mContext, list);
		cell_address_list.setAdapter(areaAdapter);
		scrollList();
	}

	private void initLine(String addr,String addr2)
	{
		selectText();
		int width = (int) paint.measureText(addr);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell_address_line.getLayoutParams();
		params.width = width;
		cell_address_line.setLayoutParams(params);
		detaX = 0;
		// The underline offset is 62 dp plus the width of the preceding names. For example, at
		// density 2 with names measuring 100 px, lineX = 124 + 100 = 224. The 20 ms animation from
		// 0 places the line there almost at once, and detaX is cleared so the next slide adds no
		// extra offset.
		lineX = dipToPix(62) + (int)paint.measureText(addr2);
		
		ObjectAnimator anim = ObjectAnimator.ofFloat(cell_address_line,
				"translationX", new float[]
				{ 0, lineX }).setDuration(20);
		anim.start();

	}

	private void lineWidth(String addr)
	{

		int width = (int) paint.measureText(addr);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell_address_line.getLayoutParams();
		params.width = width;
		cell_address_line.setLayoutParams(params);

	}

	private void lineSlide(View view, String addr)
	{
		selectText();
		// 动画移动
		int left = view.getLeft();
		// The target is 10 dp plus the tab's left edge plus any pending detaX. For example, at
		// density 2 on the first slide to a tab at left 0, x = 20 + 0 + 24 = 44. The animation
		// starts from the stored lineX, which is then updated to x.
		int x = dipToPix(10) + left + detaX;
		ObjectAnimator anim = ObjectAnimator.ofFloat(cell_address_line,
				"translationX", new float[]
				{ lineX, x }).setDuration(200);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.start();
		detaX = 0;
		lineX = x;
		// The width changes at once, while the slide is still animating.
		lineWidth(addr);
		anim.addListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{

			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});

	}

	// 从asset路径下读取对应地址列表数据
	private void getJsonData()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			// Lines are joined without newlines and parsed as one JSON array, and each element
			// becomes a province entry.
			InputStream is = asset.open("data/district.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String temp;

			while ((temp = br.readLine()) != null)
			{
				sb.append(temp);
			}
			br.close();
			json = new JSONArray(sb.toString());
			
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		int lent = json.length();
		for (int i = 0; i < lent; i++)
		{
			JSONObject jsonObj = json.optJSONObject(i);
			proList.add(AddressInfo.fromJson(jsonObj));

		}

	}

	private void selectText()
	{
		for (int i = 0; i < 3; i++)
		{
			// Tab i is level i + 1, so only the tab of the active level turns red.
			if (i + 1 == temp)
				areaTexts.get(i).setTextColor(
						mContext.getResources().getColor(R.color.lipo_addr_red));
			else
				areaTexts.get(i).setTextColor(
						mContext.getResources().getColor(R.color.lipo_addr_text));
		}
	}
	
	/**
	 *
	 * 用于已选数据滚动
	 *
	 */
	private void scrollList(){
		int position = positions[temp - 1];
		Log.i("zfb_json", "position:"+position);
		// The list scrolls only when the chosen row is past the first five. For example, position
		// 10 puts row 6 at the top, so the chosen row shows fifth; positions 0 to 4 leave the list
		// unchanged.
		if (position > 4) {
			cell_address_list.setSelection(position - 4);
		}
	}

	public void setPro_id(int pro_id)
	{
		this.pro_id = pro_id;
	}

	public void setCity_id(int city_id)
	{
		this.city_id = city_id;
	}

	/**
	 * Set after the province and city ids: the preset selection is then restored.
	 */
	public void setDir_id(int dir_id)
	{
		this.dir_id = dir_id;
		initData();
	}

	public int dipToPix(float dipValue)
	{
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 12 dp at density 2.75 gives 33 + 0.5, which
		// truncates to 33.
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * Called after a city tap closes the popup, with the province id, the city id and the city
	 * name.
	 */
	public abstract void successData(int first_id,int second_id,String second_name) ;

}
