/*
 * Displays the payment information layout and does nothing else, so no field is read or wired to a
 * listener here.
 */
package com.pelvano.student.activity;

import android.os.Bundle;

import com.norlebex.R;
import com.pelvano.student.mobile.BaseActivity;

/**
 * 填写支付信息
 * 
 */
public class PayInfoActivity extends BaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payinfo_activity);

    }

}
