/*
 * Edits a user's profile: photo, gender, birthday, email, teaching area and profession. onCreate
 * first loads the bundled cities.json asset into place_names and the province list, then fills the
 * fields from loginData. Tapping a row opens a list popup, a date dialog or a three-wheel
 * province/city/area picker, and a chosen value is written straight into its TextView. A new photo
 * is decoded, shown and Base64-encoded on a background thread, and a Handler closes the progress
 * dialog when encoding ends. The title-bar save button gathers the fields, checks the email and
 * posts them; the callback stores the returned data when the request succeeds.
 */
package com.norlebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.adapter.PopAdapter;
import com.norlebex.datepicker.OnWheelChangedListener;
import com.norlebex.datepicker.OnWheelScrollListener;
import com.norlebex.datepicker.StringWheelAdapter;
import com.norlebex.datepicker.WheelView;
import com.norlebex.dialog.DateDialog;
import com.norlebex.view.ClearEditTextView;
import com.pelvano.library.util.BitmapUtil;
import com.norlebex.view.utils.PathUtils;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonParseHelper;
import com.pelvano.libs.ucpaas.utils.DataUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改资料页面。包含头像修改、性别修改、生日修改、所在教学区域修改、职业身份修改
 */
@ContentView(R.layout.activity_modify_data)
public class ModifyDataActivity extends MyActivity {

	@ViewInject(R.id.md_email_ed)
	private ClearEditTextView email_ed;
	// 性别
	@ViewInject(R.id.md_sex_tv)
	private TextView md_sex_tv;
	// 生日
	@ViewInject(R.id.md_date_of_birth_tv)
	private TextView date_birth_tv;
	// 所在教学区域
	@ViewInject(R.id.md_location_tv)
	private TextView location_tv;
	/**
	 * Shows the profession, which is set from the professions popup and sent on save as
	 * userProfession.
	 */
	@ViewInject(R.id.md_identity_tv)
	private TextView identity_tv;

	@ViewInject(R.id.md_photo)
	private ImageView md_photo;
	@ViewInject(R.id.md_nickname)
	private TextView md_nickname;
	/**
	 * Anchor view for every popup; initPopuw shows the shared PopupWindow at the bottom of this
	 * layout.
	 */
	@ViewInject(R.id.md_ly)
	private LinearLayout md_ly;
	/**
	 * Rebuilt on each showPopMenu call for the array being shown.
	 */
	private PopAdapter mPopAdapter;

	/**
	 * These three titles are also the keys that showPopMenu compares against to decide what a
	 * tapped row does, so they must stay distinct from one another.
	 */
	private final String PHONE_TYE = "选择照片来源";
	private final String GENDER_TYE = "性别修改";
	private final String PROFESSIONS_TYE = "身份选择";
	/**
	 * Order matters: the popup position indexes this array, and only "男" maps to "1" in Genderto.
	 */
	private String[] genders = new String[] { "男", "女" };
	private String[] professions = new String[] { "日校老师", "培训机构老师",
			"大学生", "高中生", "初中生", "小学生", "其他" };
	/**
	 * Position 0 opens the camera; any other position opens the gallery picker.
	 */
	private String[] Photographs = new String[] { "拍照", "相册" };
	/**
	 * Request codes that onActivityResult switches on to tell a gallery result from a camera
	 * result.
	 */
	private static final int CHOOSE_PICTURE = 1001;
	private static final int CHOOSE_CAMERA = 1002;
	public static final String stuproductPath = Environment
			.getExternalStorageDirectory().getPath() + File.separator
			+ "YiMiStudents" + File.separator;

	// popupwindow
	private PopupWindow mpopupWindow;
	// datePicker part
	private WheelView province;
	/**
	 * The wheels are looked up again from a freshly inflated layout every time the area picker
	 * opens, so these fields always point at the latest ones.
	 */
	private WheelView city;
	private WheelView area;

