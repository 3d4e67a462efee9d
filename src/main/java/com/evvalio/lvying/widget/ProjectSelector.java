/*
 * Shows a dialog at the bottom of the screen, as wide as the screen, holding one PickerView over a
 * list of project names, and reports the chosen name and its position to a ResultHandler. The
 * constructor builds the dialog and wires the cancel and select buttons once. Each show call then
 * clamps the starting position, loads the list into the picker and registers the picker listener,
 * which keeps proName and index in step with the wheel. The select button hands those two fields
 * to the handler and closes the dialog, so the handler gets the last wheel position, or the
 * position given to show if the wheel was never moved.
 */
package com.evvalio.lvying.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.lvying.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectSelector {

    private Context context;
    private Dialog seletorDialog;
    private TextView tv_cancle;
    private TextView tv_select;

    private PickerView projectPv;

    private List<String> projects;


    private ResultHandler handler;


    /**
     * Bit set with one bit per SCROLLTYPE value; it starts at 0x01 + 0x02 = 3, both bits set, and
     * disScrollUnit flips bits in it.
     */
    private int scrollUnits = SCROLLTYPE.HOUR.value + SCROLLTYPE.MINUTE.value;
    private String proName;
    /**
     * Position reported to the handler; show resets it and the picker listener updates it as the
     * wheel moves.
     */
    private int index = 0;
    private final long ANIMATORDELAY = 200;
    private final long CHANGEDELAY = 90;


    public ProjectSelector(Context context, ResultHandler resultHandler, List<String> projects) {
        this.context = context;
        this.handler = resultHandler;
        this.projects = projects;

        // initView looks up views inside the dialog's content view, so initDialog must run first.
        initDialog();
        initView();
    }


    /**
     * @param index initially selected position
     */
    public void show(int index) {
        if (projects.size() < 1) {
            Toast.makeText(context, "没有可选择内容", Toast.LENGTH_LONG).show();
            return;
        } else {
            // Out-of-range positions fall back to 0: with 4 projects, show(7) and show(-1) both
            // start on the first entry.
            this.index = index >= 0 && index < projects.size() ? index : 0;
            // proName is primed here so that tapping select without moving the wheel still returns
            // the starting entry.
            proName = projects.get(this.index);
        }
        initTimer();
        addListener();
        seletorDialog.show();

    }


    private void initDialog() {
        if (seletorDialog == null) {
            seletorDialog = new Dialog(context, R.style.time_dialog);
            seletorDialog.setCancelable(true);
            seletorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seletorDialog.setContentView(R.layout.layout_dialog_pro_selector);
            Window window = seletorDialog.getWindow();
            // The window sits at the bottom of the screen and its width is set to match the
            // parent.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    private void initView() {
        projectPv = seletorDialog.findViewById(R.id.pv_pro);
        tv_cancle = seletorDialog.findViewById(R.id.tv_cancle);
        tv_select = seletorDialog.findViewById(R.id.tv_select);

        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                seletorDialog.dismiss();
            }
        });

        tv_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the fields last written by show or by the picker listener, then closes
                // the dialog.
                handler.handle(proName, index);
                seletorDialog.dismiss();
            }
        });


    }

    private void initParameter() {

    }


    private void initTimer() {

        loadComponent();
    }

    /**
     * Pads one-digit values with a leading zero: 7 becomes "07" and 12 stays "12".
     */
    private String fomatTimeUnit(int str) {
        return str < 10 ? "0" + String.valueOf(str) : String.valueOf(str);
    }

    /**
     * Leaves projects as an empty list, creating one first when it is null.
     */
    private void initArrayList() {
        if (projects == null)
            projects = new ArrayList<>();
        projects.clear();
    }


    private void addListener() {

        projectPv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text, int i) {
                // The wheel's callback keeps index and proName aligned with the entry it reports.
                index = i;
                proName = text;
            }
        });
    }

    private void loadComponent() {
        projectPv.setData(projects);


        projectPv.setSelected(index);

        excuteScroll();
    }

    private void excuteScroll() {
        // A single entry leaves the wheel fixed; scrolling is switched on only with two or more
        // entries.
        projectPv.setCanScroll(projects.size() > 1);
    }

    public void setMode(MODE mode) {
        disScrollUnit(SCROLLTYPE.HOUR, SCROLLTYPE.MINUTE);
    }


    /**
     * Fades the view out and back while scaling it to 1.3x and back, over the given duration.
     */
    private void excuteAnimator(long duration, View object) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(object, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f, 1.0f), PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f));
        animator.setDuration(duration).start();
    }

    public void setNextBtTip(String tip) {
        tv_select.setText(tip);
    }

    /**
     * Toggles bits with XOR, so repeating a unit flips it back: from 3, disScrollUnit(HOUR) gives
     * 3 ^ 1 = 2, and a second disScrollUnit(HOUR) gives 3 again. An empty argument list resets the
     * set to 3 and returns 3.
     */
    public int disScrollUnit(SCROLLTYPE... units) {
        if (units == null || units.length == 0) {
            scrollUnits = SCROLLTYPE.HOUR.value + SCROLLTYPE.MINUTE.value;
        }

        for (SCROLLTYPE unit : units) {
            scrollUnits = scrollUnits ^ unit.value;
        }

        return scrollUnits;
    }

    public void setIsLoop(boolean isLoop) {
        projectPv.setIsLoop(isLoop);
    }

    public void setTitle(String title) {
    }


    /**
     * Receives the chosen project name and its position in the list passed to the constructor.
     */
    public interface ResultHandler {
        void handle(String t, int index);
    }


    /**
     * 滚轮
     */

    public static enum SCROLLTYPE {

        /**
         * The values are distinct single bits, so they can be added and toggled together in
         * scrollUnits.
         */
        HOUR(0x01), MINUTE(0x02);


        private SCROLLTYPE(int value) {
            this.value = value;
        }

        public int value = 0;

    }

    /**
     * 模式
     */
    public static enum MODE {
        YMD(0x01), YMDHM(0x02);

        private MODE(int value) {
            this.value = value;
        }

        public int value = 0;

    }

}
