/*
 * Lets the user pick a start day and an end day with one shared TimeSelector, then posts the range
 * as a DateSelectEvent. timeIndex records which field opened the selector. The result handler
 * writes the picked date and its wheel positions into the matching TextView and index array, and
 * the next show() call starts from those positions. The confirm button parses both fields, checks
 * their order, posts the start and end as millisecond values and closes the page.
 */
package com.evvalio.lvying.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.bean.DateSelectEvent;
import com.evvalio.lvying.utils.DateUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.widget.TimeSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;

//合作商销售记录：自定义起止日期
public class PartnerDateSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvStart, tvEnd;
    private TimeSelector timeSelector;
    // 1 start, 2 end: which field the selector is filling
    private int timeIndex;
    /**
     * These hold the year, month and day wheel positions last picked for each field, and all are 0
     * until a date is chosen. They are passed back to show() so the wheels reopen where they were
     * left.
     */
    private int[] startIndex = new int[3], endIndex = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_partner_date_select);
        setCenterTitle("选择日期");
        tvStart = findViewById(R.id.tv_date_start);
        tvEnd = findViewById(R.id.tv_date_end);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time, int yearIndex, int monthIndex, int dayIndex) {
                // onClick sets timeIndex before calling show(), so the result goes to the field
                // that was tapped.
                int[] index = timeIndex == 1 ? startIndex : endIndex;
                index[0] = yearIndex;
                index[1] = monthIndex;
                index[2] = dayIndex;
                (timeIndex == 1 ? tvStart : tvEnd).setText(time.substring(0, 10));
            }
        }, DateUtils.generalEarliestDate(), DateUtils.generalBeginDate());
        // The selector shows year, month and day only, and the handler keeps the first 10
        // characters of the time string, which is the length of a yyyy-MM-dd date.
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setIsLoop(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_date_start:
                timeIndex = 1;
                timeSelector.show(startIndex[0], startIndex[1], startIndex[2], tvStart.getText().toString().trim());
                break;
            case R.id.tv_date_end:
                timeIndex = 2;
                timeSelector.show(endIndex[0], endIndex[1], endIndex[2], tvEnd.getText().toString().trim());
                break;
            case R.id.tv_sure:
                String start = tvStart.getText().toString().trim();
                String end = tvEnd.getText().toString().trim();
                // This is the same pattern the fields contain. Parsing uses the device's default
                // time zone, so each value is midnight local time on that day.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // A field that was never filled in fails to parse, which jumps to the catch
                    // below and asks for both dates.
                    long startMillis = format.parse(start).getTime();
                    long endMillis = format.parse(end).getTime();
                    // Equal dates are accepted and give a one-day range whose start and end are
                    // the same instant.
                    if (endMillis < startMillis) {
                        ToastUtils.show("结束日期不能早于开始日期");
                        return;
                    }
                    // Listeners receive the range through the event bus, and nothing is returned
                    // as an activity result.
                    EventBusCenter.getInstance().post(new DateSelectEvent(startMillis, endMillis));
                    finish();
                } catch (ParseException e) {
                    ToastUtils.show("请选择开始和结束日期");
                }
                break;
        }
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
