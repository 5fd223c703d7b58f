/*
 * Logs a user in. It pre-fills the last saved account, validates the typed account and password,
 * then connects and sends the login on a background thread. The result comes back through a
 * Handler registered on NetService. That handler closes the loading dialog opened by tryLogin. On
 * success it saves the account in the "settings" preferences, marks the user as logged in and
 * moves to MainActivity.
 */
package com.dalmevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalmevik.BaseActivity;
import com.dalmevik.R;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.network.NetService;
import com.dalmevik.utils.VerifyUtils;

import java.io.IOException;

public class LoginActivity extends BaseActivity  {
    private NetService mNetService = NetService.getInstance();
    private EditText mAccount,mPassword;
    private Button mLogin;
    private RelativeLayout rl_user;
    private Context mContext;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;

        initViews();
        initEvents();
          }


    @Override
    protected void initViews() {
        rl_user = findViewById(R.id.rl_user);
        mAccount = findViewById(R.id.account);
        mPassword = findViewById(R.id.password);
        mLogin = findViewById(R.id.login);
        // Reads the account saved by the handler after an earlier successful login; it gets an
        // empty string when none was saved.
        SharedPreferences sp = getSharedPreferences("settings",
                MODE_PRIVATE);
        String account = sp.getString("account", "");
        if(account != null || !account.equals(""))
        {
            mAccount.setText(account);
        }
    }

    @Override
    protected void initEvents() {

        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.login_anim);
        anim.setFillAfter(true);
        rl_user.startAnimation(anim);

        // Tapping the account field clears it, so a pre-filled account can be replaced in one tap.
        mAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAccount.setText("");
            }
        });

        mLogin.setOnClickListener(loginOnClickListener);   ///////注册监听事件

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message closes the loading dialog first, because the dialog opened by
                // tryLogin stays up until a reply arrives.
                dismissLoadingDialog();
                Intent intent;
                // what == 1 carries the server result in arg1: 0 is success, 1 is an unknown
                // account, 2 is a wrong password. Any other arg1 only closes the dialog, with no
                // toast. Any other what value goes straight to MainActivity without setting the
                // logged-in flag.
                switch (msg.what) {
                    case 1:
                        int result = msg.arg1;
                        if (result == 0) {
                            Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
                            ApplicationData.getInstance().setmIsLogin(true);
                            SharedPreferences sp = getSharedPreferences("settings",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("account", ApplicationData.getInstance().getAccount());
                            // commit writes synchronously, so the account is stored before the
                            // activity finishes.
                            editor.commit();
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // finish removes the login screen, so pressing Back in MainActivity
                            // does not return here.
                            finish();
                        } else if (result == 1) {
                            Toast.makeText(LoginActivity.this, "账号不存在", Toast.LENGTH_SHORT).show();
                        } else if (result == 2) {
                            Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };
        NetService.getInstance().setLoginHandler(handler);

    }

    private View.OnClickListener loginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String account = mAccount.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            // Validation order is: empty account, empty password, account format, then password
            // length and format. The first failure shows a toast and stops.
            if (account.equals("")) {
                showCustomToast("账号不能为空");
                mAccount.requestFocus();
                return;
            }
            if(password.equals("")){
                showCustomToast("密码不能为空");
                return;
            }
            if (!VerifyUtils.matchAccount(account)) {
                showCustomToast("账号格式不对");
                mAccount.requestFocus();
                return;
            }
            // Length comes from the untrimmed EditText text, while matchPassword checks the
            // trimmed value.
            if (mPassword.length() < 6 || !VerifyUtils.matchPassword(password)) {
                showCustomToast("密码格式不对");
                return;
            }

            // The account is stored here because the success branch of the handler saves the
            // account from ApplicationData, not the text of the field.
            ApplicationData.getInstance().setAccount(account);

            tryLogin(account,password);     ///////进行账号密码匹配
        }
    };

    private void tryLogin(final String account, final String password) {   //////判断账号密码是否正确

            showLoadingDialog("正在登陆");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Initialises the service and connects on every attempt, passing the
                    // application context rather than the activity.
                    mNetService.onInit(getApplicationContext());
                    mNetService.setupConnection();
                    // If the connection still fails, nothing is sent. The dialog is closed and an
                    // alert is shown on the UI thread.
                    if (!mNetService.isConnected()) {
                        ((Activity) ApplicationData.mContext)
                                .runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        showAlertDialog("异常",
                                                "服务器连接异常");
                                    }
                                });
                    } else {
                        try {
                            // A return of -1 is reported as a timeout. Otherwise the dialog stays
                            // up until the handler receives a reply.
                            if (mNetService.SendLogin(account, password) == -1) {
                                ((Activity) ApplicationData.mContext)
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingDialog();
                                                showAlertDialog("异常",
                                                        "连接服务器超时");
                                            }
                                        });

                            }
                        } catch (IOException e) {
                            ((Activity) ApplicationData.mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    showAlertDialog("异常",
                                            "服务器连接异常");
                                }
                            });
                        }
                    }
                }
            }).start();
    }

}
