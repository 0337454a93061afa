/*
 * Editor for either a real name or a nickname, chosen by the "type" extra ("name" or "nick"),
 * which sets the title, hint and hint text. A TextWatcher keeps the weighted length at 16 or less
 * by restoring the last accepted text. Save needs a weighted length of at least 2. It returns the
 * text in the "name" extra with result code 4369 for a name or 8738 for a nickname, then finishes.
 * nameLength counts a char as 1 when its code point is 0–255 and as 2 otherwise.
 */
package com.pelvano.student.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.mobile.BaseActivity;

/**
 * 设置姓名或者昵称
 */
public class SetNameActivity extends BaseActivity {
    /**
     * 名字
     */
    private EditText nameEdit;
    /**
     * 是否改变
     */
    private boolean isChanged;
    /**
     * 上一次长度合法的文字
     */
    private String lastText = "";
    /**
     * 返回
     */
    private LinearLayout leftLinear;
    /**
     * 类型
     */
    private String type;
    /**
     * 保存
     */
    private TextView saveButton;
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 提示文字
     */
    private TextView toastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before initViews, because initViews looks up every view in
        // it.
        setContentView(R.layout.set_name_activity);
        // 初始化
        initViews();
    }
    private void initViews() {
        // 返回
        leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
        // 标题
        titleText = (TextView) findViewById(R.id.text_title);
        // 名字
        nameEdit = (EditText) findViewById(R.id.id_name_edit);
        // 保存
        saveButton = (TextView) findViewById(R.id.id_save_button);
        // 提示文字
        toastText = (TextView) findViewById(R.id.id_toast_text);
        // 保存
        saveButton.setText(getString(R.string.save));
        // The caller must supply a "type" extra, because type.equals is called on it directly. The
        // initial "name" text is set before the TextWatcher is added, so it is never checked
        // against the 16 limit.
        Intent intent = getIntent();
        // 名字
        nameEdit.setText(intent.getStringExtra("name"));
        // 类型
        type = intent.getStringExtra("type");
        // 若为姓名
        if (type.equals("name")) {
            // 标题
            titleText.setText(getString(R.string.personal_name));
            nameEdit.setHint(getString(R.string.personal_name_hint));
            toastText.setText(getString(R.string.change_name_hint));
        } else if (type.equals("nick")) {
            // 标题
            titleText.setText(getString(R.string.personal_nickname));
            nameEdit.setHint(getString(R.string.personal_nickname_hint));
            toastText.setText(getString(R.string.change_nickname_hint));
        }
        // If type is neither "name" nor "nick", the title and hints keep their layout values. Save
        // then finishes without calling setResult.
        setListeners();
        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
        // EditText的Text改变事件
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher reads the whole current text from nameEdit, not the changed range in
                // s.
                String name = nameEdit.getText() + "" ;
                int strLength = nameLength(name);
                // For example, eight Chinese characters weigh 16 and are kept. A ninth makes 18,
                // so the text is set back to lastText.
                if (strLength > 16){
                    // This setText fires onTextChanged again. The restored text weighs 16 or less,
                    // so the else branch just stores it again.
                    nameEdit.setText(lastText);
                    // The cursor goes to the end of the restored text, so the next keystroke adds
                    // to it.
                    nameEdit.setSelection(lastText.length());
                }else {
                    // Only text within the limit becomes the value that later rejections restore.
                    lastText = name;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 点击事件
     */
    private void setListeners(){
        // 返回
        leftLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetNameActivity.this.finish();
            }
        });
        // 保存修改
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText() + "";
                int strLength = nameLength(name);
                // One Chinese character (weight 2) can be saved, but one Latin letter (weight 1)
                // cannot. A tap that is too short does nothing and shows no message.
                if (strLength >= 2){
                    // The intent only carries the "name" extra back to the caller through
                    // setResult.
                    Intent intent = new Intent(SetNameActivity.this,PersonalManageActivity.class);
                    intent.putExtra("name",name);
                    // 若为姓名
                    if (type.equals("name")) {
                        // The caller tells the two edits apart by result code: 4369 means a name
                        // and 8738 means a nickname.
                        setResult(4369, intent);
                    } else if (type.equals("nick")) {
                        setResult(8738, intent);
                    }
                    SetNameActivity.this.finish();
                }
            }
        });
    }

    /**
     * 计算文本长度，码点在0~255内的字符算1，其余算2
     */
    public static int nameLength(String strName) {
        // 文字长度
        int mStrLength = 0;
        // The loop steps by char index, not by code point. A character outside the BMP, such as an
        // emoji, adds 2 at its high surrogate and 2 more at its low surrogate, 4 in total.
        for (int i = 0; i < strName.length(); i++) {
            int t = Character.codePointAt(strName, i);
            // For example, "Ab中" gives 1 + 1 + 2 = 4.
            if (t >= 0 && t <= 255) {
                mStrLength++;
            } else {
                mStrLength = mStrLength + 2;
            }
        }
        // An empty string returns 0, which fails the save check of at least 2.
        return mStrLength;
    }

}
