/*
 * A filter screen where the user picks a template and a start and end date, then returns them to
 * the caller as a result. onCreate sets up a date wheel that writes into the field chosen by
 * timeIndex, and asks the presenter for templates. showProPick later stores the templates and
 * creates the template picker, which records dataIndex. onBtnQuery checks all three choices and
 * finishes with proId, startTime, endTime and name extras. The template picker exists only after
 * showProPick runs, so tapping the template field before that does nothing.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.ScenicModelBean;
import com.evvalio.lvying.presenter.ScnicPresenter;
import com.evvalio.lvying.utils.DateUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.widget.ProjectSelector;
import com.evvalio.lvying.widget.TimeSelector;
import com.fastaccess.datetimepicker.DateTimeBuilder;
import com.fastaccess.datetimepicker.callback.DatePickerCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScenicSearchActivity extends BaseActivity implements DatePickerCallback {

    ScnicPresenter presenter;

    @BindView(R.id.tv_date_start)
    TextView tvDateStart;
    @BindView(R.id.tv_date_end)
    TextView tvDateEnd;
    @BindView(R.id.btn_query)
    Button btnQuery;

    /**
     * -1 until a template is picked. Otherwise it is an index into proList, whose order matches
     * the names given to the picker.
     */
    private int dataIndex = -1;

    private ProjectSelector proSelector;
    private TimeSelector timeSelector;

    /**
     * 1 means the start field and 2 means the end field. onClick sets it just before opening the
     * wheel, and the wheel handler reads it to choose the field to fill.
     */
    private int timeIndex;

    boolean isStart;

    private long startTime,endTime;

    /**
     * Wheel positions saved per field, so reopening a field starts at its last pick. Before any
     * pick they are 0.
     */
    private int startYearIndex,startMonthIndex,startDayIndex;
    private int endYearIndex,endMonthIndex,endDayIndex;

    private List<ScenicModelBean> proList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scenic_search);
        setCenterTitle("");
        ButterKnife.bind(this);
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time, int yearIndex, int monthIndex, int dayIndex) {
                TextView tvBegin = findViewById(R.id.tv_date_start);
                TextView tvEnd = findViewById(R.id.tv_date_end);
                // Only the first ten characters of the picked time are shown, so a shorter string
                // throws here.
                String date = time.substring(0, 10);
                if (timeIndex == 1) {
                    startYearIndex = yearIndex;
                    startMonthIndex = monthIndex;
                    startDayIndex = dayIndex;
                    tvBegin.setText(date);
                } else if (timeIndex == 2) {
                    endYearIndex = yearIndex;
                    endMonthIndex = monthIndex;
                    endDayIndex = dayIndex;
                    tvEnd.setText(date);
                }
            }
        }, DateUtils.generalEarliestDate(), DateUtils.generalBeginDate());
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setIsLoop(false);

        proList = new ArrayList<>();
        presenter = new ScnicPresenter(this);

        // 请求模板列表
        presenter.getMyTemplateList();


    }

    @OnClick({R.id.tv_date_start, R.id.tv_date_end,R.id.act_ss_pro})
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        // The max date is the current moment taken from the new Calendar.
        DateTimeBuilder.newInstance().withTime(false).withMaxDate(calendar.getTimeInMillis());
        switch (view.getId()){
            case R.id.act_ss_pro:
                // proSelector is still null until the template list arrives, so the tap is
                // ignored. With no prior pick the picker opens at the first entry.
                if(proSelector!=null){
                    if(dataIndex==-1){
                        proSelector.show(0);
                    }else{
                        proSelector.show(dataIndex);
                    }
                }
                break;
            case R.id.tv_date_start:
                timeIndex = 1;
                // The field's current text goes to the wheel with the saved positions for that
                // field.
                String tmpBeginTime = ((TextView) view).getText().toString().trim();
                timeSelector.show(startYearIndex,startMonthIndex,startDayIndex,tmpBeginTime);
                break;
            case R.id.tv_date_end:
                String tmpEndTime = ((TextView) view).getText().toString().trim();
                timeIndex = 2;
                timeSelector.show(endYearIndex,endMonthIndex,endDayIndex,tmpEndTime);
                break;

        }
    }

    @Override
    public boolean canBack() {
        return true;
    }

    @OnClick(R.id.btn_query)
    public void onBtnQuery(View v){
        TextView tvBegin = findViewById(R.id.tv_date_start);
        TextView tvEnd = findViewById(R.id.tv_date_end);
        String startDate = tvBegin.getText().toString();
        String endDate = tvEnd.getText().toString();
        // Checks run in order: template, then start date, then end date, then order of the dates.
        // The first failure shows a toast and keeps the screen open.
        if(dataIndex==-1){
            ToastUtils.show("请选择模版");
        }else if(startDate.equals("")){
            ToastUtils.show("请选择开始时间");
        }else if(endDate.equals("")){
            ToastUtils.show("请选择结束时间");
        }else if(DateUtils.isFirstDayBeforeSecondDay(endDate,startDate)){
            ToastUtils.show("结束时间不能早于开始时间");
        }else {
            // dataIndex is valid here because it was set by the picker from the same list that
            // filled proList.
            int proId = proList.get(dataIndex).getId();
            String name = proList.get(dataIndex).getName();
            Intent intent = new Intent();
            intent.putExtra("proId",proId);
            intent.putExtra("startTime",startDate);
            intent.putExtra("endTime",endDate);
            intent.putExtra("name",name);
            // These extra keys are the ones ScenicListActivity reads when handling request 1001.
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onDateSet(long milliseconds) {
        // Formats the picked moment as yyyy-MM-dd in the default time zone and also keeps the raw
        // milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if(isStart){
            startTime = milliseconds;
            tvDateStart.setText(dateFormat.format(new Date(milliseconds)));
        }else{
            endTime = milliseconds;
            tvDateEnd.setText(dateFormat.format(new Date(milliseconds)));
        }
    }


    /**
     * 显示模板名称列表
     * @param models
     */
    public void showProPick(List<ScenicModelBean> models){
        List<String> array = new ArrayList<>();
        // The old entries are cleared first, so a repeat call replaces the templates instead of
        // adding to them.
        proList.clear();
        for (int i = 0; i < models.size() ; i++){
            array.add(models.get(i).getName());
        }
        proList.addAll(models);
        // A new picker replaces any earlier one. Its index maps straight into proList because
        // names were added in the same order.
        proSelector = new ProjectSelector(this, new ProjectSelector.ResultHandler() {
            @Override
            public void handle(String name,int index) {
                TextView tvPro = findViewById(R.id.act_ss_pro);
                tvPro.setText(name);
                dataIndex = index;
            }
        }, array);
        proSelector.setIsLoop(false);
    }
}
