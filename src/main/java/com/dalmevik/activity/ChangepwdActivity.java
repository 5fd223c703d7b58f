/*
 * Collects an account, old password and new password, checks them locally, and sends a password
 * change request over the shared NetService connection on a background thread. onCreate builds the
 * views and then wires the events. initEvents registers a Handler with NetService, so a reply
 * message with what == 1 closes this screen. Connection failures and send errors appear as alert
 * dialogs, posted to the UI thread of the activity held in ApplicationData.mContext.
 */
package com.dalmevik.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalmevik.BaseActivity;
import com.dalmevik.R;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.network.NetService;
import com.dalmevik.utils.VerifyUtils;

import java.io.IOException;

public class ChangepwdActivity extends BaseActivity {
    /**
     * Singleton shared with the other screens, so connection state set up here is also seen by the
     * login screen.
     */
    private NetService mNetService = NetService.getInstance();
    private EditText mAccount,mOldPassword,mNewPassword;
    private Button mConfirm;
    private RelativeLayout rl_user;
    private Context mContext;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_changpwd);
        mContext = this;

        // initViews must run before initEvents, because initEvents uses rl_user and mConfirm,
        // which are looked up there.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        rl_user = findViewById(R.id.rl_user);
        mAccount = findViewById(R.id.account);
        mOldPassword = findViewById(R.id.oldpassword);
        mNewPassword = findViewById(R.id.newpassword);
        mConfirm = findViewById(R.id.confirm);
    }

    @Override
    protected void initEvents() {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.login_anim);
        anim.setFillAfter(true);
        rl_user.startAnimation(anim);

        mConfirm.setOnClickListener(confirmOnClickListener);   ///////注册监听事件

        // Replies arrive from NetService through this handler. Only what == 1 is acted on, and it
        // finishes the activity; any other code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        // This is registered during onCreate, before any click can start a send, so the reply path
        // exists before a request goes out.
        NetService.getInstance().setChgPwdHandler(handler);

    }

    private View.OnClickListener confirmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String account = mAccount.getText().toString().trim();
            String oldpassword = mOldPassword.getText().toString().trim();
            String newpassword = mNewPassword.getText().toString().trim();
            // Checks run in a fixed order: empty fields, then account format through VerifyUtils,
            // then length. The first failure shows a toast and stops, so an empty account together
            // with a short password reports only the account.
            if (account.equals("")) {
                showCustomToast("请填写账号");
                mAccount.requestFocus();
                return;
            }
            if(oldpassword.equals("")){
                showCustomToast("请填写旧密码");
                return;
            }
            if(newpassword.equals("")){
                showCustomToast("请填写新密码");
                return;
            }
            if (!VerifyUtils.matchAccount(account)) {
                showCustomToast("账号格式错误");
                mAccount.requestFocus();
                return;
            }
            // Length is read from the EditText text as typed, before trimming. Because of that,
            // two leading spaces plus four letters count as 6 here.
            if(mOldPassword.length()<6||mNewPassword.length()<6){
                showCustomToast("密码格式错误，长度不能小于6位");
                return;
            }
            changePwd(account,oldpassword,newpassword);

        }
    };
        private void changePwd(final String account, final String oldpassword,final String newpassword) {  ///////修改密码

            // Network work runs off the UI thread, and every UI update goes back through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // When not connected, an alert is posted, then the service is initialised and
                    // a connection is attempted. The send below is tried in either case.
                    if(!mNetService.isConnected()) {
                        ((Activity) ApplicationData.mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialog("网络异常", "连接服务器失败");
                            }
                        });
                        mNetService.onInit(ChangepwdActivity.this);
                        mNetService.setupConnection();
                    }
                        try {
                            // A return of -1 and an IOException both show the same alert. A normal
                            // return shows nothing here and leaves the outcome to the handler.
                            if (mNetService.SendChaPwd(account, newpassword) == -1) {
                                ((Activity) ApplicationData.mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlertDialog("网络异常", "连接服务器失败");
                                    }
                                });
                            }
                        } catch (IOException e) {
                            ((Activity) ApplicationData.mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog("网络异常", "连接服务器失败");
                                }
                            });
                        }
                    }
                }).start();
        }
    }
