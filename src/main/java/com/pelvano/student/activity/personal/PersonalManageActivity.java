/*
 * Shows and edits the signed-in student's profile: avatar, real name, nickname, sex, address,
 * grade, desired subjects, linked accounts and invite code. On creation it wires every row to one
 * click handler and fetches the profile into the personInfo field, which then serves as the local
 * copy of what the server holds. Text fields are edited in child screens whose results come back
 * through onActivityResult, while sex and grade come from bottom popups through their listener
 * callbacks. Each edit is staged in the shared updateParams map and posted by updateField, whose
 * success path copies the new value into personInfo and empties the map again. The avatar flow
 * runs camera or gallery, then the system cropper writing to photoPath, then an upload of that
 * file.
 */
package com.pelvano.student.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.app.AppContext;
import com.android.mc.util.ResourceText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norlebex.R;
import com.pelvano.api.ResponseCallback;
import com.pelvano.api.ApiClient;
import com.pelvano.image.CircleTransform;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.rooms.ToastHelper;
import com.pelvano.libs.ucpaas.common.UploadHelper;
import com.pelvano.student.bean.GradeInfo;
import com.pelvano.student.bean.PersonInfo;
import com.pelvano.student.popup.GradePicker;
import com.pelvano.student.popup.SexPicker;
import com.pelvano.student.mine.avatar.AvatarHelper;
import com.pelvano.student.mine.avatar.AvatarMenu;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.view.MineItemView;
import com.pelvano.comp.dialog.LoadingDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every profile row and as the listener for both popups, so all
 * user input comes back to this one object.
 */
public class PersonalManageActivity extends BaseActivity implements View.OnClickListener, GradePicker.OnGradeSelectedListener, SexPicker.OnSexSelectedListener {
    private LinearLayout parentLayout, backLayout;
    private TextView titleText;
    private MineItemView headPicItem, nameItem, nicknameItem, sexItem, addressItem, gradeItem, subjectsItem, accountItem, inviteItem;
    private SexPicker sexPicker;
    private GradePicker gradePicker;
    /**
     * Grades fetched from the server, built lazily on the first tap of the grade row and reused by
     * later taps.
     */
    private List<GradeInfo> gradeList;
    /**
     * Form fields for the next profile update; filled just before updateField and emptied when its
     * request finishes, so it should hold only one edit at a time.
     */
    private HashMap<String, String> updateParams;
    /**
     * personInfo is the last profile loaded or confirmed by the server; addressInfo holds the
     * address returned by the address screen until the server accepts it.
     */
    private PersonInfo personInfo, addressInfo;

    private UploadHelper uploadHelper;

