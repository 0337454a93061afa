/*
 * Lets the user edit a three-level address (province, city, county) plus a free-text detail line,
 * on a PersonInfo passed in through the intent extra "data". Tapping a level hides the keyboard,
 * then either fetches that level's list through ApiClient or reuses the cached list, and opens one
 * shared AddressPicker at the bottom of the screen. The picker reports the choice back through
 * onAddressSelected, which clears the lower levels when a higher one changes. A city list can be
 * requested only once a province id is set, and a county list only once a city id is set. Leaving
 * by the back arrow or the back key writes everything into the PersonInfo and sets it as the
 * result.
 */
package com.pelvano.student.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.Logger;
import com.pelvano.student.bean.CityInfo;
import com.pelvano.student.bean.PersonInfo;
import com.pelvano.student.widget.AddressPicker;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.view.MineItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonAddressActivity extends BaseActivity implements View.OnClickListener, AddressPicker.OnAddressSelectedListener {
    /**
     * Type tags passed to AddressPicker.setData and handed back in onAddressSelected, whose switch
     * matches on these exact strings to tell which level was picked.
     */
    public static final String TYPE_PROVINCES = "provinces";
    public static final String TYPE_CITY = "city";
    public static final String TYPE_COUNTY = "county";

    private LinearLayout parentLayout, leftLinear;
    private EditText detailsEdit;
    private TextView titleText;
    private MineItemView provincesItem, cityItem, countyItem;
    private ImageView clearImage;

    /**
     * Shared by all three load methods; each clears it before adding its own key, so one request
     * never carries another level's parameter.
     */
    private HashMap<String, String> requestParams;

    /**
     * Current choice per level, seeded from PersonInfo in initView; an empty id means the level is
     * unset, and onClick then refuses to open the level below it.
     */
    private String provinceId = "", provinceName = "";
    private String cityId = "", cityName = "";
    private String countyId = "", countyName = "";

    /**
     * Cached option lists per level; while a list is empty, onClick fetches it from the server
     * instead of showing the picker directly, so clearing a list in onAddressSelected forces a
     * reload for the new parent.
     */
    private List<CityInfo> provinceList;
    private List<CityInfo> cityList;
    private List<CityInfo> countyList;

    private PersonInfo personInfo;

    /**
     * One popup serves all three levels; setData replaces its contents before each showAtLocation.
     */
    private AddressPicker addressPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_address_activity);
        initView();
    }

    private void initView() {
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        countyList = new ArrayList<>();
        requestParams = new HashMap<String, String>();
        // The rest of initView and saveAddress dereference personInfo without a null check, so the
        // caller must supply it under the key "data".
        personInfo = (PersonInfo) getIntent().getSerializableExtra("data");
        addressPicker = new AddressPicker(this);
        addressPicker.setListener(this);

        parentLayout = (LinearLayout) findViewById(R.id.linear_father);
        leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);
        provincesItem = (MineItemView) findViewById(R.id.id_provinces_item);
        cityItem = (MineItemView) findViewById(R.id.id_city_item);
        countyItem = (MineItemView) findViewById(R.id.id_county_item);
        detailsEdit = (EditText) findViewById(R.id.id_details_edit);
        clearImage = (ImageView) findViewById(R.id.id_clear_address_image);

        titleText.setText(getResources().getString(R.string.personal_address));
        provincesItem.setDescribeText(getString(R.string.in_provinces));
        cityItem.setDescribeText(getString(R.string.in_city));
        countyItem.setDescribeText(getString(R.string.in_county));

        provincesItem.setContextHintText(getString(R.string.personal_hint));
        cityItem.setContextHintText(getString(R.string.personal_hint));
        countyItem.setContextHintText(getString(R.string.personal_hint));

        provincesItem.setContextText(personInfo.getProvince());
        cityItem.setContextText(personInfo.getCity());
        countyItem.setContextText(personInfo.getDistrict());

        // The clear icon is shown up front only when there is prefilled detail text; after that
        // the TextWatcher keeps it in step with the field.
        if (null != personInfo.getAddress() && !personInfo.getAddress().equals("")) {
            detailsEdit.setText(personInfo.getAddress());
            clearImage.setVisibility(View.VISIBLE);
        }
        // Seeding the fields from PersonInfo means saving without touching a level writes back the
        // values it came in with.
        provinceId = personInfo.getProvinceId();
        provinceName = personInfo.getProvince();
        cityId = personInfo.getCityId();
        cityName = personInfo.getCity();
        countyId = personInfo.getDistrictId();
        countyName = personInfo.getDistrict();

        leftLinear.setOnClickListener(this);
        provincesItem.setOnClickListener(this);
        cityItem.setOnClickListener(this);
        countyItem.setOnClickListener(this);
        clearImage.setOnClickListener(this);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any non-empty text shows the clear icon and zero length hides it, including after
            // the clear icon sets the text to "".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        detailsEdit.addTextChangedListener(textWatcher);
        setStatusBarTint(PersonAddressActivity.this, getResources().getColor(R.color.orange_ff6700));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow saves before finishing so the caller receives the result set in
            // saveAddress; onBackPressed does the same for the system back key.
            case R.id.id_left_linear:
                saveAddress();
                finish();
                break;
            case R.id.id_provinces_item:
                // 隐藏软键盘
                hideKeyboard();
                // On the first tap loadProvinces shows the picker itself once the response
                // arrives; later taps reuse provinceList, and the current id and displayed text
                // let the picker mark the existing choice.
                if (provinceList.size() == 0) {
                    loadProvinces();
                } else {
                    addressPicker.setData(provinceList, getString(R.string.in_provinces), TYPE_PROVINCES, provinceId, provincesItem.getContextText());
                    addressPicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.id_city_item:
                // 隐藏软键盘
                hideKeyboard();
                // Nothing happens until a province is chosen, because loadCities sends provinceId
                // as its only parameter.
                if (!provinceId.equals("")) {
                    if (cityList.size() == 0) {
                        loadCities();
                    } else {
                        addressPicker.setData(cityList, getString(R.string.in_city), TYPE_CITY, cityId, cityItem.getContextText());
                        addressPicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.id_county_item:
                // 隐藏软键盘
                hideKeyboard();
                // Likewise the county picker needs a city id, which loadCounties sends to the
                // server.
                if (!cityId.equals("")) {
                    if (countyList.size() == 0) {
                        loadCounties();
                    } else {
                        addressPicker.setData(countyList, getString(R.string.in_county), TYPE_COUNTY, countyId, countyItem.getContextText());
                        addressPicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.id_clear_address_image:
                detailsEdit.setText("");
                clearImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onAddressSelected(String id, String name, String type) {
        // The type tag tells which level the id and name belong to; each branch updates both the
        // stored fields and the visible item text.
        switch (type) {
            case TYPE_PROVINCES:
                // 先判断上次和本次选项是否相同，如果相同，不作处理
                if (!provinceId.equals("") && !id.equals(provinceId)) {
                    cityId = "";
                    cityName = "";
                    countyId = "";
                    countyName = "";
                    cityItem.setContextText("");
                    countyItem.setContextText("");
                    cityList.clear();
                    countyList.clear();
                }
                provinceId = id;
                provinceName = name;
                provincesItem.setContextText(name);
                break;
            case TYPE_CITY:
                // 先判断上次和本次选项是否相同，如果相同，不作处理
                if (!id.equals(cityId)) {
                    countyId = "";
                    countyName = "";
                    countyItem.setContextText("");
                    countyList.clear();
                }
                cityId = id;
                cityName = name;
                cityItem.setContextText(name);
                break;
            // County is the last level, so nothing below it needs clearing.
            case TYPE_COUNTY:
                countyId = id;
                countyName = name;
                countyItem.setContextText(name);
                break;
        }
    }

    /**
     * 查询所有省份
     */
    private void loadProvinces() {
        // The province list takes no filter, so the request goes out with an empty parameter map.
        requestParams.clear();
        new ApiClient(PersonAddressActivity.this).fetchProvinces(requestParams, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // Clearing before parsing keeps a repeated response from appending duplicates.
                provinceList.clear();

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only a "result" of "success" fills the list and opens the picker; any other
                    // result or a parse error leaves the list empty, so the next tap sends the
                    // request again.
                    if (jsonObject.getString("result").equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            CityInfo cityInfo = new CityInfo();
                            // The id goes into the province-specific setter; the city and county
                            // loaders use setCityId and setCountyId, so which id a CityInfo
                            // carries depends on its level.
                            cityInfo.setProvinceId(object.getString("provinceId"));
                            cityInfo.setName(object.getString("provinceName"));
                            provinceList.add(cityInfo);
                        }

                        addressPicker.setData(provinceList, getString(R.string.in_provinces), TYPE_PROVINCES, provinceId, provincesItem.getContextText());
                        addressPicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorEvent, String message) {

            }
        });
    }


    /**
     * 根据省份Id查询所有城市
     */
    private void loadCities() {
        requestParams.clear();
        // Cities are filtered by the currently chosen province; the response fields are cityName
        // and cityId.
        requestParams.put("provinceId", provinceId);
        new ApiClient(PersonAddressActivity.this).fetchCities(requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                cityList.clear();

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("result").equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            CityInfo cityInfo = new CityInfo();
                            cityInfo.setName(object.getString("cityName"));
                            cityInfo.setCityId(object.getString("cityId"));
                            cityList.add(cityInfo);
                        }

                        addressPicker.setData(cityList, getString(R.string.in_city), TYPE_CITY, cityId, cityItem.getContextText());
                        addressPicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorEvent, String message) {

            }
        });
    }

    /**
     * 根据城市Id获取所有县
     */
    private void loadCounties() {
        requestParams.clear();
        // Counties are filtered by the current city; the server calls them districts, so
        // districtName and districtId are read and stored as county values.
        requestParams.put("cityId", cityId);
        new ApiClient(PersonAddressActivity.this).fetchDistricts(requestParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                countyList.clear();
                Logger.print("SSSS", "data==" + data);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("result").equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            CityInfo cityInfo = new CityInfo();
                            cityInfo.setName(object.getString("districtName"));
                            cityInfo.setCountyId(object.getString("districtId"));
                            countyList.add(cityInfo);
                        }

                        addressPicker.setData(countyList, getString(R.string.in_county), TYPE_COUNTY, countyId, countyItem.getContextText());
                        addressPicker.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorEvent, String message) {

            }
        });
    }


    /**
     * Saving before the super call sets the result while the activity is still open, before the
     * default back handling finishes it.
     */
    @Override
    public void onBackPressed() {
        saveAddress();
        super.onBackPressed();
    }

    /**
     * 写回所选地址并设置返回结果
     */
    private void saveAddress() {

        // The stored id and name fields are copied, not the item views' text, so the saved values
        // are exactly what the picker last reported or what initView seeded.
        personInfo.setProvinceId(provinceId);
        personInfo.setProvince(provinceName);
        personInfo.setCityId(cityId);
        personInfo.setCity(cityName);
        personInfo.setDistrictId(countyId);
        personInfo.setDistrict(countyName);
        // Appending "" turns the Editable into a String holding the current detail text.
        personInfo.setAddress(detailsEdit.getText() + "");

        // The updated PersonInfo travels back under the same "data" key it arrived with; setResult
        // must run before finish for the caller to receive it.
        Intent intent = new Intent(PersonAddressActivity.this, PersonalManageActivity.class);
        intent.putExtra("data", personInfo);
        setResult(17476, intent);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Using the decor view's window token hides the keyboard whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
