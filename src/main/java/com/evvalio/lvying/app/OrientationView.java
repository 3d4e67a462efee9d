/*
 * Receives an angle together with one of four type constants chosen by ChangeOrientationHandler.
 */
package com.evvalio.lvying.app;

public interface OrientationView {
    public static final int TYPE_L_1 = 1;
    public static final int TYPE_P_1 = 2;
    public static final int TYPE_L_2 = 3;
    public static final int TYPE_P_2 = 4;
    void renderOrientation (int angle, int type);
}
