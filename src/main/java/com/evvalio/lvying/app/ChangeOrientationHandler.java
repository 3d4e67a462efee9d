/*
 * Takes messages whose what is 888, reads an angle from arg1, sorts it into one of four ranges,
 * and passes it with the matching type constant to the OrientationView given at construction.
 */
package com.evvalio.lvying.app;

import android.os.Handler;
import android.os.Message;

public class ChangeOrientationHandler extends Handler {
    private OrientationView view;
    
    public ChangeOrientationHandler(OrientationView view){
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 888) {
            int angle = msg.arg1;

            // Every bound is strict, so angles of exactly 45, 135, 225, 315 or 0 match no branch,
            // and nothing is rendered for them.
            if (angle > 45 && angle < 135) {
                view.renderOrientation(angle, OrientationView.TYPE_L_1);
            } else if(angle > 135 && angle < 225) {
                view.renderOrientation(angle, OrientationView.TYPE_P_1);
            } else if(angle > 225 && angle < 315) {
                view.renderOrientation(angle, OrientationView.TYPE_L_2);
            } else if((angle > 315 && angle < 360) || (angle > 0) && (angle < 45)) {
                view.renderOrientation(angle, OrientationView.TYPE_P_2);
            }
        }
        super.handleMessage(msg);
    }
}
