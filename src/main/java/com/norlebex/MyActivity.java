/*
 * Wraps each subclass screen in a shared frame inflated from all_view_activity, which holds a top
 * bar with a back button, a title and a right-hand text action. onCreate inflates the frame and
 * styles its top view before xUtils injection runs. Injection sets the @ContentView layout through
 * setContentView, and the overrides here put that view into the frame's base_ll_layut container
 * before installing the whole frame as the content. The initActivity overloads all end in the
 * four-argument form that wires the top bar, so they need mView to exist.
 */
package com.norlebex;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.xutils.x;

public class MyActivity extends BaseActivity {
    private RelativeLayout imbtn_left;
    private TextView tv_title;
    private TextView tv_right;
    private View top_view;
    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame must exist before injection below, because injection calls setContentView and
        // that dereferences mView.
        mView = getLayoutInflater().inflate(R.layout.all_view_activity, null);
        top_view = mView.findViewById(R.id.all_top_view);
        setStatusStyle(top_view);
        x.view().inject(this);//初始化XUtils框架
    }

    protected void initActivity(int title) {
        initActivity(getString(title));
    }

    protected void initActivity(String title) {
        initActivity(true, title);
    }

    protected void initActivity(Boolean isShow, int title) {
        initActivity(isShow, getString(title));
    }

    protected void initActivity(Boolean isShow, String title) {
        initActivity(isShow, title, null, "");
    }

    protected void initActivity(int title, View.OnClickListener click,
                                int right) {
        initActivity(getString(title), click, getString(right));
    }

    protected void initActivity(String title, View.OnClickListener click,
                                String right) {
        initActivity(true, title, click, right);

    }

    protected void initActivity(Boolean isShow, int title, View.OnClickListener click,
                                int right) {
        initActivity(isShow, getString(title), click, getString(right));
    }

    /**
     * Views are looked up on mView, and each is null-checked, so a frame layout that lacks one of
     * these ids is skipped rather than failing.
     */
    protected void initActivity(Boolean isShow, String title, View.OnClickListener click,
                                String right) {
        imbtn_left = (RelativeLayout) mView.findViewById(R.id.all_iv_back);
        tv_title = (TextView) mView.findViewById(R.id.all_tv_title);
        tv_right = (TextView) mView.findViewById(R.id.all_tv_right);
        // A null isShow throws when it is unboxed. When isShow is false the button keeps whatever
        // visibility the layout gives it.
        if (isShow && imbtn_left != null) {
            imbtn_left.setVisibility(View.VISIBLE);
            imbtn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HideSoftKeyboard();
                    finish();
                }
            });
        }
        // Appending "" turns a null title into the text "null".
        if (tv_title != null)
            tv_title.setText(title + "");
        // The right-hand action is shown only when a listener is given; right text without a
        // listener is ignored.
        if (click != null && tv_right != null) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(right + "");
            tv_right.setOnClickListener(click);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, null);
        setMyContentView(view, null);
    }

    @Override
    public void setContentView(View view) {
        setMyContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setMyContentView(view, params);
    }

    /**
     * A second call adds another child to the container instead of replacing the first. A null
     * params fills the container in both directions.
     */
    private void setMyContentView(View view, ViewGroup.LayoutParams params) {
        LinearLayout layout = (LinearLayout) mView.findViewById(R.id.base_ll_layut);
        if (params == null) {
            layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        } else {
            layout.addView(view, params);
        }
        // Calls super so the overridden setContentView methods are not entered again.
        super.setContentView(mView);
    }
}
