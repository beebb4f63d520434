/*
 * Binds four switches to Configs flags. Each switch starts from its flag and, when toggled,
 * updates the flag and saves it through SettingsData under a key matching the field name. Toggling
 * the wake-up switch starts or stops WakeupService. Turning on the contact or app switch triggers
 * an upload, and the contact switch also requires the READ_CONTACTS permission. The voice-engine
 * switch only saves its flag.
 */
package com.pelledor.taidiassistant.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pelledor.taidiassistant.BotBackend.AppUploader;
import com.pelledor.taidiassistant.BotBackend.ContactUploader;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.SettingsData;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Speech.WakeupService;
import com.pelledor.taidiassistant.Util.PermissionUtil;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {

    }

    @Override
    protected void initViews() {
        MyTitleBar _titleBar = findViewById(R.id.title_bar);
        _titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final SwitchCompat _switchWakeUp = findViewById(R.id.switch_wake_up);
        final SwitchCompat _switchUploadContact = findViewById(R.id.switch_upload_contact);
        final SwitchCompat _switchUploadApp = findViewById(R.id.switch_upload_app);
        final SwitchCompat _switchVoiceEngine = findViewById(R.id.switch_voice_engine);

        // The initial state is set before the listener is attached, so opening the screen does not
        // start services or uploads.
        _switchWakeUp.setChecked(Configs.SHOULD_WAKE_UP);
        _switchWakeUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Configs.SHOULD_WAKE_UP = isChecked;
                SettingsData.save("SHOULD_WAKE_UP", isChecked);

                if (isChecked) {
                    startService(new Intent(SettingsActivity.this, WakeupService.class));
                    Toast.makeText(SettingsActivity.this, "语音唤醒服务已启动", Toast.LENGTH_SHORT).show();
                } else {
                    stopService(new Intent(SettingsActivity.this, WakeupService.class));
                    Toast.makeText(SettingsActivity.this, "语音唤醒服务已关闭", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The switch shows as on only if the flag is set and the contacts permission is currently
        // granted, so a revoked permission shows it off.
        _switchUploadContact.setChecked(Configs.SHOULD_UPLOAD_CONTACT && PermissionUtil.checkPermission(Manifest.permission.READ_CONTACTS));
        _switchUploadContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved as true before the permission check. If the permission is
                // missing, setChecked(false) does not re-enter this listener (a CompoundButton does
                // not broadcast from inside its own listener), so the flag is put back here.
                Configs.SHOULD_UPLOAD_CONTACT = isChecked;
                SettingsData.save("SHOULD_UPLOAD_CONTACT", isChecked);
                if (isChecked) {
                    if (PermissionUtil.checkPermission(Manifest.permission.READ_CONTACTS)) {
                        // The upload runs only after the permission check above has passed.
                        ContactUploader.upload(true);
                        Toast.makeText(SettingsActivity.this, "已上传联系人", Toast.LENGTH_SHORT).show();
                    } else {
                        showDialog("缺少读取联系人权限！", "请先在设置或权限管理应用中允许泰迪宝贝读取联系人的权限");
                        // Turning the switch back off shows the user that the setting did not take
                        // effect.
                        _switchUploadContact.setChecked(false);
                        Configs.SHOULD_UPLOAD_CONTACT = false;
                        SettingsData.save("SHOULD_UPLOAD_CONTACT", false);
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "已关闭上传联系人功能", Toast.LENGTH_SHORT).show();
                }
            }
        });

        _switchUploadApp.setChecked(Configs.SHOULD_UPLOAD_APP);
        _switchUploadApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Configs.SHOULD_UPLOAD_APP = isChecked;
                SettingsData.save("SHOULD_UPLOAD_APP", isChecked);
                if (isChecked) {
                    // Turning the switch on uploads the app list right away; turning it off only
                    // saves the flag.
                    AppUploader.upload(true);
                    Toast.makeText(SettingsActivity.this, "已上传应用列表", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, "已关闭上传应用列表功能", Toast.LENGTH_SHORT).show();
                }
            }
        });

        _switchVoiceEngine.setChecked(Configs.XF_VOICE);
        _switchVoiceEngine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is only stored; nothing else is restarted here.
                Configs.XF_VOICE = isChecked;
                SettingsData.save("XF_VOICE", isChecked);
            }
        });
    }

    /**
     * A simple message dialog whose single button just closes it.
     */
    public void showDialog(String title, String content) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    @Override
    public void onClick(View v) {
    }

    public static void launch(Context context) {
        // No flags are added, so the context passed in should be an Activity.
        Intent _intent = new Intent(context, SettingsActivity.class);
        context.startActivity(_intent);
    }

}
