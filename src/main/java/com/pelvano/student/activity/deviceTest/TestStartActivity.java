/*
 * Shows three test entries and a back button, all routed through one click listener. The sound and
 * camera entries open DeviceCheckDialog on top of this screen, passing a different mode string to
 * each, while the network entry starts NetworkStateActivity. Nothing is kept between taps, so each
 * tap builds a new dialog or starts a new activity.
 */
package com.pelvano.student.activity.deviceTest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.comp.dialog.tools.DeviceCheckDialog;
import com.pelvano.student.activity.NetworkStateActivity;
import com.pelvano.student.mobile.BaseActivity;

/**
 * Device test from the "Me" tab: checks the sound (microphone and speaker) and the camera with
 * the same check dialog the classroom uses, and the network on the network screen.
 */
public class TestStartActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_start_activity);
        ((TextView) findViewById(R.id.text_title)).setText("设备检测");
        findViewById(R.id.id_left_linear).setOnClickListener(this);
        findViewById(R.id.test_audio).setOnClickListener(this);
        findViewById(R.id.test_camera).setOnClickListener(this);
        findViewById(R.id.test_network).setOnClickListener(this);
        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_left_linear) {
            finish();
        } else if (id == R.id.test_audio) {
            // The two dialog entries differ only in the second constructor argument.
            new DeviceCheckDialog(this, "").show();
        } else if (id == R.id.test_camera) {
            new DeviceCheckDialog(this, "camera").show();
        } else if (id == R.id.test_network) {
            startActivity(new Intent(this, NetworkStateActivity.class));
        }
    }
}
