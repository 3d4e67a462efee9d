// Stand-in for com.fastaccess.datetimepicker.DateTimeBuilder (FADateTimePicker, not served here): the
// options of a date(-time) picker. The app builds one and drops it (its dates come from its own
// TimeSelector), so only the builder calls it makes are here.
package com.fastaccess.datetimepicker;

public class DateTimeBuilder {
    private boolean withTime;
    private long maxDate;

    private DateTimeBuilder() {
    }

    public static DateTimeBuilder newInstance() {
        return new DateTimeBuilder();
    }

    /** Whether a time is picked after the date. */
    public DateTimeBuilder withTime(boolean withTime) {
        this.withTime = withTime;
        return this;
    }

    /** Latest date that can be picked, epoch ms. */
    public DateTimeBuilder withMaxDate(long maxDate) {
        this.maxDate = maxDate;
        return this;
    }
}
