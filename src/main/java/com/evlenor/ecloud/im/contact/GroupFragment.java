/*
 * Fragment with two rows that open the common group list or the fixed group list. onCreateView
 * inflates the layout, finds both rows and sets this fragment as their click listener.
 */
package com.evlenor.ecloud.im.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evlenor.ecloud.R;

//通讯录中的群组列表
public class GroupFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RelativeLayout cgoupRl;
    private RelativeLayout fgroupRl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, since the fragment's container attaches the returned
        // view itself.
        view = inflater.inflate(R.layout.activity_contact_group_detail, container, false);
        initView(view);
        initListener();
        return view;
    }


    /**
     * Must follow initView, which finds the two rows registered here.
     */
    private void initListener() {
        cgoupRl.setOnClickListener(this);
        fgroupRl.setOnClickListener(this);
    }


    private void initView(View view) {
        cgoupRl = (RelativeLayout) view.findViewById(R.id.c_group_rl);
        fgroupRl = (RelativeLayout) view.findViewById(R.id.f_group_rl);
    }

    @Override
    public void onClick(View v) {
        // A fresh explicit Intent is built per tap; ids other than the two rows fall through the
        // switch and start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.c_group_rl: //常用群组
                intent.setClass(getActivity(), CommonGroupActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.f_group_rl:  //固定群组
                intent.setClass(getActivity(), FixedGroupActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }
}
