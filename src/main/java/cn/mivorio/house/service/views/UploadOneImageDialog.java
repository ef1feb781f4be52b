/*
 * Shows a two-row list dialog that offers a gallery pick or a camera shot, and passes the tapped
 * row to the hosting PictureSelectActivity. Construction fills the row list. onCreate then
 * inflates the layout, sizes the window from that list and binds the list to a DialogTextAdapter.
 * Every dismissal, including the one after a row tap, notifies an optional ListDialogDismiss
 * listener.
 */
package cn.mivorio.house.service.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.adapter.DialogTextAdapter;
import cn.mivorio.house.service.bean.TextInfo;

import com.kevin.imagecrop.PictureSelectActivity;
import com.galvonex.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadOneImageDialog extends AlertDialog{
	
	private Context context;	
	private DisplayMetrics metrics;
	private List<TextInfo> list;
	private DialogTextAdapter adapter;
	private ListView dialog_list_view;
	private int dpItem;
	private Resources resourse;
	private ListDialogDismiss dialogDismiss;
	
	private PictureSelectActivity activity;
	private int temp = 0;
	
	
	public interface ListDialogDismiss{
		void onDismiss();
	}

	public UploadOneImageDialog(Context context) {
		super(context,R.style.mydialog);
		init(context);
	}

	protected UploadOneImageDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	public UploadOneImageDialog(Context context, List<TextInfo> list) {
		super(context,R.style.mydialog);
		this.list = list;
		init(context);
	}
	
	
	private void init(Context context){
		this.context	=	context;
		// The context must be a PictureSelectActivity; any other context makes this cast throw a
		// ClassCastException.
		activity = (PictureSelectActivity) context;
		resourse =	context.getResources();
		metrics = context.getResources().getDisplayMetrics();
		// Pixel height of one row. setSizeMode multiplies it by the row count.
		dpItem  = DisplayUtil.dip2px(context, 54);
		list = new ArrayList<TextInfo>();
		fillData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		setSizeMode();
		initView();
	}
	
	private void initView(){
		dialog_list_view = (ListView) findViewById(R.id.dialog_list_view);
		dialog_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row positions follow the order in which fillData adds entries: 0 is the gallery
				// entry and 1 is the camera entry. Any other position only dismisses the dialog.
				if(position == 0 ){
					activity.pickFromGallery();
				} else if(position == 1){
					activity.takePhoto();
				}
				
				UploadOneImageDialog.this.dismiss();
				
			}
		});
		if(list != null){
			adapter = new DialogTextAdapter(context, list);
			dialog_list_view.setAdapter(adapter);
		}
	}
	
	public void notifiyData(List<TextInfo> list){
		setList(list);
		// adapter stays null until onCreate has bound the view. Before that, the new list is only
		// stored, and initView picks it up later.
		if(adapter != null){
			adapter = new DialogTextAdapter(context, list);
			dialog_list_view.setAdapter(adapter);
		}
	}
	
	public void setList(List<TextInfo> list){
		this.list = list;
	}
	
	private void setSizeMode(){
		int size = list.size();
		// The window height is the smaller of three fifths of the screen height and one row per
		// entry. For example, a 1920 px tall screen with 162 px rows and two entries gives
		// min(1152, 324) = 324 px, and a 1080 px wide screen gives a width of 1080 * 7 / 11 = 687
		// px.
		int paramHeight = metrics.heightPixels * 3 / 5;
		int dialogHeight = dpItem * size ;
		WindowManager.LayoutParams params  = getWindow().getAttributes();
		params.width = metrics.widthPixels * 7 / 11;
		params.height = Math.min(paramHeight, dialogHeight);
		getWindow().setAttributes(params);
	}

	@Override
	public void dismiss() {
		// The listener runs after the window is gone, on every call to dismiss.
		super.dismiss();
		if(dialogDismiss != null){
			dialogDismiss.onDismiss();
		}
	}

	public ListDialogDismiss getDialogDismiss() {
		return dialogDismiss;
	}

	public void setDialogDismiss(ListDialogDismiss dialogDismiss) {
		this.dialogDismiss = dialogDismiss;
	}

	/**
	 * Only these two entries are added, and their order decides which action the click handler
	 * maps to each position.
	 */
	private void fillData(){
		TextInfo takePhoto = new TextInfo();
		takePhoto.id = "0"; 
		takePhoto.name = "从相册中选图片";
		list.add(takePhoto);
		
		TextInfo gotoPhoto = new TextInfo();
		gotoPhoto.id = "1";
		gotoPhoto.name = "用照相机拍摄图片";
		list.add(gotoPhoto);
		
	}
}
