/*
 * Form screen for building a custom rate template, where one of five type buttons is chosen and
 * then rate, cap and time values are entered. onCreate binds the form views, then the title bar.
 * Each type button shares one click listener. That listener first moves the highlight with
 * clickItem and then picks the visible input rows with showLabel. The index in position is the
 * only state these two steps share.
 */
package cn.mivorio.house.service;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class  OperateRateAddActivity extends BaseActivity {
    /**标题返回键  刷新键  标题  确定**/
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    private EditText operate_rate_add_name, operate_rate_add_power, operate_rate_add_maxpower,
            operate_rate_add_time, operate_rate_add_maxtime;
    private View operate_rate_add_power_layout, operate_rate_add_maxpower_layout,
            operate_rate_add_time_layout, operate_rate_add_maxtime_layout;
    private TextView operate_rate_add_button, operate_rate_add_item1,
            operate_rate_add_item2, operate_rate_add_item3, operate_rate_add_item4,
            operate_rate_add_item5;
    /**
     * Index into textViews of the highlighted type button, or -1 while none has been chosen yet,
     * which clickItem uses to skip restyling a previous button on the first pick.
     */
    private int  position=-1;
    /**
     * Index i holds item i+1, so the array length of 5 must match the loop in initView and the
     * indices passed by the click listener.
     */
    private TextView [] textViews= new TextView[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_rate_add);
        initView();
        initTitle();
    }

    /**内容*/
    private void initView() {
        operate_rate_add_item1 = (TextView) findViewById(R.id.operate_rate_add_item1);
        operate_rate_add_item2 = (TextView) findViewById(R.id.operate_rate_add_item2);
        operate_rate_add_item3 = (TextView) findViewById(R.id.operate_rate_add_item3);
        operate_rate_add_item4 = (TextView) findViewById(R.id.operate_rate_add_item4);
        operate_rate_add_item5 = (TextView) findViewById(R.id.operate_rate_add_item5);
        // Filling the array by index lets clickItem restyle any button from its numeric position
        // instead of through a switch.
        textViews[0]=operate_rate_add_item1;
        textViews[1]=operate_rate_add_item2;
        textViews[2]=operate_rate_add_item3;
        textViews[3]=operate_rate_add_item4;
        textViews[4]=operate_rate_add_item5;
        operate_rate_add_name = (EditText) findViewById(R.id.operate_rate_add_name);
        operate_rate_add_power = (EditText) findViewById(R.id.operate_rate_add_power);
        operate_rate_add_maxpower = (EditText) findViewById(R.id.operate_rate_add_maxpower);
        operate_rate_add_time = (EditText) findViewById(R.id.operate_rate_add_time);
        operate_rate_add_maxtime = (EditText) findViewById(R.id.operate_rate_add_maxtime);
        operate_rate_add_button = (TextView) findViewById(R.id.operate_rate_add_button);
        operate_rate_add_power_layout = findViewById(R.id.operate_rate_add_power_layout);
        operate_rate_add_maxpower_layout = findViewById(R.id.operate_rate_add_maxpower_layout);
        operate_rate_add_time_layout = findViewById(R.id.operate_rate_add_time_layout);
        operate_rate_add_maxtime_layout = findViewById(R.id.operate_rate_add_maxtime_layout);

        // onclick is an instance field initialized at construction, so it is already non-null when
        // attached here during onCreate.
        for (int i=0;i<5;i++){
            textViews[i].setOnClickListener(onclick);
        }
        operate_rate_add_button.setOnClickListener(onclick);
    }

    /**标题*/
    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_name.setText("添加自定义费率模板");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide animation is applied right after finish so it replaces the default
                // exit transition.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case maps a button id to its zero-based index and calls clickItem before
            // showLabel; an id with no case, such as the add button's, falls through and changes
            // nothing.
            switch (v.getId()) {
                case R.id.operate_rate_add_item1:
                    clickItem(0);
                    showLabel(0);
                    break;
                case R.id.operate_rate_add_item2:
                    clickItem(1);
                    showLabel(1);
                    break;
                case R.id.operate_rate_add_item3:
                    clickItem(2);
                    showLabel(2);
                    break;
                case R.id.operate_rate_add_item4:
                    clickItem(3);
                    showLabel(3);
                    break;
                case R.id.operate_rate_add_item5:
                    clickItem(4);
                    showLabel(4);
                    break;
            }
        }
    };

    /**
     * Re-clicking the selected button does nothing; otherwise the old button gets the border
     * background and main_text3 color back and the new one gets the filled background and white
     * text. Example: with position 2, clickItem(0) restores index 2, highlights index 0 and stores
     * 0.
     */
    private void clickItem(int arg){
      if(position!=arg){
          if(position>=0) {
              textViews[position].setBackgroundResource(R.drawable.main_search_border);
              textViews[position].setTextColor(getResources().getColor(R.color.main_text3));
          }
          textViews[arg].setBackgroundResource(R.drawable.main_color_bg);
          textViews[arg].setTextColor(getResources().getColor(R.color.white));
          position=arg;
      }
    }

    /**
     * Index 0 shows only the two power rows; index 1 adds the max-time row; any other index hides
     * both power rows and shows both time rows. Index 2, 3 or 4 therefore gives the same layout.
     */
    private void showLabel(int arg){
        if(arg==0){
            operate_rate_add_power_layout.setVisibility(View.VISIBLE);
            operate_rate_add_maxpower_layout.setVisibility(View.VISIBLE);
            operate_rate_add_time_layout.setVisibility(View.GONE);
            operate_rate_add_maxtime_layout.setVisibility(View.GONE);
        } else if(arg==1){
            operate_rate_add_power_layout.setVisibility(View.VISIBLE);
            operate_rate_add_maxpower_layout.setVisibility(View.VISIBLE);
            operate_rate_add_time_layout.setVisibility(View.GONE);
            operate_rate_add_maxtime_layout.setVisibility(View.VISIBLE);
        } else {
            operate_rate_add_power_layout.setVisibility(View.GONE);
            operate_rate_add_maxpower_layout.setVisibility(View.GONE);
            operate_rate_add_time_layout.setVisibility(View.VISIBLE);
            operate_rate_add_maxtime_layout.setVisibility(View.VISIBLE);
        }
    }

}
