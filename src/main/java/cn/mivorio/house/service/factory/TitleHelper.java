/*
 * Binds the title bar views found in mainView, sets the back button to finish the screen, and lets
 * callers add a text button or an image button with their own click handlers, or hide the back
 * button.
 */
package cn.mivorio.house.service.factory;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.R;

public class TitleHelper extends BaseHelper {

	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name,cell_title_sure;


	public TitleHelper(Activity mContext, View mainView) {
		super(mContext, mainView);
		this.initView();
	}
	
	public TitleHelper(Activity mContext, View mainView,String titleName ) {
		
		// Chaining runs initView first, so cell_title_name is bound before its text is set.
		this(mContext, mainView);
		cell_title_name.setText(titleName);
	}


	private void initView() {
		
		cell_title_back=(ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit=(ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name=(TextView) findViewById(R.id.cell_title_name);
		cell_title_sure=(TextView) findViewById(R.id.cell_title_sure);
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	
	/**
	 * Each call replaces any earlier listener on the text button.
	 */
	public void setSureButton(String sure,View.OnClickListener onclick){
		this.cell_title_sure.setVisibility(View.VISIBLE);
		this.cell_title_sure.setText(sure);
		this.cell_title_sure.setOnClickListener(onclick);
	}
	
	public void imageViewButton(int imageId,View.OnClickListener onclick){
		this.cell_title_commit.setVisibility(View.VISIBLE);
		this.cell_title_commit.setImageResource(imageId);
		this.cell_title_commit.setOnClickListener(onclick);
	}
	
	/**
	 * The listener is removed as well as the view hidden, so back can no longer trigger finish.
	 */
	public void dismissBack(){
		this.cell_title_back.setVisibility(View.GONE);
		this.cell_title_back.setOnClickListener(null);
	}
}
