/*
 * Builds the home tab's view, whose choose row opens AccountIDSelectActivity with the push-right
 * animation, and on every resume shows which landlord the worker acts for, read from
 * MyStaticData.staff_owner_name.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;

/**
 * 首页 tab of MainActivity (main_fragment1): whom the worker acts for, and the landlord list that
 * leads to the device hub.
 */
public class HomeFragment extends Fragment {
    private TextView home_owner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        home_owner = (TextView) view.findViewById(R.id.home_owner);
        view.findViewById(R.id.home_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AccountIDSelectActivity.class));
                // The animation is set right after startActivity, as BaseActivity.startIntent
                // does, since this fragment has no such helper.
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, not once in onCreateView, so a name set while another screen was on
        // top shows on return; an empty name gives the prompt to choose.
        if (MyPublic.isEmpty(MyStaticData.staff_owner_name)) {
            home_owner.setText("请选择您服务的房东");
        } else {
            home_owner.setText("当前身份：" + MyStaticData.staff_owner_name);
        }
    }
}
