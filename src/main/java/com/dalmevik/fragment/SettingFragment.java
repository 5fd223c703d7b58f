/*
 * Settings screen whose three actions are wired in onCreateView: log in opens LoginActivity unless
 * ApplicationData already marks the user logged in, change password opens ChangepwdActivity, and
 * log out closes the NetService connection, clears the login flag and confirms with a toast. Both
 * singletons are shared, so other screens see a logout at once.
 */
package com.dalmevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalmevik.R;
import com.dalmevik.activity.ChangepwdActivity;
import com.dalmevik.activity.LoginActivity;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.network.NetService;

/**
 * 设置: 登陆、修改密码、注销
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.setting_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user only gets a toast, so LoginActivity is not opened again during
                // one session.
                if (ApplicationData.getInstance().getmIsLogin()) {
                    Toast.makeText(getActivity(), "您已经登陆了", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        view.findViewById(R.id.setting_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened whether or not the user is logged in; this screen does not check the flag
                // here.
                startActivity(new Intent(getActivity(), ChangepwdActivity.class));
            }
        });
        view.findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is closed before the flag is cleared, and logging out while
                // already logged out still runs both steps and shows the toast.
                NetService.getInstance().closeConnection();
                ApplicationData.getInstance().setmIsLogin(false);
                Toast.makeText(getActivity(), "已注销", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
