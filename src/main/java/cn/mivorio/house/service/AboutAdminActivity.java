/*
 * Shows a fixed about screen: onCreate inflates the layout, then initTitle puts a fixed app name
 * in the shared title bar and wires its back arrow.
 */
package cn.mivorio.house.service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * 关于APP
 */
public class AboutAdminActivity extends BaseActivity {

	
	/*title任务栏*/
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_admin);
		initTitle();
	}

	/*初始化标题信息*/
	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		// Of the four title-bar views looked up, only the name and the back arrow are used here.
		cell_title_name.setText("示例APP");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling overridePendingTransition right after finish makes the exit slide left
				// instead of using the default animation.
				AboutAdminActivity.this.finish();
				AboutAdminActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

}
