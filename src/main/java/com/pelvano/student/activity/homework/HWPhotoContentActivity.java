/*
 * Shows one homework photo full screen in a drag-and-zoom view and lets the user toggle whether
 * that photo is selected. The URL, current selection and "limitNum" arrive as intent extras. A
 * toggle returns RESULT_OK with the new "isSelect" and the same "imgUrl", then closes the screen.
 * Cancel closes the screen without setting a result.
 */
package com.pelvano.student.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.mc.comp.image.DragZoomImageView;
import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.student.mobile.BaseActivity;

/**
 * function: 拍照图片信息
 */
public class HWPhotoContentActivity extends BaseActivity {
    //滑动缩放、有滑动功能的图片查看控件
    DragZoomImageView zoomImage;
//    图片选中
      ImageView iconImage;

    //传过来的url
    String imgUrl;
    //该图片是否已经被选中
    boolean isSelect;

    /**
     * Read from the "limitNum" extra, 10 when absent. The value 0 is the only one that blocks
     * selecting a photo.
     */
    int limitNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_pcontent);
        imgUrl = getIntent().getStringExtra("imgUrl");
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        limitNum = getIntent().getIntExtra("limitNum", 10);

        zoomImage= (DragZoomImageView) findViewById(R.id.iv_img);
        iconImage = (ImageView) findViewById(R.id.iv_icon);
        Glide.with(this).load(imgUrl).into(zoomImage);
        // The starting icon reflects the selection state the caller passed in.
        if (isSelect){
            iconImage.setImageResource(R.drawable.icon_photo_choose);
        }else {
            iconImage.setImageResource(R.drawable.icon_photo_confirm);
        }

        iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselecting always succeeds. Selecting is refused with a toast, without
                // returning a result, when limitNum is 0.
                if (isSelect){
                    isSelect=false;
                    iconImage.setImageResource(R.drawable.icon);
                }else {
                    if (limitNum==0){
                        Toast.makeText(HWPhotoContentActivity.this,"最多可选择10张",Toast.LENGTH_LONG).show();
                        return;
                    }else {
                        isSelect=true;
                        iconImage.setImageResource(R.drawable.icon_photo_choose);
                    }
                }
                Intent intent=new Intent();
                intent.putExtra("isSelect",isSelect);
                intent.putExtra("imgUrl",imgUrl);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
