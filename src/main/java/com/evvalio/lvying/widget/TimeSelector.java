/*
 * Shows a bottom dialog whose wheels choose a date and time inside the range parsed into start and
 * end. The chosen values live in the int fields year..minute. Each change cascades through
 * refreshMonths, refreshDays, refreshHours and refreshMinutes, and each rebuilds the next wheel's
 * list for the range and keeps its value where possible. The last of them calls render, which puts
 * every list and value on the wheels. Each wheel's listener sets its own field and restarts the
 * cascade at the next wheel. Confirming formats the values and passes the year, month and day list
 * indexes to the handler.
 */
package com.evvalio.lvying.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvalio.lvying.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Bottom dialog with year / month / day wheels (and hour / minute in {@link MODE#YMDHM}) limited
 * to the range given as "yyyy-MM-dd HH:mm". Confirming reports "yyyy-MM-dd HH:mm" and the wheel
 * indexes, which {@link #show(int, int, int, String)} takes back to reopen at that date.
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String date, int yearIndex, int monthIndex, int dayIndex);
    }

    public enum MODE {
        YMD(0x01), YMDHM(0x02);

        MODE(int value) {
            this.value = value;
        }

        public int value;
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    /**
     * Start at the current time, and stay at it when the matching text is null or can't be parsed.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private Dialog dialog;
    private PickerView yearPv, monthPv, dayPv, hourPv, minutePv;
    private View hourGroup;
    private MODE mode = MODE.YMDHM;

    private final List<String> years = new ArrayList<>(), months = new ArrayList<>(), days = new ArrayList<>(),
            hours = new ArrayList<>(), minutes = new ArrayList<>();
    /**
     * Hour and minute are set to -1 to mean "take the first allowed value" in refreshHours and
     * refreshMinutes.
     */
    private int year, month, day, hour, minute; // month 1..12

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        parse(startDate, start);
        parse(endDate, end);
        // A reversed range collapses to the single instant at start.
        if (end.before(start)) end.setTimeInMillis(start.getTimeInMillis());
        initDialog();
    }

    /**
     * Tries date and time first, then date only (midnight). If both fail, the calendar is left
     * untouched.
     */
    private static void parse(String text, Calendar into) {
        if (text == null) return;
        try {
            into.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(text));
        } catch (ParseException e) {
            try {
                into.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text));
            } catch (ParseException ignored) {
                // keep the current time
            }
        }
    }

    private void initDialog() {
        // The dialog is full width and sits at the bottom of the screen.
        dialog = new Dialog(context, R.style.time_dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_time_selector);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        yearPv = dialog.findViewById(R.id.pv_year);
        monthPv = dialog.findViewById(R.id.pv_month);
        dayPv = dialog.findViewById(R.id.pv_day);
        hourPv = dialog.findViewById(R.id.pv_hour);
        minutePv = dialog.findViewById(R.id.pv_minute);
        hourGroup = dialog.findViewById(R.id.ll_time_hm);
        dialog.findViewById(R.id.tv_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_time_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indexes are taken from the lists built for the selected year and month, e.g.
                // month 04 in a range starting 2020-03 gives monthIndex 1. show() rebuilds the
                // same lists before using them, so they reopen the same date.
                handler.handle(currentText(), years.indexOf(String.valueOf(year)),
                        months.indexOf(two(month)), days.indexOf(two(day)));
                dialog.dismiss();
            }
        });
        yearPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int index) {
                // Only the wheels after this one are rebuilt, since their limits depend on it.
                year = Integer.parseInt(text);
                refreshMonths();
            }
        });
        monthPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int index) {
                month = Integer.parseInt(text);
                refreshDays();
            }
        });
        dayPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int index) {
                day = Integer.parseInt(text);
                refreshHours();
            }
        });
        hourPv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int index) {
                hour = Integer.parseInt(text);
                refreshMinutes();
            }
        });
        minutePv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text, int index) {
                // No wheel depends on the minute, so nothing is rebuilt.
                minute = Integer.parseInt(text);
            }
        });
    }

    public void setMode(MODE mode) {
        this.mode = mode;
        // Only hides the hour and minute group; those wheels are still filled, and currentText
        // writes 00:00 in YMD mode.
        hourGroup.setVisibility(mode == MODE.YMDHM ? View.VISIBLE : View.GONE);
    }

    public void setIsLoop(boolean isLoop) {
        yearPv.setIsLoop(isLoop);
        monthPv.setIsLoop(isLoop);
        dayPv.setIsLoop(isLoop);
        hourPv.setIsLoop(isLoop);
        minutePv.setIsLoop(isLoop);
    }

    /**
     * Opens the dialog. A field text that is a date in range ("yyyy-MM-dd...") is shown;
     * otherwise the wheels open at the given indexes (0, 0, 0: the earliest date).
     */
    public void show(int yearIndex, int monthIndex, int dayIndex, String currentText) {
        Calendar shown = null;
        if (currentText != null && currentText.length() >= 10) {
            Calendar c = Calendar.getInstance();
            // Starting from 0 lets a failed parse, which leaves c unchanged, be told apart below.
            c.setTimeInMillis(0);
            parse(currentText.length() >= 16 ? currentText.substring(0, 16) : currentText.substring(0, 10), c);
            // Compared with the start of the first day, so a date-only text for that day counts as
            // in range. E.g. start 10:00 and text with only the start date: hour 0 is taken, and
            // keep() then raises it to 10.
            if (c.getTimeInMillis() != 0 && !c.before(dayStart(start)) && !c.after(end)) shown = c;
        }
        buildYears();
        if (shown != null) {
            year = shown.get(Calendar.YEAR);
            month = shown.get(Calendar.MONTH) + 1;
            day = shown.get(Calendar.DAY_OF_MONTH);
            hour = shown.get(Calendar.HOUR_OF_DAY);
            minute = shown.get(Calendar.MINUTE);
            refreshMonths();
        } else {
            // Out-of-range indexes are clamped, so a stale index lands on the first or last entry.
            year = Integer.parseInt(years.get(clamp(yearIndex, years.size())));
            buildMonths();
            month = Integer.parseInt(months.get(clamp(monthIndex, months.size())));
            buildDays();
            day = Integer.parseInt(days.get(clamp(dayIndex, days.size())));
            // -1 makes refreshHours and refreshMinutes take the earliest allowed time.
            hour = -1;
            minute = -1;
            // Months and days are already built for these values, so the cascade starts at hours
            // and ends in render.
            refreshHours();
        }
        dialog.show();
    }

    private static Calendar dayStart(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }

    private static int clamp(int index, int size) {
        return Math.max(0, Math.min(index, size - 1));
    }

    private static String two(int v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    private String currentText() {
        int h = mode == MODE.YMDHM ? hour : 0, m = mode == MODE.YMDHM ? minute : 0;
        // Math.max guards against the -1 marker.
        return year + "-" + two(month) + "-" + two(day) + " " + two(Math.max(h, 0)) + ":" + two(Math.max(m, 0));
    }

    private void buildYears() {
        years.clear();
        // Both end years are included.
        for (int y = start.get(Calendar.YEAR); y <= end.get(Calendar.YEAR); y++) years.add(String.valueOf(y));
    }

    private void buildMonths() {
        months.clear();
        // Only the boundary years are cut short: the start year from the start month, the end year
        // to the end month.
        int from = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int to = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        for (int m = from; m <= to; m++) months.add(two(m));
    }

    private boolean isStartMonth() {
        return year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1;
    }

    private boolean isEndMonth() {
        return year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1;
    }

    private void buildDays() {
        days.clear();
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() drops the time fields before the month is set to its 1st, so getActualMaximum
        // gives that month's length, e.g. 29 for February 2024.
        c.set(year, month - 1, 1);
        int from = isStartMonth() ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int to = isEndMonth() ? end.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = from; d <= to; d++) days.add(two(d));
    }

    /** Rebuilds a wheel after the one before it changed, keeping its value when it still exists. */
    private int keep(List<String> list, int value) {
        int i = list.indexOf(two(value));
        // A missing value goes to the nearer end: below the first entry it takes the first,
        // otherwise the last. E.g. day 31 after switching to a 30-day month becomes 30. The list
        // must not be empty.
        if (i < 0) i = value < Integer.parseInt(list.get(0)) ? 0 : list.size() - 1;
        return Integer.parseInt(list.get(i));
    }

    private void refreshMonths() {
        buildMonths();
        month = keep(months, month);
        refreshDays();
    }

    private void refreshDays() {
        buildDays();
        day = keep(days, day);
        refreshHours();
    }

    private void refreshHours() {
        hours.clear();
        // Hours are limited only on the start day and the end day.
        boolean first = isStartMonth() && day == start.get(Calendar.DAY_OF_MONTH);
        boolean last = isEndMonth() && day == end.get(Calendar.DAY_OF_MONTH);
        for (int h = first ? start.get(Calendar.HOUR_OF_DAY) : 0; h <= (last ? end.get(Calendar.HOUR_OF_DAY) : 23); h++) {
            hours.add(two(h));
        }
        // Keeps the list non-empty for get(0) and keep().
        if (hours.isEmpty()) hours.add(two(start.get(Calendar.HOUR_OF_DAY)));
        hour = hour < 0 ? Integer.parseInt(hours.get(0)) : keep(hours, hour);
        refreshMinutes();
    }

    private void refreshMinutes() {
        minutes.clear();
        // Minutes are limited only in the exact start hour and end hour.
        boolean first = isStartMonth() && day == start.get(Calendar.DAY_OF_MONTH) && hour == start.get(Calendar.HOUR_OF_DAY);
        boolean last = isEndMonth() && day == end.get(Calendar.DAY_OF_MONTH) && hour == end.get(Calendar.HOUR_OF_DAY);
        for (int m = first ? start.get(Calendar.MINUTE) : 0; m <= (last ? end.get(Calendar.MINUTE) : 59); m++) {
            minutes.add(two(m));
        }
        if (minutes.isEmpty()) minutes.add(two(start.get(Calendar.MINUTE)));
        minute = minute < 0 ? Integer.parseInt(minutes.get(0)) : keep(minutes, minute);
        render();
    }

    /** Puts the lists and the chosen values on the wheels. */
    private void render() {
        // Years are matched unpadded, and the other fields zero-padded, matching how each list was
        // built.
        put(yearPv, years, years.indexOf(String.valueOf(year)));
        put(monthPv, months, months.indexOf(two(month)));
        put(dayPv, days, days.indexOf(two(day)));
        put(hourPv, hours, hours.indexOf(two(hour)));
        put(minutePv, minutes, minutes.indexOf(two(minute)));
    }

    private static void put(PickerView pv, List<String> list, int index) {
        // The data goes in before the index, since setSelected clamps to the list it holds.
        pv.setData(list);
        pv.setSelected(index);
        // A wheel with a single value doesn't scroll.
        pv.setCanScroll(list.size() > 1);
    }
}
