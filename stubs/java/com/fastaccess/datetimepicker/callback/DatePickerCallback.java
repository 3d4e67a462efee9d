// Stand-in for com.fastaccess.datetimepicker.callback.DatePickerCallback (FADateTimePicker, not served
// here): what the date picker dialog calls with the picked date.
package com.fastaccess.datetimepicker.callback;

public interface DatePickerCallback {
    /** The picked date, in epoch milliseconds. */
    void onDateSet(long date);
}
