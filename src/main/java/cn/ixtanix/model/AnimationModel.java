/*
 * Holds default parameters for a scale animation that grows from 1.0 to 1.105 on both axes, plus a
 * background drawable id.
 */
package cn.ixtanix.model;

import android.view.animation.Animation;

import cn.ixtanix.tv.test.R;

public class AnimationModel {
	public float fromX = 1.0f;// 动画起始时 X坐标上的伸缩尺寸
	public float toX = 1.105f;// 动画结束时 X坐标上的伸缩尺寸
	public float fromY = 1.0f;// 动画起始时Y坐标上的伸缩尺寸
	public float toY = 1.105f;// 动画结束时Y坐标上的伸缩尺寸
	public int pivotXType = Animation.RELATIVE_TO_SELF;// 动画相对于控件的X坐标的类型
	/**
	 * A value of 0.5 with RELATIVE_TO_SELF puts the pivot at the view's center.
	 */
	public float pivotXValue = 0.5f;// 动画相对于控件的X坐标的坐标
	public int pivotYType = Animation.RELATIVE_TO_SELF;// 动画相对于控件的Y坐标的类型
	public float pivotYValue = 0.5f;// 动画相对于控件的Y坐标的坐标
	public int background = R.drawable.dmtv_light_bg;// 背景图片
}
