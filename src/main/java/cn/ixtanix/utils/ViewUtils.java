/*
 * Gives focus feedback by scaling a view and swapping the background of its parent. The focus
 * methods raise the parent above its siblings, scale the view up around its centre with fillAfter
 * so the size sticks, and set a highlight on the parent once the animation ends. The loose-focus
 * methods clear that background and scale back. Durations of 0 or 1 ms make each change
 * effectively instant, and each focus call pairs with the loose call of the same arguments.
 */
package cn.ixtanix.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;

import cn.ixtanix.model.AnimationModel;
import cn.ixtanix.tv.test.R;

public class ViewUtils{

	/**
	 * Starts at 1.105, the scale the focus methods leave. With pivot 0.5 RELATIVE_TO_SELF, a 200
	 * px wide view returns from 221 px to 200 px, losing 10.5 px on each side.
	 */
	public static void showLooseFouseAnimation(final View view) {
		((View) view.getParent()).setBackgroundDrawable(null);
		ScaleAnimation animation= new ScaleAnimation(1.105f, 1.0f,1.105f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(0);
		view.startAnimation(animation); 
	}
	
	public static void showOnFouseAnimation(final View view,final boolean iswhite) {
		
		final View parent=(View) view.getParent();
		// bringToFront plus requestLayout lets the enlarged view draw over its neighbours rather
		// than under them.
		parent.bringToFront();
		parent.requestLayout();
		
		Animation animation= new ScaleAnimation(1, 1.105f,1, 1.105f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The highlight is set in onAnimationEnd, so it appears only after the scale is
				// applied; iswhite picks between the two drawables.
				parent.setBackgroundResource(iswhite ? R.drawable.dmtv_light_white_bg : R.drawable.dmtv_light_bg);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		view.startAnimation(animation);
	}
	
	public static void showLooseFouseAnimation(final View view,AnimationModel model) {
		
		((View) view.getParent()).setBackgroundDrawable(null);
		// Only a ViewGroup with at least three children has its third child reset to the small
		// shape, which undoes what the model focus method set.
		if(view instanceof ViewGroup){
			ViewGroup group=(ViewGroup) view;
			if(group.getChildCount()>=3){
				group.getChildAt(2).setBackgroundResource(R.drawable.shape_bg_little);
			}
		}
		
		// The model's to-values come first and its from-values second, so this plays the focus
		// scale in reverse.
		ScaleAnimation animation= new ScaleAnimation(model.toX,model.fromX,model.toY,model.fromY,
				model.pivotXType,model.pivotXValue,model.pivotYType,model.pivotYValue);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(0);
		view.startAnimation(animation);
	}
	
public static void showOnFouseAnimation(final View view,final AnimationModel model) {
		
		final View parent=(View) view.getParent();
		parent.bringToFront();
		parent.requestLayout();
		
		Animation animation= new ScaleAnimation(model.fromX,model.toX,model.fromY,model.toY,
				model.pivotXType,model.pivotXValue,model.pivotYType,model.pivotYValue);
		animation.setDuration(1);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				// model.background must be a drawable resource id, since it goes to
				// setBackgroundResource.
				parent.setBackgroundResource(model.background);
				if(view instanceof ViewGroup){
					ViewGroup group=(ViewGroup) view;
					if(group.getChildCount()>=3){
						group.getChildAt(2).setBackgroundResource(R.drawable.shape_bg);
					}
				}
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		view.startAnimation(animation);
	}

/**
 * Behaves like the iswhite variant called with true, except that the duration is 1 ms.
 */
public static void showOnFouseAnimation(final View view) {
	
	final View parent=(View) view.getParent();
	parent.bringToFront();
	parent.requestLayout();
	
	Animation animation= new ScaleAnimation(1, 1.105f,1, 1.105f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	animation.setDuration(1);
	animation.setFillAfter(true);
	animation.setInterpolator(new AccelerateInterpolator());
	animation.setAnimationListener(new AnimationListener(){
		@Override
		public void onAnimationEnd(Animation arg0) {
			parent.setBackgroundResource(R.drawable.dmtv_light_white_bg);
		}
		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
		@Override
		public void onAnimationStart(Animation arg0) {
		}
	});
	view.startAnimation(animation);
}
}
