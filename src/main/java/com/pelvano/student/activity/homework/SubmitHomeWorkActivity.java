/*
 * Lets a student collect homework photos, upload each one to the server, and submit the returned
 * URLs with a message and, in the normal type, a difficulty rating. A tap on the grid's last cell
 * opens a camera-or-album menu. The results come back through onActivityResult, which passes each
 * file path to uploadImage. All upload callbacks share pendingUploads, and the dialog closes and
 * the grid refreshes only when it reaches zero. Tapping an image opens SaveHWImageActivity in the
 * delete style, and its 4369 result removes the image at selectedPosition. Submit checks the
 * inputs, joins the URLs with commas and sends them through ApiClient.submitHomework.
 */
package com.pelvano.student.activity.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.util.ResourceText;
import com.android.mc.util.SignUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ApiConfig;
import com.pelvano.api.ResponseCallback;
import com.pelvano.comp.dialog.permission.PermissionDialog;
import com.pelvano.comp.dialog.LoadingDialog;
import com.pelvano.permission.PermissionChecker;
import com.pelvano.library.util.Logger;
import com.pelvano.library.util.BitmapUtil;
import com.pelvano.libs.business.AppConfig;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.rooms.ToastHelper;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.mine.avatar.AvatarMenu;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.HomeworkImageAdapter;
import com.pelvano.student.mobile.view.MyGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitHomeWorkActivity extends BaseActivity implements View.OnClickListener,
        HomeworkImageAdapter.OnDeleteListener {
    private MyGridView imageGrid;
    /**
     * URLs returned by the upload endpoint, in arrival order; the adapter shows them and submit
     * joins them, so the grid and the request always agree.
     */
    private List<String> imageUrls;
    /**
     * Static, so every instance of this activity shares one client for file uploads.
     */
    public static AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * The number of uploads still waiting for a reply. Each success or failure callback, and each
     * file refused for its format, decrements it; at 0 the dialog closes and the grid refreshes.
     */
    int pendingUploads = 0;
    private LoadingDialog uploadDialog;

    private AvatarMenu photoPopup;
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final int REQUEST_TAKE_PHOTO = 1002;
    private HomeworkImageAdapter imageAdapter;

    private LinearLayout backLayout;
    private TextView titleText;

    private LinearLayout evaluateLayout;
    private LinearLayout difficultyEnoughLayout;
    private ImageView difficultyEnoughImage;
    private TextView difficultyEnoughText;

    private LinearLayout noDifficultyLayout;
    private ImageView noDifficultyImage;
    private TextView noDifficultyText;

    private LinearLayout difficultyLayout;
    private ImageView difficultyImage;
    private TextView difficultyText;
    /**
     * TYPE_* values are compared against the "type" extra and DIFFICULTY_* values are passed to
     * selectDifficulty; some numbers repeat across the two groups, but they are never compared
     * against each other.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int DIFFICULTY_TOO_EASY = 1;
    private static final int DIFFICULTY_JUST_RIGHT = 0;
    private static final int TYPE_REPLENISH = 1;
    private static final int DIFFICULTY_TOO_HARD = 2;

    /**
     * An empty string means no rating was chosen: onClick rejects that only for the normal type
     * and otherwise leaves "comment" out of the request.
     */
    private String comment = "";
    private EditText replenishEdit;
    private TextView submitButton;
    private static final int STYLE_DELETE = 2;
    /**
     * Any message cancels the ToastHelper toast; the upload callbacks post one after 1000 ms so
     * the result toast disappears after a second.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ToastHelper.cancel();
        }
    };
    private PermissionChecker cameraChecker;
    private int type;
    private String homeworkId;
    /**
     * Count from the "imagesize" extra (default 0), added to the current list size and passed to
     * the picker as "imglength".
     */
    int existingImageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norlebex.R.layout.submit_homework_activity);

        initViews();

        cameraChecker = new PermissionChecker(this);
    }

    private void initViews() {
        homeworkId = getIntent().getStringExtra("homeworkId");
        existingImageCount = getIntent().getIntExtra("imagesize", 0);
        type = getIntent().getIntExtra("type", TYPE_NORMAL);

        Logger.log("SSSS","type=="+type);
        imageUrls = new ArrayList<String>();

        backLayout = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);
        imageGrid = (MyGridView) findViewById(R.id.id_submit_gridview);
        evaluateLayout = (LinearLayout) findViewById(R.id.id_homework_evaluate_linear);

        difficultyEnoughLayout = (LinearLayout) findViewById(R.id.id_difficulty_enough_linear);
        difficultyEnoughImage = (ImageView) findViewById(R.id.id_difficulty_enough_image);
        difficultyEnoughText = (TextView) findViewById(R.id.id_difficulty_enough_text);

        noDifficultyLayout = (LinearLayout) findViewById(R.id.id_no_difficulty_linear);
        noDifficultyImage = (ImageView) findViewById(R.id.id_no_difficulty_image);
        noDifficultyText = (TextView) findViewById(R.id.id_no_difficulty_text);

        difficultyLayout = (LinearLayout) findViewById(R.id.id_difficulty_Linear);
        difficultyImage = (ImageView) findViewById(R.id.id_difficulty_image);
        difficultyText = (TextView) findViewById(R.id.id_difficulty_text);
        replenishEdit = (EditText) findViewById(R.id.homework_replenish_edit);
        submitButton = (TextView) findViewById(R.id.id_handin_tea_text);

        // All three ratings start grey, so nothing appears chosen until the student taps one.
        resetDifficulty();
        titleText.setText("交作业");
        backLayout.setOnClickListener(this);
        difficultyEnoughLayout.setOnClickListener(this);
        noDifficultyLayout.setOnClickListener(this);
        difficultyLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        imageAdapter = new HomeworkImageAdapter(this, imageUrls);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageAdapter.setOnDeleteListener(this);
        // isSpecialDevice comes from BaseActivity; it switches the grid between 6 and 4 columns.
        if (isSpecialDevice) {
            imageGrid.setNumColumns(6);
        } else {
            imageGrid.setNumColumns(4);
        }
        // The replenish type hides the rating row, and onClick skips the rating check for that
        // type in the same way.
        if (type == TYPE_REPLENISH) {
            evaluateLayout.setVisibility(View.GONE);
        }

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Stored before either branch so that a 4369 result from the viewer knows which
                // index to remove.
                selectedPosition = position;
                // The cell after the last image is the "add image" cell
                if (position == imageUrls.size()) {
                    showPhotoPopup(titleText);
                } else {
                    Intent intent = new Intent(new Intent(
                            SubmitHomeWorkActivity.this, SaveHWImageActivity.class));
                    intent.putExtra("showUrl", imageUrls.get(position));
                    // Style 2 makes the viewer's second button return 4369, which onActivityResult
                    // handles as a delete.
                    intent.putExtra("style", STYLE_DELETE);
                    startActivityForResult(intent, 4369);
                }
            }
        });
    }

    /**
     * Turns all three options back to grey icons and grey text; selectDifficulty calls this first,
     * so at most one option is highlighted.
     */
    private void resetDifficulty() {
        difficultyEnoughImage.setImageResource(R.drawable.happygrey);
        noDifficultyImage.setImageResource(R.drawable.veryhappygrey);
        difficultyImage.setImageResource(R.drawable.unhappygrey);

        difficultyEnoughText.setTextColor(Color.parseColor("#96999c"));
        noDifficultyText.setTextColor(Color.parseColor("#96999c"));
        difficultyText.setTextColor(Color.parseColor("#96999c"));

    }

    /**
     * Sets the comment text that is sent and highlights the chosen option in orange; a value
     * outside the three cases leaves everything grey without changing comment.
     */
    private void selectDifficulty(int difficultyStyle) {
        resetDifficulty();
        switch (difficultyStyle) {
            case DIFFICULTY_JUST_RIGHT:
                comment = "难度正好";
                difficultyEnoughImage.setImageResource(R.drawable.happyorg);
                difficultyEnoughText.setTextColor(getResources().getColor(R.color.main_orange));
                break;
            case DIFFICULTY_TOO_EASY:
                comment = "太简单啦";
                noDifficultyImage.setImageResource(R.drawable.veryhappyorg);
                noDifficultyText.setTextColor(getResources().getColor(R.color.main_orange));
                break;
            case DIFFICULTY_TOO_HARD:
                comment = "太难啦";
                difficultyImage.setImageResource(R.drawable.unhappyorg);
                difficultyText.setTextColor(getResources().getColor(R.color.main_orange));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_linear:
                finish();
                break;
            case R.id.id_handin_tea_text:
                // Checks run in order (images, then message, then rating for the normal type
                // only), and the first one that fails shows a toast and breaks out without sending
                // anything.
                if (imageUrls.size() == 0) {
                    Toast.makeText(this, "作业照片没有上传哦", Toast.LENGTH_LONG).show();
                    break;
                }
                // Appending "" turns the Editable into a String; the message is not trimmed, so
                // spaces alone pass the check.
                String content = replenishEdit.getText() + "";
                if (content.equals("")) {
                    Toast.makeText(this, "作业留言不能为空哦", Toast.LENGTH_LONG).show();
                    break;
                }
                if (type == TYPE_NORMAL) {
                    if (comment.equals("")) {
                        Toast.makeText(this, "作业评价没有选哦", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("homeworkId", homeworkId);
                if (!comment.equals("")) {
                    paramsMap.put("comment", comment);
                }
                if (!content.equals("")) {
                    paramsMap.put("content", content);
                }
                // Joins the URLs with commas and no trailing separator, so ["a","b","c"] becomes
                // "a,b,c".
                String urlUrls = "";
                for (int i = 0; i < imageUrls.size(); i++) {
                    if (i == 0) {
                        urlUrls = imageUrls.get(i);
                    } else {
                        urlUrls = urlUrls + "," + imageUrls.get(i);
                    }
                }
                paramsMap.put("fileUrls", urlUrls);
                submitHomework(paramsMap);
                break;
            case R.id.id_difficulty_enough_linear:
                selectDifficulty(DIFFICULTY_JUST_RIGHT);
                break;
            case R.id.id_no_difficulty_linear:
                selectDifficulty(DIFFICULTY_TOO_EASY);
                break;
            case R.id.id_difficulty_Linear:
                selectDifficulty(DIFFICULTY_TOO_HARD);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer's 4369 is a non-OK code, so deletion is handled here before the early return;
        // a cancel or any other code just returns, and requestCode is not checked in this branch.
        if (resultCode != RESULT_OK) {
            if (resultCode == 4369) {
                imageUrls.remove(selectedPosition);
                imageAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {// 本地照片返回
            // The selector returns every picked path in one string joined by "___".
            String imgUrl = data.getExtras().getString("imgUrl");
            if (imgUrl != null && !imgUrl.equals("")) {
                String[] files = imgUrl.split("___");

                // The counter is set to the full count before any upload starts, so an early
                // callback cannot reach zero while others are still pending; for example, with 3
                // paths the dialog closes on the third callback.
                this.pendingUploads = files.length;
                uploadDialog = new LoadingDialog(this, "正在上传...");
                uploadDialog.show();
                for (int i = 0; i < files.length; i++) {
                    uploadImage(files[i]);
                }
                Logger.logError("imgurl", "imgurl = " + files.length);

            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // The camera wrote the full-size photo to the file named in the EXTRA_OUTPUT extra in
            // showPhotoPopup.
            Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/"
                    + "work_image_temp.jpg");
            // Halves each side before upload, so a 4000x3000 photo is sent as 2000x1500; the full
            // bitmap is recycled right after, and only thumb is saved.
            Bitmap thumb = BitmapUtil.scale(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2);

            bmp.recycle();

            BitmapUtil.save(Environment.getExternalStorageDirectory()
                            .getAbsolutePath(), "/work_image_temp_thumb.jpg",
                    thumb);

            File file = new File(Environment.getExternalStorageDirectory()
                    + "/" + "work_image_temp_thumb.jpg");
            // The dialog and the upload start only if the thumbnail file was written;
            // pendingUploads is set to 1 for this single file.
            if (file.exists()) {
                uploadDialog = new LoadingDialog(this, "正在上传...");
                uploadDialog.show();
                pendingUploads = 1;
                uploadImage(file.toString());
            }
        }
    }

    /**
     * v only anchors the popup, which is shown at the bottom centre; exceptions from showing it
     * are swallowed.
     */
    private void showPhotoPopup(View v) {
        photoPopup = new AvatarMenu(SubmitHomeWorkActivity.this, null,
                new AvatarMenu.MinePopupListener() {

                    @Override
                    public void onTakePhoto() {
                        // Without camera permission the menu stays open and a PermissionDialog is
                        // shown instead of the camera.
                        if (cameraChecker.hasCameraPermission()) {
                            if (photoPopup != null) {
                                photoPopup.dismiss();
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), "work_image_temp.jpg")));
                            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        } else {
                            PermissionDialog dialog = new PermissionDialog(SubmitHomeWorkActivity.this, "camera");
                            dialog.show();
                        }
                    }

                    @Override
                    public void onPickPhoto() {
                        if (photoPopup != null) {
                            photoPopup.dismiss();
                        }
                        // imglength is the number of images uploaded here plus existingImageCount.
                        startActivityForResult(
                                new Intent(context, PhotoMultiSelectorActivity.class)
                                        .putExtra(
                                                "imglength",
                                                imageUrls.size() + existingImageCount),
                                REQUEST_PICK_IMAGE);
                    }

                    @Override
                    public void onCancel() {
                        photoPopup.dismiss();
                    }
                });
        try {
            photoPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            photoPopup.onShown();
        } catch (Exception e) {
        }

    }

    /**
     * Success needs "result" to equal "success": the code then sets AppFlags.homeworkSubmitted,
     * returns 4369 with an intent naming the calling screen for the current type, and finishes.
     * Any other result leaves the screen open without a message, and a JSON error is only printed.
     */
    private void submitHomework(HashMap<String, String> paramsMap) {
        ApiClient client = new ApiClient(this);
        client.submitHomework(paramsMap, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "data==" + data);
                try {
                    JSONObject date = new JSONObject(data);
                    if (date.getString("result").equals("success")) {
                        AppFlags.homeworkSubmitted = true;
                        Intent intent;
                        if (type == TYPE_REPLENISH) {
                            intent = new Intent(SubmitHomeWorkActivity.this,
                                    ReplenishHomeWorkActivity.class);
                            setResult(4369, intent);
                        } else {
                            intent = new Intent(SubmitHomeWorkActivity.this,
                                    HomeWorkDetailActivity.class);
                            setResult(4369, intent);
                        }
                        Toast.makeText(SubmitHomeWorkActivity.this, "成功交给老师", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String code, String message) {
                // A transport or API failure only shows a toast; the images stay in the list so
                // the student can submit again.
                Toast.makeText(SubmitHomeWorkActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The extension is the text after the last dot of the file name and is matched
     * case-sensitively, so "a.JPG" is refused, and a name with no dot is compared as a whole.
     * Accepted files are posted as multipart with "homeworkFile" labelled image/jpeg even for png.
     */
    private void uploadImage(String file) {
        String fileExtension = new File(file).getName();
        fileExtension = fileExtension.substring(fileExtension.lastIndexOf(".") + 1);
        if (fileExtension.equals("jpg") || fileExtension.equals("png")) {
            final String target = file;
            File myFile = new File(target);
            RequestParams parameters = new RequestParams();
            try {
                parameters.put("homeworkFile", myFile, "image/jpeg");
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            // The one 14-digit timestamp string is put into both the request and the signed map,
            // so the two always carry the same value.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            parameters.put("token",
                    UserInfo.getUser() != null && UserInfo.getUser().getToken() != null ? UserInfo.getUser().getToken() : "");
            String timestamp = format.format(System.currentTimeMillis());
            parameters.put("timestamp", timestamp);
            parameters.put("apiVersion", AppConfig.apiVersion);
            parameters.put("appVersion", AppConfig.appVersion);

            try {
                // The signature covers only token, timestamp, apiVersion and appVersion, not the
                // file; if signing throws, the request goes out without "sign".
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token",
                        UserInfo.getUser() != null && UserInfo.getUser().getToken() != null ? UserInfo
                                .getUser().getToken() : "");
                params.put("timestamp", timestamp);
                params.put("apiVersion", AppConfig.apiVersion);
                params.put("appVersion", AppConfig.appVersion);

                parameters.put("sign", SignUtil.sign(params, true));
            } catch (Exception e) {
            }

            httpClient.post(ApiConfig.getBaseUrl() + "/homework/uploadHomeworkFile", parameters,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Logger.log("SSSS", "onSuccess ==" + response);
                            // The counter drops before parsing, so a malformed reply still counts
                            // as finished; a reply whose result is not "success" counts but adds
                            // no URL.
                            pendingUploads -= 1;
                            try {
                                if (response.getString("result").equals("success")) {
                                    String url = response.getString("data");
                                    imageUrls.add(url);
                                }
                                // The last callback to arrive decides which toast is shown, and
                                // the grid refreshes once for the whole batch.
                                if (pendingUploads == 0) {
                                    if (uploadDialog != null) {
                                        uploadDialog.dismiss();
                                    }
                                    ToastHelper.show(R.drawable.test_upload_image_succeed, ResourceText
                                            .getString(R.string.test_upload_image_succeed));
                                    messageHandler.sendEmptyMessageDelayed(1, 1000);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // Failures decrement the same counter, so a batch of uploads that
                            // mixes failures and successes still closes the dialog.
                            pendingUploads -= 1;
                            Logger.logError("SSSS", "!!url==" + throwable.getMessage());
                            if (pendingUploads == 0) {
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastHelper.show(R.drawable.test_upload_image_fail, ResourceText
                                        .getString(R.string.test_upload_image_fail));
                                messageHandler.sendEmptyMessageDelayed(2, 1000);
                                imageAdapter.notifyDataSetChanged();
                            }

                        }
                    });
        } else {
            // A refused file also decrements the counter; without this, a batch containing an
            // unsupported file would never reach zero and the dialog would stay open.
            pendingUploads -= 1;
            if (pendingUploads == 0) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                imageAdapter.notifyDataSetChanged();
            }
            Toast.makeText(SubmitHomeWorkActivity.this, "不支持该格式", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Written by the grid click listener and read when the viewer returns 4369.
     */
    private int selectedPosition;

    /**
     * Called by the adapter's delete control; it removes the URL from the list the adapter shares
     * and refreshes the grid.
     */
    @Override
    public void onDelete(int position) {
        imageUrls.remove(position);
        imageAdapter.notifyDataSetChanged();
    }
}
