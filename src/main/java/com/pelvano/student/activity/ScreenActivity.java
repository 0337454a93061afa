/*
 * Holds the state of a filter screen: a date range chosen with a wheel picker, a keyword, a search
 * type, and grade and subject grids with their adapters. Only field declarations appear here.
 */
package com.pelvano.student.activity;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.pelvano.student.bean.SearchDetails;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.FilterAdapter;
import com.pelvano.student.mobile.adapter.SearchAdapter;
import com.pelvano.student.mobile.utils.DateUtils2;
import com.pelvano.student.mobile.view.MyGridView;

import java.util.List;

/**
 * 筛选界面
 *
 */
public class ScreenActivity extends BaseActivity {

    private RelativeLayout pickerLayout;
    private LinearLayout startLayout, endLayout, confirmLayout, containerLayout, dateLayout, typeLayout;
    private TextView titleText, startDateText, endDateText, confirmText, cancelText, startLabel, endLabel,
            gradeText, subjectText;
    private EditText keywordEdit;
    private WheelDatePicker datePicker;
    /**
     * Both date bounds start as empty strings and not null.
     */
    private String selectedDate, startDate = "", endDate = "", keyword, searchType;
    /**
     * Both positions start at -1, which is outside any list index.
     */
    private int gradePosition = -1, subjectPosition = -1;

    private MyGridView gradeGrid, subjectGrid;
    private SearchAdapter searchAdapter;
    private FilterAdapter filterAdapter;
    private List<SearchDetails> dataList;
    private DateUtils2 dateUtils;

    /**
     * The two search-type codes, as strings.
     */
    private static final String TYPE_ONE = "1", TYPE_TWO = "2";

}
