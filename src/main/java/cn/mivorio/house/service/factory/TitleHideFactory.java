/*
 * Shows a one-choice popup menu over the screen and reports the picked row to the subclass through
 * onClickItem. Each addList method replaces the whole list with a single entry of id 1 and
 * refreshes the shared adapter. Tapping the backdrop or any row hides the popup first; callers
 * must call show to open it.
 */
package cn.mivorio.house.service.factory;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.adapter.TextMiddleAdapter;
import cn.mivorio.house.service.bean.TextInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class TitleHideFactory extends BaseHelper {

	private  ListView cell_title_hide_list;
	private TextMiddleAdapter textAdapter;
	
	private List<TextInfo> textInfos = new ArrayList<TextInfo>();

	public TitleHideFactory(Activity context, View mainView) {
		super(context, mainView);
		initView();
		// Starts hidden, so the popup stays invisible until show is called.
		dismiss();
	}

	private void initView() {
		cell_title_hide_list = (ListView) findViewById(R.id.cell_title_hide_list);
		mainView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		cell_title_hide_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				dismiss();
				// Each addList method leaves exactly one row, so after any of them the position
				// passed here is 0.
				onClickItem(i);
			}
		});
	}

	public void initAdapter() {
		// The adapter is created once over textInfos and reused afterwards, so later changes to
		// that list appear through notifyDataSetChanged.
		if (textAdapter == null) {
			textAdapter = new TextMiddleAdapter(mContext, textInfos);
			this.cell_title_hide_list.setAdapter(textAdapter);
		} else {
			textAdapter.notifyDataSetChanged();
		}

	}

	public void dismiss() {
		mainView.setVisibility(View.GONE);
	}

	public void show() {
		mainView.setVisibility(View.VISIBLE);
	}

	/**
	 * 转让
	 */
	public void addList1() {
		this.textInfos.clear();
		this.textInfos.add(new TextInfo(1, "转让"));
		initAdapter();
	}

	/**
	 * 删除回收
	 */
	public void addList2() {
		this.textInfos.clear();
		this.textInfos.add(new TextInfo(1, "删除回收"));
		initAdapter();
	}

	public void addList3() {
		this.textInfos.clear();
		this.textInfos.add(new TextInfo(1, "删除"));
		initAdapter();
	}

	public abstract void onClickItem(int position);

}
