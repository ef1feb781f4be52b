/*
 * Hosts the main screen's two bottom tabs. Both fragments come from the layout. A tab switch hides
 * the fragment being shown, shows the chosen one, and swaps the icons and text colors of the two
 * tabs. temp tracks the shown tab, and changeBottom reads it before it is updated. On each resume
 * the app-update check runs, but only while MyStaticData.isVersionFrist is still set.
 */
package cn.mivorio.house.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.factory.APPUploadHelper;
import cn.mivorio.house.service.utils.MyStaticData;

public class MainActivity extends FragmentActivity {

    private FragmentManager manager;
    // 当前的切换界面
    private int temp = 0;
    /**
     * Tab to show first. At 0 the layout's default tab look is kept and changeBottom is skipped.
     */
    private int curently = 0;
    private View[] linears = new View[2];
    private ImageView[] imageViews = new ImageView[2];
    private TextView[] textViews = new TextView[2];
    private Fragment[] fragments = new Fragment[2];
    private PackageInfo packageInfo;

    /**
     * Indexed like the tabs: entry i holds tab i's pressed icon, and the images array below holds
     * its normal icon.
     */
    private int[] images_selected = { R.mipmap.tab1_press_icon, R.mipmap.tab2_press_icon };
    private int[] images = { R.mipmap.tab1_normal_icon, R.mipmap.tab2_normal_icon };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        manager = getSupportFragmentManager();
        // Lets LoginActivity's Back close this screen after a sign-out.
        BaseApplication.addActivity("MainActivity", this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getVersion();
    }

    private void initView() {
        fragments[0] = manager.findFragmentById(R.id.main_fragment1);
        fragments[1] = manager.findFragmentById(R.id.main_fragment2);
        linears[0] = findViewById(R.id.layout1);
        linears[1] = findViewById(R.id.layout2);
        imageViews[0] = (ImageView) findViewById(R.id.image1);
        imageViews[1] = (ImageView) findViewById(R.id.image2);
        textViews[0] = (TextView) findViewById(R.id.text1);
        textViews[1] = (TextView) findViewById(R.id.text2);

        // Hides every fragment, then shows only the starting one, all in a single transaction.
        FragmentTransaction transcation = manager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transcation.hide(fragments[i]);
        }
        transcation.show(fragments[curently]);
        transcation.commit();
        if (curently != 0) {
            changeBottom(curently);
            temp = curently;
        }
        //获取当前版本
        PackageManager packageManager = this.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Publishes this package's version name through MyStaticData for other screens to read.
        MyStaticData.version_name=packageInfo.versionName;
    }

    /**
     * A tap on the tab already shown does nothing. For example, with temp 0, changeLayout(1) hides
     * fragment 0, shows fragment 1, marks tab 1 pressed and tab 0 normal, then sets temp to 1.
     */
    public void changeLayout(int currently) {
        if (currently != temp) {
            FragmentTransaction transcation = manager.beginTransaction();
            transcation.hide(fragments[temp]);
            transcation.show(fragments[currently]);
            transcation.commit();
            changeBottom(currently);
            temp = currently;
        }
    }

    /**
     * Must run before temp is updated, because temp still names the tab being deselected.
     */
    private void changeBottom(int currently) {
        imageViews[currently].setImageResource(images_selected[currently]);
        textViews[currently].setTextColor(getResources().getColor(
                R.color.tab_text_press));

        imageViews[temp].setImageResource(images[temp]);
        textViews[temp].setTextColor(getResources().getColor(
                R.color.tab_text_normal));
    }

    /**
     * Maps the tapped tab container's id to its index; any other id is ignored.
     */
    public void LayoutOnclickMethod(View view) {
        switch (view.getId()) {
            case R.id.layout1:
                changeLayout(0);
                break;
            case R.id.layout2:
                changeLayout(1);
                break;
            default:
                break;
        }
    }

    private void getVersion(){
        // The flag is static and is cleared before the check runs, so later resumes skip the check
        // unless something sets the flag again.
        if(MyStaticData.isVersionFrist){
            MyStaticData.isVersionFrist=false;
            APPUploadHelper.getVersion(this,false);
        }
    }
    long currentMilla=0;
    long currentMillb=0;

}
