/*
 * Builds one layout in code for every state: a FrameLayout holding a centred body and a hidden
 * close icon pinned top-right. The body holds an icon, title, content, hint and button bar. The
 * constructor fixes the state and applies its default look through applyState. The show and set
 * methods then fill or hide parts as the screen needs, overriding that look. Buttons never dismiss
 * the dialog, so the callback must close it. resultState is whatever setResultState stored last,
 * or null before any call.
 */
package com.pelvano.comp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.library.model.enums.DialogStateEnum;

/**
 * The classroom's state dialog. The state (a DialogStateEnum name) decides what it shows:
 * test_room_enter_room the lesson and "leave"; test_translucent_view an icon with a tip and no
 * buttons; test_room_people_state_hint a title, a text and two buttons; test_room_inform_state
 * an icon, a message and "OK"; test_leave_room an icon with a tip (the close button R.id.btn_close
 * can be shown). A button press hands the state and the result state set by the screen to the
 * callback.
 */
public class RoomDialog extends Dialog {

    public interface Callback {
        String onLeftClick(String action, String result);

        String onRightClick(String action, String result);
    }

    private final String dialogState;
    private final Callback callback;
    private String resultState;
    private boolean classFinished;

    private final ImageView closeButton;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView hintView;
    private final LinearLayout buttonBar;
    /**
     * Public fields, so callers can restyle the buttons directly and overwrite the texts set by
     * applyState.
     */
    public TextView leftButton;
    public TextView rightButton;

    public RoomDialog(Context context, String state, Callback callback) {
        super(context);
        this.dialogState = state;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        FrameLayout root = new FrameLayout(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(pad, pad, pad, pad);
        body.setMinimumWidth((int) (280 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8 * density);
        // Only the translucent state gets a dark see-through box with white text. Every other
        // state is white with black text.
        bg.setColor(DialogStateEnum.test_translucent_view.name().equals(state) ? 0xB3000000 : Color.WHITE);
        body.setBackgroundDrawable(bg);
        int textColor = DialogStateEnum.test_translucent_view.name().equals(state) ? Color.WHITE : Color.BLACK;

        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        body.addView(iconView);

        titleView = newText(context, 18, textColor);
        titleView.setVisibility(View.GONE);
        body.addView(titleView);

        contentView = newText(context, 15, textColor);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        body.addView(contentView);

        // The hint stays grey in every state, on the dark background too.
        hintView = newText(context, 13, Color.GRAY);
        hintView.setVisibility(View.GONE);
        body.addView(hintView);

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = newText(context, 16, 0xFF666666);
        leftButton.setPadding(pad, pad / 2, pad, pad / 2);
        rightButton = newText(context, 16, 0xFFFF6700);
        rightButton.setPadding(pad, pad / 2, pad, pad / 2);
        // Equal weights split the bar. With one button GONE, the other fills it.
        buttonBar.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        body.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(body, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeButton = new ImageView(context);
        // The id lets callers find the icon with findViewById to show it and attach a handler. It
        // starts GONE, and nothing here listens to it.
        closeButton.setId(R.id.btn_close);
        closeButton.setImageResource(R.drawable.closeimage_icon);
        closeButton.setVisibility(View.GONE);
        root.addView(closeButton, new FrameLayout.LayoutParams(
                (int) (32 * density), (int) (32 * density), Gravity.TOP | Gravity.RIGHT));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, clicks do nothing. resultState is read at click time.
                if (RoomDialog.this.callback != null) {
                    RoomDialog.this.callback.onLeftClick(dialogState, resultState);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomDialog.this.callback != null) {
                    RoomDialog.this.callback.onRightClick(dialogState, resultState);
                }
            }
        });

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Neither the back key nor a touch outside closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Runs last because it needs every view already created.
        applyState();
    }

    private static TextView newText(Context context, int sp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    /** The default look of each state. */
    private void applyState() {
        // States are compared by enum name, so an unknown or null state falls to the tip-only
        // branch.
        if (DialogStateEnum.test_room_enter_room.name().equals(dialogState)) {
            leftButton.setText("离开教室");
            // The right button is hidden and left without text; showRightButtonOnly would later
            // give it the OK text.
            rightButton.setVisibility(View.GONE);
        } else if (DialogStateEnum.test_room_people_state_hint.name().equals(dialogState)) {
            // The title is shown but stays empty until setTitle or setContent fills it.
            titleView.setVisibility(View.VISIBLE);
            leftButton.setText("留在教室");
            rightButton.setText("退出教室");
        } else if (DialogStateEnum.test_room_inform_state.name().equals(dialogState)) {
            leftButton.setVisibility(View.GONE);
            rightButton.setText("确定");
        } else {
            // test_translucent_view, test_leave_room: a tip only
            buttonBar.setVisibility(View.GONE);
        }
    }

    public String getDialogState() {
        return dialogState;
    }

    /** What the buttons answer to (e.g. student_exit_b, teacher_exit, finish_class). */
    public void setResultState(String resultState) {
        this.resultState = resultState;
    }

    public void setClassFinished(boolean classFinished) {
        this.classFinished = classFinished;
        // Only true changes anything: the right button gets the leave text. false does not restore
        // the earlier text.
        if (classFinished) {
            rightButton.setText("退出教室");
        }
    }

    /**
     * Overridden to fill the title line in the layout, since the window has no title bar. It also
     * makes that line visible.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setContent(CharSequence title, CharSequence content) {
        setTitle(title);
        contentView.setText(content);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
        // Null or empty hides the hint line; any text shows it.
        hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
    }

    /** The message of the enter-room state and the lesson's number. */
    public void setLessonMessage(String message, String lessonId) {
        // The message goes into the title line and the number into the content. Lesson 123, for
        // example, shows the number label followed by 123.
        setTitle(message);
        contentView.setText("课程编号：" + lessonId);
    }

    public void showRightButtonOnly() {
        // Shows the bar again, even if applyState or showTip hid it.
        buttonBar.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        // Keeps a text set before. Only a button with no text gets the OK text, as in the
        // enter-room state.
        if (TextUtils.isEmpty(rightButton.getText())) {
            rightButton.setText("确定");
        }
    }

    /** An icon with a tip; the buttons show only if showButtons. */
    public void showTip(int icon, String tip, boolean showButtons) {
        iconView.setImageResource(icon);
        iconView.setVisibility(View.VISIBLE);
        // Hides the title, so a title set earlier is not shown with the tip.
        titleView.setVisibility(View.GONE);
        contentView.setText(tip);
        buttonBar.setVisibility(showButtons ? View.VISIBLE : View.GONE);
    }

    /** A tip under an icon, no buttons. */
    public void showImageTip(String tip, int icon) {
        // Same as showTip with the arguments swapped and the buttons off.
        showTip(icon, tip, false);
    }

    /** A message under an icon with the "OK" button. */
    public void showInform(String message, int icon) {
        // Order matters: showTip hides the whole bar, then showRightButtonOnly shows it again with
        // only the right button.
        showTip(icon, message, false);
        showRightButtonOnly();
    }
}