	private StringWheelAdapter provinceAdapter;
	private StringWheelAdapter cityAdapter;
	private StringWheelAdapter areaAdapter;
	/**
	 * Parsed cities.json: "p" holds the province array, "c" maps a province to its cities, and "a"
	 * maps "province-city" to its areas.
	 */
	JsonMap<String, Object> place_names;
	/**
	 * citys and areas must match what the city and area wheels currently show, because the scroll
	 * listener indexes them by each wheel's current item.
	 */
	String[] provinces;
	String[] citys;
	String[] areas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener passed here is the save handler behind the "保存" title button.
		initActivity("修改资料", listener, "保存");
		// Must run before any picker opens, since it fills place_names and provinces.
		initAdapterData();
		init_data();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver contentResolver = getContentResolver();
		// Only RESULT_OK is handled, so a cancelled pick or capture leaves the current photo and
		// the Base64 string unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CHOOSE_PICTURE:
				try {
					// The gallery returns a content Uri; its whole stream is read into
					// mBitmapBytes and then decoded.
					Uri orginalUri = data.getData();
					mBitmapBytes = BitmapUtil.readStream(contentResolver
							.openInputStream(Uri.parse(orginalUri.toString())));
					// The previous bitmap is recycled before being replaced, so only one decoded
					// photo stays in memory.
					if (myBitmap != null && !myBitmap.isRecycled()) {
						myBitmap.recycle();
					}
					myBitmap = BitmapUtil.getPicFromBytes(mBitmapBytes, null);
					md_photo.setImageBitmap(myBitmap);
					// The progress dialog stays up until Base64Thread finishes and the handler
					// dismisses it.
					mdDialogFactory.showProgressDialog("图片处理中，请稍后...");
					new Base64Thread(myBitmap).start();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CHOOSE_CAMERA:
				// The camera writes to PathUtils.uucimgName, the EXTRA_OUTPUT given in
				// getImageFromCamera, so the photo is read from that file rather than the intent;
				// if the file is missing nothing changes.
				File file = new File(PathUtils.uucimgName);
				if (file.exists()) {
					if (myBitmap != null && !myBitmap.isRecycled()) {
						myBitmap.recycle();
					}
					myBitmap = BitmapFactory.decodeFile(PathUtils.uucimgName);
					md_photo.setImageBitmap(myBitmap);
					mdDialogFactory.showProgressDialog("图片处理中，请稍后...");
					new Base64Thread(myBitmap).start();
				}
				break;
			}
		}

	}

	/**
	 * 初始化数据
	 */
	private void init_data() {
		// Loads the current icon with xUtils into md_photo, using the shared imageOptions.
		x.image().bind(md_photo, loginData.get_icon(), imageOptions);
		md_nickname.setText(loginData.get_user_account());
		md_sex_tv.setText(loginData.get_gender());
		date_birth_tv.setText(loginData.get_birthday());
		email_ed.setText(loginData.get_bind_mail());
		location_tv.setText(loginData.get_area());
		identity_tv.setText(loginData.get_profession());
	}

	// 触碰事件隐藏输入软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes the soft keyboard, such as when the user taps
		// away from the email field.
		HideSoftKeyboard();
		return super.onTouchEvent(event);
	}

	// 性别修改
	@Event(R.id.md_sex_ll)
	private void sexClick(View v) {
		showPopMenu(GENDER_TYE, genders);
	}

	// 日期
	@Event(R.id.md_birth_ll)
	private void birthClick(View v) {
		showDateDialog();
	}

	// 所在教学区域
	@Event(R.id.md_location_ll)
	private void locationClick(View v) {
		showPopDatePicker();
	}

	// 身份选择
	@Event(R.id.md_identity_ll)
	private void identityClick(View v) {
		showPopMenu(PROFESSIONS_TYE, professions);
	}

	@Event(R.id.md_photo)
	private void md_photoClick(View v) {
		showPopMenu(PHONE_TYE, Photographs);
	}

	/**
	 * popwindowDatePicker
	 */
	private void showPopDatePicker() {
		// 声明PopupWindow对应的视图对象
		View view = View.inflate(getApplicationContext(),
				R.layout.popup_data_picker, null);

		province = (WheelView) view.findViewById(R.id.pup_province);
		city = (WheelView) view.findViewById(R.id.pup_city);
		area = (WheelView) view.findViewById(R.id.pup_area);

		// Resets citys and areas to the first province, so the picker always opens at
		// provinces[0].
		initWheelAdapter();
		// popwindow动画
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popups);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in));
		initPopuw(view);
	}

	private DateDialog dataDialog;
	private DatePicker datePicker;
	private Button sures;
	private String datetime;
	@SuppressLint("NewApi")
	private void showDateDialog() {
		dataDialog = new DateDialog(this);
		dataDialog.show();
		datePicker = (DatePicker) dataDialog.findViewById(R.id.data_datePicker);
		sures = (Button) dataDialog.findViewById(R.id.date_sure_button);
		sures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setData();
				dataDialog.cancel();
			}
		});
		// Re-initialising with the picker's own current values keeps the date and only attaches
		// the listener, which does nothing; the date is read only when the confirm button is
		// pressed.
		datePicker.setCalendarViewShown(false);
		datePicker.init(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), new MyonDateChangedListener());
	}

	private void setData() {
		// DatePicker months are zero-based, hence the +1; with no zero padding, 5 January 2000
		// becomes "2000-1-5".
		datetime = (new StringBuilder().append(datePicker.getYear()).append("-")
				.append(datePicker.getMonth() + 1).append("-")
				.append(datePicker.getDayOfMonth())).toString();
		date_birth_tv.setText(datetime);
	}
	private class MyonDateChangedListener implements DatePicker.OnDateChangedListener {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
		}

	}
	/**
	 * popwindow列表
	 */
	private void showPopMenu(final String type, final String[] contents) {
		// 声明PopupWindow对应的视图对象
		View view = View.inflate(getApplicationContext(), R.layout.popup_menu,
				null);
		TextView pp_title = (TextView) view.findViewById(R.id.pp_title);
		TextView pp_cancel = (TextView) view.findViewById(R.id.pp_cancel_tv);
		// The cancel text is visible only in the photo-source menu.
		if (!PHONE_TYE.equals(type)) {
			pp_cancel.setVisibility(View.GONE);
		}
		pp_title.setText(type);
		ListView listView = (ListView) view.findViewById(R.id.pp_lv);
		mPopAdapter = new PopAdapter(this, contents);
		listView.setAdapter(mPopAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The position indexes the same array passed in as contents, so genders[position]
				// and professions[position] match the tapped row.
				if (PHONE_TYE.equals(type)) {
					// 拍照
					if (position == 0) {
						getImageFromCamera();
					} else {
						// 相册
						Intent phoneIntent = new Intent("android.intent.action.PICK");
						phoneIntent.setType("image/*");
						startActivityForResult(phoneIntent, CHOOSE_PICTURE);
					}
					mpopupWindow.dismiss();
				} else if (GENDER_TYE.equals(type)) {
					md_sex_tv.setText(genders[position]);
					mpopupWindow.dismiss();
				} else if (PROFESSIONS_TYE.equals(type)) {
					identity_tv.setText(professions[position]);
					mpopupWindow.dismiss();
				}

			}
		});

		// popwindow动画
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in));
		initPopuw(view);
	}

	// 设置PopupWindow
	private void initPopuw(View view) {
		// Size, background and touch settings are applied only when the window is first created;
		// later calls just replace the content.
		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(this);
			mpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable goes with setOutsideTouchable, because on older platform
			// versions a PopupWindow without a background does not dismiss on an outside touch.
			mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}
		mpopupWindow.setContentView(view);
		mpopupWindow
				.showAtLocation(md_ly, Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
		// The content fills the screen, so a tap on its backdrop outside the inner panel closes
		// the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();
			}
		});
	}

	OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// A province change reloads its cities, moves the city wheel to 0 and reloads the
			// areas of that first city; for province P, citys = c[P] and areas = a["P-" +
			// citys[0]].
			if (province == wheel) {
				String _pro = provinces[province.getCurrentItem()];
				citys = getPlaceName("c", _pro);
				cityAdapter.updateData(citys);
				city.updateUiData(0);
				// Assumes every province has at least one city in "c", since getPlaceName returns
				// null for a missing key or an empty list.
				areas = getPlaceName("a", _pro + "-" + citys[0]);
				areaAdapter.updateData(areas);
				area.updateUiData(0);
			} else if (city == wheel) {
				String _pro = provinces[province.getCurrentItem()];
				// newValue is the newly selected city index, used to build the "province-city" key
				// for the areas lookup.
				areas = getPlaceName("a", _pro + "-" + citys[newValue]);
				areaAdapter.updateData(areas);
				area.updateUiData(0);
			}
		}
	};

	private String location_s;
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Runs when scrolling stops on any wheel and joins the three names with no separator,
			// unlike the "-" keys; "A", "B", "C" becomes "ABC".
			String place_data = provinces[province.getCurrentItem()]
					+ citys[city.getCurrentItem()]
					+ areas[area.getCurrentItem()];
			location_tv.setText(place_data);
		}
	};

	private void initWheelAdapter() {
		// Always starts from the first province and its first city.
		citys = getPlaceName("c", provinces[0]);
		areas = getPlaceName("a", provinces[0] + "-" + citys[0]);
		provinceAdapter = new StringWheelAdapter(this, provinces);
		province.setViewAdapter(provinceAdapter);
		province.setCyclic(false);
		province.addScrollingListener(scrollListener);
		province.addChangingListener(changedListener);

		cityAdapter = new StringWheelAdapter(this, citys);
		city.setViewAdapter(cityAdapter);
		city.setCyclic(false);
		city.addScrollingListener(scrollListener);
		city.addChangingListener(changedListener);

		areaAdapter = new StringWheelAdapter(this, areas);
		area.setViewAdapter(areaAdapter);
		area.setCyclic(false);
		area.addScrollingListener(scrollListener);
		area.addChangingListener(changedListener);
		province.setVisibleItems(5);
		city.setVisibleItems(5);
		area.setVisibleItems(5);
	}

	/**
	 * Must run before any wheel is built, because initWheelAdapter takes provinces as set here
	 * (and sets citys and areas again itself). getPlaceNames must come first because it fills
	 * place_names.
	 */
	private void initAdapterData() {
		getPlaceNames(this);
		citys = getPlaceName("c", provinces[0]);
		areas = getPlaceName("a", provinces[0] + "-" + citys[0]);
	}

	/**
	 * Copies the "p" array into provinces; an entry whose getString fails stays null.
	 */
	public void getPlaceNames(Context context) {
		String txt_json = read(context, "cities");
		place_names = JsonParseHelper.getJsonMap(txt_json);
		JSONArray array = (JSONArray) place_names.get("p");
		provinces = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			try {
				String place = array.getString(i);
				provinces[i] = place;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static String read(Context context, String txt) {
		// This text is returned instead of JSON whenever opening or reading the asset fails.
		String Result = "读写失败";
		InputStream inputStream = null;
		try {
			AssetManager assetManager = context.getAssets();
			inputStream = assetManager.open(txt + ".json");
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			int value = 0;
			// Copies byte by byte; toString then decodes the bytes with the platform default
			// charset.
			while ((value = inputStream.read()) != -1) {
				oStream.write(value);
			}
			return oStream.toString();
		} catch (IOException e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return Result;
	}

	/**
	 * type is "c" or "a"; returns null when the key is absent or its array is empty, otherwise a
	 * string copy of the array.
	 */
	private String[] getPlaceName(String type, String typeKey) {
		String[] _array = null;
		JsonMap<String, Object> map = place_names.getJsonMap(type);
		if (map.get(typeKey) != null) {
			JSONArray array = (JSONArray) map.get(typeKey);
			if (array.length() != 0) {
				_array = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					try {
						String place = array.getString(i);
						_array[i] = place;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return _array;
	}

	Bitmap myBitmap = null;
	byte[] mBitmapBytes;

	// 相机拍照
	private void getImageFromCamera() {
		// The camera is used only when external storage is mounted, because the photo is written
		// to a file path on it.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent();
			getImageByCamera
					.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

			// 创建路径
			File file = new File(PathUtils.uucimgCache);
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(PathUtils.uucimgName)));// 指定图片输出地址

				startActivityForResult(getImageByCamera, CHOOSE_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast("请确认已经插入SD卡");
		}
	}

	/**
	 * 将bitmap转换为Base64格式的字符串
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Scales to exactly 256×256 whatever the aspect ratio, compresses as JPEG at quality 40,
		// and encodes with Base64.DEFAULT, which inserts line breaks.
		Bitmap zoomImage = zoomImage(bit, 256, 256);
		zoomImage.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * Stays empty until a photo has been encoded; the save handler checks for "" to decide whether
	 * a new icon exists.
	 */
	private String myBitmapBase64 = "";

	class Base64Thread extends Thread {
		Bitmap bitmap;

		Base64Thread(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			// Reads the shared myBitmap field, stores the result for the save handler and then
			// signals the UI thread.
			myBitmapBase64 = Bitmap2StrByBase64(myBitmap);
			handler.sendEmptyMessage(0);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message closes the progress dialog that onActivityResult opened.
			mdDialogFactory.dismissProgressDialog();
		}
	};

	/**
	 * 对图片进行缩放
	 */
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// Separate x and y factors: a 1024×768 image gets 0.25 and 0.333…, giving a 256×256
		// result.
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sex_s = md_sex_tv.getText().toString().trim();
			date_birth_s = date_birth_tv.getText().toString().trim();
			email_s = email_ed.getText().toString().trim();
			location_s = location_tv.getText().toString().trim();
			identity_s = identity_tv.getText().toString().trim();
			// Only the email is validated; an invalid one stops the save before the progress
			// dialog appears.
			if (!DataUtil.isEmail(email_s)) {
				showToast("请输入正确的邮箱！");
				return;
			}
			mdDialogFactory.showProgressDialog("正在保存数据，请稍后...");
			HashMap<String, Object> params = new HashMap<String, Object>();
			// 上传Base64编码
			if ("".equals(myBitmapBase64)) {
				params.put("userIcon64", loginData.get_icon());
			} else {
				params.put("userIcon64", myBitmapBase64);
			}
			params.put("userAccount", loginData.get_user_account());
			params.put("userGender", Genderto(sex_s));
			params.put("userNickname", loginData.get_nickname());
			params.put("userBirthday", date_birth_s);
			params.put("userBindMail", email_s);
			params.put("userArea", location_s);
			params.put("userProfession", identity_s);
			params.put("iconType", "jpg");
			myWebClient.submitPostNoPsw(MyWebClient.UPDATE_USER_INFO_ACTION,
					params, new MyWebClientCallBack(),
					MyWebClient.UPDATE_USER_INFO_TYPE);
		}
	};
	private String identity_s;
	private String email_s;
	private String date_birth_s;
	private String sex_s;
	
	private String Genderto(String gender) {
		// Any text other than "男", including an empty field, gives "0".
		return gender.equals("男") ? "1" : "0";
	}

	/**
	 * Handles the save response for UPDATE_USER_INFO_TYPE; other types only close the dialog.
	 */
	class MyWebClientCallBack implements MyWebClient.WebClientCallBack {
		@Override
		public void callBack(JsonMap<String, Object> params, String msg,
				String type) {
			if (type.equals(MyWebClient.UPDATE_USER_INFO_TYPE)) {
				// A state of "0" is a failure and shows the server's reason; any other state
				// counts as success, and the returned "data" is saved with the existing password.
				if ("0".equals(params.getStr("state"))) {
					my_show_error_dialog(params.getStr("reason"),
							ModifyDataActivity.this);
				} else {
					showToast("保存成功");
					loginData.savaLoginData(params.getJsonMap("data"), loginData.get_user_password());
				}
			}
			// Runs for every response type, so the "正在保存数据" dialog is always closed.
			mdDialogFactory.dismissProgressDialog();
		}
	}
}
