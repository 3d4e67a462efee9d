/*
 * Text overlay with content, colour, size, position, box size and time span. Each instance gets a
 * new random UUID as its id, so equal texts still differ.
 */
package com.evvalio.lvying.bean;

import java.util.UUID;

public class SampleText {
    public String id = UUID.randomUUID().toString();
    public String content;//内容
    public String color;//颜色
    public int size; //字体大小
    public float startTime; // 开始的时间
    public float endTIme; // 结束的时间
    public int x; // x坐标值
    public int y; // y坐标值
    public int width;
    public int height;
}