    /**
     * Distinct request codes for child screens; updateField also takes them as tags naming which
     * field changed, including REQUEST_SEX and REQUEST_GRADE, which come from popups rather than
     * screens.
     */
    public static final int REQUEST_DEFAULT = 0;
    public static final int REQUEST_NAME = 0x1111;
    public static final int REQUEST_NICKNAME = 0x2222;
    public static final int REQUEST_SEX = 0x3333;
    public static final int REQUEST_ADDRESS = 0x4444;
    public static final int REQUEST_GRADE = 0x5555;
    public static final int REQUEST_SUBJECTS = 0x6666;
    public static final int REQUEST_ACCOUNT = 0x7777;
    public static final int REQUEST_CROP = 0x7701;
    public static final int REQUEST_INVITE = 0x8888;
    /**
     * Dialog created by the handler's REQUEST_NAME message, with context12 as the context it is
     * built from.
     */
    LoadingDialog loadingDialog;
    Context context12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_manage_activity);
        // Views must exist before the fetch starts, because the fetch callback writes straight
        // into the row views.
        initViews();
        loadPersonInfo();
    }

    private void initViews() {
        context12 = this;
        // Created here so any popup or result callback that follows onCreate finds a usable map.
        updateParams = new HashMap<>();
        parentLayout = (LinearLayout) findViewById(R.id.linear_father);
        backLayout = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);
        headPicItem = (MineItemView) findViewById(R.id.head_pic_item);
        nameItem = (MineItemView) findViewById(R.id.name_item);
        nicknameItem = (MineItemView) findViewById(R.id.nickname_item);
        sexItem = (MineItemView) findViewById(R.id.sex_item);
        addressItem = (MineItemView) findViewById(R.id.address_item);
        gradeItem = (MineItemView) findViewById(R.id.grade_item);
        subjectsItem = (MineItemView) findViewById(R.id.subjects_item);
        accountItem = (MineItemView) findViewById(R.id.account_item);
        inviteItem = (MineItemView) findViewById(R.id.invite_item);

        headPicItem.setOnClickListener(PersonalManageActivity.this);
        nameItem.setOnClickListener(PersonalManageActivity.this);
        nicknameItem.setOnClickListener(PersonalManageActivity.this);
        sexItem.setOnClickListener(PersonalManageActivity.this);
        addressItem.setOnClickListener(PersonalManageActivity.this);
        gradeItem.setOnClickListener(PersonalManageActivity.this);
        subjectsItem.setOnClickListener(PersonalManageActivity.this);
        accountItem.setOnClickListener(PersonalManageActivity.this);
        titleText.setText(getString(R.string.personal_manage));
        headPicItem.setDescribeText(getString(R.string.personal_head));
        // The avatar row shows only the image, which is loaded from the cached user record and
        // cropped to a circle, before the server profile arrives.
        headPicItem.showImagesOnly();
        Glide.with(context).load(UserInfo.getUser().getHeadPicture()).transform(new BitmapTransformation[]{new CircleTransform(context)}).into(headPicItem.getmLeftImage());
        nameItem.setDescribeText(getString(R.string.personal_name));
        nameItem.setContextHintText(getString(R.string.personal_name_hint));
        nicknameItem.setDescribeText(getString(R.string.personal_nickname));
        sexItem.setDescribeText(getString(R.string.personal_sex));
        sexItem.setContextHintText(getString(R.string.personal_hint));
        addressItem.setDescribeText(getString(R.string.personal_address));
        addressItem.showRightImageOnly();
        gradeItem.setDescribeText(getString(R.string.personal_grade));
        gradeItem.setContextHintText(getString(R.string.personal_hint));
        subjectsItem.setDescribeText(getString(R.string.personal_subjects));
        subjectsItem.showRightImageOnly();
        accountItem.setDescribeText(getString(R.string.personal_account));
        accountItem.showRightImageOnly();
        inviteItem.setDescribeText(getString(R.string.invite_code));
        // Registers this activity on the rows a second time; the popups and the back handler below
        // must be set after this call.
        setListeners();

        // Both popups report back through onSexSelected and onGradeSelected on this activity.
        sexPicker = new SexPicker(this);
        sexPicker.setOnSexSelectedListener(this);
        gradePicker = new GradePicker(this);
        gradePicker.setOnGradeSelectedListener(this);
        // This listener replaces the one setListeners gave backLayout, so back always finishes
        // here and never reaches onClick. Keep it after setListeners.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

    private void setListeners() {
        backLayout.setOnClickListener(this);
        headPicItem.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        sexItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        gradeItem.setOnClickListener(this);
        subjectsItem.setOnClickListener(this);
        accountItem.setOnClickListener(this);
    }

    /**
     * Requests the profile with an empty parameter map; the request does not wait, so the page can
     * be shown and tapped before personInfo exists.
     */
    private void loadPersonInfo() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(this);
        apiClient.getPersonInfo(params, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "data==" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    // Only a result of success fills personInfo; any other result or a failure
                    // leaves it null, and onClick then ignores every row.
                    if (object.getString("result").equals("success")) {
                        JSONObject ob = object.getJSONObject("data");
                        // Top-level keys are read with getString, so a missing key throws and
                        // skips the rest of the parsing; the nested objects below are optional.
                        personInfo = new PersonInfo();
                        personInfo.setHeadPic(ob.getString("headPicture"));
                        personInfo.setName(ob.getString("realName"));
                        personInfo.setNickName(ob.getString("nickName"));
                        personInfo.setSex(ob.getString("sex"));
                        personInfo.setHopeCurriculum(ob.getString("hopeCurriculum"));
                        personInfo.setAddress(ob.getString("address"));
                        personInfo.setIsQQBind(ob.getString("isQQBind"));
                        personInfo.setIsWXBind(ob.getString("isWXBind"));
                        personInfo.setInviteCode(ob.getString("inviteCode"));
                        // A missing grade, province, city or district becomes an empty object, so
                        // optString yields empty strings instead of throwing.
                        JSONObject gradeObject = ob.optJSONObject("grade") != null ? ob.optJSONObject("grade") : new JSONObject();
                        JSONObject provinceObject = ob.optJSONObject("province") != null ? ob.optJSONObject("province") : new JSONObject();
                        JSONObject cityObject = ob.optJSONObject("city") != null ? ob.optJSONObject("city") : new JSONObject();
                        JSONObject districtObject = ob.optJSONObject("district") != null ? ob.optJSONObject("district") : new JSONObject();
                        personInfo.setGrade(gradeObject.optString("gradeName"));
                        personInfo.setGradeId(gradeObject.optString("gradeId"));
                        personInfo.setProvince(provinceObject.optString("provinceName"));
                        personInfo.setProvinceId(provinceObject.optString("provinceId"));
                        personInfo.setCity(cityObject.optString("cityName"));
                        personInfo.setCityId(cityObject.optString("cityId"));
                        personInfo.setDistrict(districtObject.optString("districtName"));
                        personInfo.setDistrictId(districtObject.optString("districtId"));

                        // Only name, nickname, grade, invite code and sex are shown as text;
                        // address, subjects and account rows show only their arrow.
                        nameItem.setContextText(personInfo.getName());
                        nicknameItem.setContextText(personInfo.getNickName());
                        gradeItem.setContextText(personInfo.getGrade());
                        inviteItem.setContextText(personInfo.getInviteCode());
                        // The invite row becomes clickable only when no code exists yet; with a
                        // code, its arrow is hidden and taps are not handled.
                        if (personInfo.getInviteCode() == null || personInfo.getInviteCode().equals("")) {
                            inviteItem.setOnClickListener(PersonalManageActivity.this);
                        } else {
                            inviteItem.setRightImageVisibitliy(View.GONE);
                        }
                        // Sex is stored as a code: "0" shows 男 and "1" shows 女, while any other
                        // value leaves the row showing its hint.
                        if (personInfo.getSex().equals("0")) {
                            sexItem.setContextText("男");
                        } else if (personInfo.getSex().equals("1")) {
                            sexItem.setContextText("女");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String type, String errorEvent) {
            }
        });
        // A REQUEST_NAME message opens a new loading dialog; every other message is ignored.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_NAME:
                        loadingDialog = new LoadingDialog(context12);
                        loadingDialog.show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Rows react only after the profile has loaded, because every branch reads personInfo.
        if (personInfo != null) {
            Intent intent;
            switch (v.getId()) {
                // Picking an avatar leads back into onActivityResult through the AvatarHelper
                // request codes.
                case R.id.head_pic_item:
                    showAvatarMenu(headPicItem);
                    break;
                case R.id.name_item:
                    intent = new Intent(this, SetNameActivity.class);
                    intent.putExtra("name", personInfo.getName());
                    intent.putExtra("type", "name");
                    startActivityForResult(intent, REQUEST_NAME);
                    break;
                case R.id.nickname_item:
                    intent = new Intent(this, SetNameActivity.class);
                    intent.putExtra("name", personInfo.getNickName());
                    intent.putExtra("type", "nick");
                    startActivityForResult(intent, REQUEST_NICKNAME);
                    break;
                case R.id.sex_item:
                    // The popup is preselected with the stored sex code; the choice arrives in
                    // onSexSelected.
                    sexPicker.setSelectedSex(personInfo.getSex());
                    sexPicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.address_item:
                    intent = new Intent(this, PersonAddressActivity.class);
                    // The whole profile is passed, so the address screen can start from the
                    // current province, city, district and address.
                    intent.putExtra("data", personInfo);
                    startActivityForResult(intent, REQUEST_ADDRESS);
                    break;
                case R.id.grade_item:
                    // With grades already cached the picker opens at once; otherwise loadGradeList
                    // fetches them and opens the picker itself when they arrive.
                    if (gradeList != null && gradeList.size() != 0) {
                        gradePicker.setGrades(gradeList, personInfo.getGradeId());
                        gradePicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    } else {
                        loadGradeList();
                    }
                    break;
                case R.id.subjects_item:
                    intent = new Intent(this, PersonSubjectActivity.class);
                    intent.putExtra("subject", personInfo.getHopeCurriculum());
                    startActivityForResult(intent, REQUEST_SUBJECTS);
                    break;
                case R.id.account_item:
                    intent = new Intent(this, PersonalAccountActivity.class);
                    intent.putExtra("qq", personInfo.getIsQQBind());
                    intent.putExtra("wx", personInfo.getIsWXBind());
                    startActivityForResult(intent, REQUEST_ACCOUNT);
                    break;
                case R.id.invite_item:
                    // Goes on only when the code is exactly the empty string; a null or non-empty
                    // code leaves the tap unhandled.
                    if (personInfo.getInviteCode() == null || !personInfo.getInviteCode().equals("")) {
                        return;
                    }
                    intent = new Intent(this, PersonalInviteActivity.class);
                    startActivityForResult(intent, REQUEST_INVITE);
                    break;
            }
        }
    }

    /**
     * Sends the image at uri to the system crop screen, which writes the result to temp1.jpg in
     * external storage.
     */
    private void cropImage(Uri uri) {
        Logger.log("SSSS", "截屏处理");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp1.jpg")));
        // photoPath is pointed at the crop output here, so when REQUEST_CROP comes back
        // uploadHeadPic reads the cropped file and not the source.
        photoPath = Environment.getExternalStorageDirectory() + "/temp1.jpg";
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // The crop result is taken from the output file, not returned as a bitmap in the result
        // intent.
        intent.putExtra("return-data", false);
        // If no activity handles the crop action, the exception is only printed and no upload
        // follows.
        try {
            startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch needs a result intent; a null intent, which a cancelled screen may return,
        // drops the result, and resultCode is never checked.
        if (data != null) {
            // Clears any fields left from an earlier edit, so the update sent below carries only
            // this screen's changes.
            updateParams.clear();
            if (requestCode == AvatarHelper.REQUEST_CAMERA) {
                //打开相机拍照
                data.getData();
                Bitmap photo = null;
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The camera result holds only the small bitmap passed in the extras; it is
                    // written to a new file named by the current time in milliseconds.
                    photo = (Bitmap) extras.get("data");
                    // The camera thumbnail from extras is saved as a timestamped JPEG at quality
                    // 100 and, once written, handed to the cropper as a file URI.
                    photoPath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
                    File file = new File(photoPath);
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        // A false return from compress is turned into an IOException, so the
                        // cropper is never started on a partial file.
                        if (!photo.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                            throw new IOException("compress failed");
                        }
                        bos.flush();
                        bos.close();
                        // Cropping starts only after the JPEG has been flushed and closed, so the
                        // cropper reads the full file.
                        cropImage(Uri.fromFile(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (requestCode == AvatarHelper.REQUEST_GALLERY) {
                //打开相册/照片选取
                if (data == null || data.getData() == null) {
                    // A gallery pick with no URI is dropped; otherwise the picked image goes to
                    // the cropper.
                    return;
                }
                cropImage(data.getData());
            } else if (requestCode == AvatarHelper.REQUEST_PICK_FILE) {
                //打开文件选取
                String path = data.getData().getPath();
                // Decodes only the picked file's bounds into options, without loading the pixels;
                // nothing further is done in this branch.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
            } else if (requestCode == REQUEST_CROP) {
                //裁剪操作
                uploadHeadPic();
            }

            // A second pass over the same result for text fields; the name, nickname, address and
            // subject branches stage fields in updateParams and call updateField, the others
            // change only local state.
            switch (requestCode) {
                case REQUEST_NAME:
                    Logger.log("SSSS", "NAME=" + REQUEST_NAME);
                    Logger.log("SSSS", "name==" + data.getStringExtra("name"));
                    if (data.getStringExtra("name") != null) {
                        // Name and nickname update their rows at once, before the server replies;
                        // personInfo changes only when updateField succeeds.
                        String name = "" + data.getStringExtra("name");
                        updateParams.put("realName", name);
                        nameItem.setContextText(name);
                        updateField(REQUEST_NAME, name);
                    }
                    break;
                case REQUEST_NICKNAME:
                    Logger.log("SSSS", "name==" + data.getStringExtra("name"));
                    if (data.getStringExtra("name") != null) {
                        String name = "" + data.getStringExtra("name");
                        updateParams.put("nickName", name);
                        nicknameItem.setContextText(name);
                        updateField(REQUEST_NICKNAME, name);
                    }
                    break;
                case REQUEST_ADDRESS:
                    // The address screen returns a PersonInfo; its ids and text are sent, and
                    // addressInfo is kept for updateField to copy from on success.
                    addressInfo = (PersonInfo) data.getSerializableExtra("data");
                    String provinceId = addressInfo.getProvinceId();
                    String cityId = addressInfo.getCityId();
                    String districtId = addressInfo.getDistrictId();
                    String address = addressInfo.getAddress();
                    // Concatenating with "" makes each value a String; a null id is sent as the
                    // text null.
                    updateParams.put("provinceId", "" + provinceId);
                    updateParams.put("cityId", "" + cityId);
                    updateParams.put("districtId", "" + districtId);
                    updateParams.put("address", "" + address);
                    Logger.log("SSSS", "address==" + provinceId + "," + cityId + "," + districtId + "," + address);
                    updateField(REQUEST_ADDRESS, "");
                    break;
                case REQUEST_SUBJECTS:
                    Logger.log("SSSS", "SUBJECT");
                    // An empty subject string from the screen skips the update; the row shows no
                    // subject text either way.
                    if (!data.getStringExtra("name").equals("")) {
                        String name = "" + data.getStringExtra("name");
                        updateParams.put("hopeCurriculum", name);
                        updateField(REQUEST_SUBJECTS, name);
                    }
                    break;
                case REQUEST_ACCOUNT:
                    // Bind flags change only when both come back, and only locally, so the next
                    // account screen opens with them.
                    if (data.getStringExtra("qq") != null && data.getStringExtra("wx") != null) {
                        personInfo.setIsQQBind(data.getStringExtra("qq"));
                        personInfo.setIsWXBind(data.getStringExtra("wx"));
                    }
                    break;
                case REQUEST_INVITE:
                    Logger.log("SSSS", "name==" + data.getStringExtra("code"));
                    // A new invite code is shown and stored locally, and the arrow is hidden,
                    // which also stops later taps on the row.
                    if (data.getStringExtra("code") != null) {
                        String name = "" + data.getStringExtra("code");
                        inviteItem.setContextText(name);
                        personInfo.setInviteCode(name);
                        inviteItem.setRightImageVisibitliy(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSexSelected(String sex) {
        // The popup closes first, so an empty choice still dismisses it.
        sexPicker.dismiss();
        if (sex == null || sex.equals("")) {
            return;
        }
        // Maps the shown label back to the stored code, 男 to "0" and 女 to "1"; any other label
        // sends nothing.
        if (sex.equals("男")) {
            updateParams.put("sex", "0");
            updateField(REQUEST_SEX, "0");
        } else if (sex.equals("女")) {
            updateParams.put("sex", "1");
            updateField(REQUEST_SEX, "1");
        }
    }

    @Override
    public void onGradeSelected(String gradeName, String gradeId) {
        // An empty or null id means no grade was picked, so nothing is sent.
        if (gradeId == null || gradeId.equals("")) {
            return;
        }
        updateParams.put("gradeId", gradeId);
        // Passes id and name joined by a comma; for id "3" and name "Grade 3" it passes "3,Grade
        // 3", which updateField splits again on success.
        updateField(REQUEST_GRADE, gradeId + "," + gradeName);
    }

    /**
     * Fetches all grades and, on success, opens the picker preselected with the stored grade id.
     */
    private void loadGradeList() {
        // Replaced at the start of each fetch, so a failed fetch leaves an empty list and the next
        // grade tap fetches again.
        gradeList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(this);
        apiClient.getGradeList(params, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "data==" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getString("result").equals("success")) {
                        JSONArray ac = object.getJSONArray("data");
                        for (int i = 0; i < ac.length(); i++) {
                            JSONObject ob = ac.getJSONObject(i);
                            GradeInfo gradeInfo = new GradeInfo();
                            gradeInfo.setGradeId(ob.getString("gradeId"));
                            gradeInfo.setGradeName(ob.getString("gradeName"));
                            gradeList.add(gradeInfo);
                        }

                        // Opens the picker from the callback because the grade row's tap returned
                        // before the list was ready.
                        gradePicker.setGrades(gradeList, personInfo.getGradeId());
                        gradePicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String type, String errorEvent) {
                Logger.log("SSSS", "errorEvent==" + type);
                Logger.log("SSSS", "message==" + errorEvent);
            }
        });
    }

    /**
     * Posts updateParams to the server; on success copies data into personInfo according to
     * requestType, on a failed result shows the server message, and in every case empties
     * updateParams afterwards.
     */
    private void updateField(final int requestType, final String data) {
        ApiClient apiClient = new ApiClient(this);
        apiClient.updatePersonInfo(updateParams, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String response) {
                Logger.log("SSSS", "data==" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("success")) {
                        // Only fields the server accepted reach personInfo, so it keeps following
                        // the server even when a row was already changed.
                        switch (requestType) {
                            case REQUEST_NAME:
                                personInfo.setName(data);
                                break;
                            case REQUEST_NICKNAME:
                                personInfo.setNickName(data);
                                // Nickname is also written to the shared user record, so screens
                                // reading that record see the new name.
                                UserInfo.getUser().setNickName(data);
                                break;
                            case REQUEST_SEX:
                                personInfo.setSex(data);
                                if (data.equals("0")) {
                                    sexItem.setContextText("男");
                                } else if (data.equals("1")) {
                                    sexItem.setContextText("女");
                                }
                                break;
                            case REQUEST_ADDRESS:
                                personInfo.setProvinceId(addressInfo.getProvinceId());
                                personInfo.setProvince(addressInfo.getProvince());
                                personInfo.setCityId(addressInfo.getCityId());
                                personInfo.setCity(addressInfo.getCity());
                                personInfo.setDistrictId(addressInfo.getDistrictId());
                                personInfo.setDistrict(addressInfo.getDistrict());
                                personInfo.setAddress(addressInfo.getAddress());
                                Logger.log("SSSS", "地址修改成功");
                                break;
                            case REQUEST_GRADE:
                                // Splits the "id,name" value built in onGradeSelected; grade[0] is
                                // the id and grade[1] the shown name.
                                String[] grade = data.split(",");
                                personInfo.setGradeId(grade[0]);
                                personInfo.setGrade(grade[1]);
                                gradeItem.setContextText(grade[1]);
                                break;
                            case REQUEST_SUBJECTS:
                                personInfo.setHopeCurriculum(data);
                                break;
                        }
                    } else {
                        // A result other than success shows the server's message and leaves
                        // personInfo as it was.
                        Toast.makeText(PersonalManageActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and server-side rejection, so the next edit starts from
                // an empty map.
                updateParams.clear();
            }

            @Override
            public void onFailure(String type, String errorEvent) {
                // Transport failures also empty the map, but give the user no message.
                updateParams.clear();
            }
        });
    }

    /**
     * Kept as a field so the menu callbacks can close the menu that called them.
     */
    AvatarMenu avatarMenu;

    private void showAvatarMenu(View view) {

        // A new menu is built on every avatar tap; camera and gallery first close it, then start
        // the matching picker.
        avatarMenu = new AvatarMenu(this, null, new AvatarMenu.MinePopupListener() {

            //调用系统相机
            @Override
            public void onCamera() {
                if (avatarMenu != null) {
                    avatarMenu.dismiss();
                }
                AvatarHelper.openCamera(PersonalManageActivity.this);
            }

            //从相册选中图片
            @Override
            public void onGallery() {
                if (avatarMenu != null) {
                    avatarMenu.dismiss();
                }
                AvatarHelper.openGallery(PersonalManageActivity.this);
            }

            // 取消
            @Override
            public void onCancel() {
                // Cancel dismisses the field without a null check; the field is set before the
                // menu is shown, so it is set when this runs.
                avatarMenu.dismiss();
            }
        });

        try {
            // Any exception from showing the menu is swallowed, and the tap then has no effect.
            avatarMenu.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {

        }


    }

    /**
     * Path of the image to upload: first the saved camera photo, then the crop output set in
     * cropImage.
     */
    String photoPath = "";

    /**
     * Reads a whole file into memory 1024 bytes at a time; returns null when the file is missing
     * or a read fails.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            File f = new File(filePath);
            FileInputStream inputStream = new FileInputStream(f);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();

            return outputStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Assigned in loadPersonInfo; it handles only REQUEST_NAME messages.
     */
    Handler handler;

    //上传图片
    private void uploadHeadPic() {
        // Uploads only when the crop output exists and is non-empty; otherwise nothing is sent and
        // no message is shown.
        File oldFile = new File(photoPath);
        if (oldFile.exists() && oldFile.length() > 0) {
            try {
                uploadHelper = UploadHelper.getInstance();

                final HashMap<String, Object> params = new HashMap<String, Object>();
                new SimpleDateFormat("yyyyMMddHHmmss");
                Log.i("upload", "uploading head picture");
                // Builds the client on the application context rather than this activity, and
                // sends an empty parameter map with the file.
                ApiClient client = new ApiClient(AppContext.context);
                client.uploadHeadPicture(params, oldFile, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        // The success toast shows for 1000 ms, before the response is parsed.
                        ToastHelper.show(R.drawable.test_upload_image_succeed, ResourceText.getString(R.string.test_upload_image_succeed), 1000);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String message = "" + jsonObject.getString("message");
                            // The response's data field is the new picture address; it is shown
                            // circle-cropped in the avatar row.
                            Glide.with(context).load(jsonObject.getString("data")).transform(new BitmapTransformation[]{new CircleTransform(context)}).into(headPicItem.getmLeftImage());
                            UserInfo.getUser().setHeadPicture(jsonObject.getString("data"));
                            // Stores the user record back after changing its head picture, so the
                            // new avatar is kept for other screens.
                            UserInfo.setUser(UserInfo.getUser());
                            Logger.debug("upload", "new Image = " + jsonObject.getString("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If the response cannot be parsed, the success toast is cancelled,
                            // and the avatar and user record stay as they were.
                            ToastHelper.cancel();
                        }
                    }

                    @Override
                    public void onFailure(String type, String errorEvent) {
                        // A failed upload shows the failure toast for 1000 ms and leaves the
                        // current avatar unchanged.
                        ToastHelper.show(R.drawable.test_upload_image_fail, ResourceText.getString(R.string.test_upload_image_fail), 1000);
                    }
                });
            } catch (Exception e1) {
            }
        }
    }

}
