/*
 * Turns D-pad up and down presses into smooth scrolls of a fixed distance and reports where each
 * scroll ended. A press tells the focus listener the direction and starts the Scroller. 500 ms
 * later, a handler message checks the position and calls onBottom, onTop or onScroll; releasing a
 * touch schedules the same check after 200 ms. getView must run after the content child is
 * attached and before any D-pad press, because it stores that child and creates the handler that
 * executeKeyUp posts to.
 */
package cn.ixtanix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Scroller;

import cn.ixtanix.utils.UtilsLog;

public class LazyScrollView2 extends ScrollView {

	@SuppressWarnings("unused")
	private static final String tag = "LazyScrollView";
	private OnScrollListener onScrollListener;
	private View view;
	
	/**
	 * The number of pixels moved per key press; setMyOffset changes it.
	 */
	private int offset=200;
	
	Scroller mScroller;
	
	
	private int mY = 0;
	
	private OnMyFocusChanged mOnMyFocusChangeListener;
	public LazyScrollView2(Context context) {
		super(context);
		mScroller = new Scroller(context);
		
	}

	public LazyScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public LazyScrollView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
	
	public void setMyOffset(int off){
		offset=off;
	}
	
	@Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
		UtilsLog.i("msg", "aaaaaaaaaaa");
        // This class's own key handling runs only when ScrollView's dispatch did not consume the
        // event.
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }
	
	@Override
	 public boolean executeKeyEvent(android.view.KeyEvent event) {
		UtilsLog.i("msg", "bbbbbbbbbbbb");
		// Only the key-down of DPAD_DOWN and DPAD_UP is taken over. Returning true keeps
		// ScrollView from handling those presses itself, and every other key, including their
		// key-up, goes to ScrollView.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN){
				if(mOnMyFocusChangeListener!=null)mOnMyFocusChangeListener.onChanged(View.FOCUS_DOWN);
	            executeKeyUp(View.FOCUS_DOWN); 
	            return true;  
	        }else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP){  
	        	if(mOnMyFocusChangeListener!=null)mOnMyFocusChangeListener.onChanged(View.FOCUS_UP);            
	            executeKeyUp(View.FOCUS_UP); 
	            return true;          
	        }  
		}
		return super.executeKeyEvent(event);
    };  
	
	public void executeKeyUp(int diretion) {
		if (diretion == View.FOCUS_DOWN) {
			// Scrolls by offset from the current position over 200 ms: with scrollY 300 and offset
			// 200, down targets 500 and up targets 100.
			mScroller.startScroll(0, getScrollY(), 0,
					offset, 200);
		} else if (diretion == View.FOCUS_UP) {
			mScroller.startScroll(0, getScrollY(), 0,
					-offset, 200);
		}
			invalidate();
			// The 500 ms delay outlasts the 200 ms scroll, so the check sees where the scroll
			// stopped. Each press queues its own check.
			handler.sendMessageDelayed(handler.obtainMessage(1), 500);
	}
	
	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's current position and asks for another frame until the
		// scroll ends. ScrollView.scrollTo clamps, so overshoot stops at the ends. ScrollView's own
		// fling (touch) advances first.
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	private void init() {
		
		// The touch listener is installed here, so checks after a touch release begin only once
		// getView has found a child.
		setOnTouchListener(onTouchListener);
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// With a 1500 px child, a 600 px viewport and scrollY 900, 1500 <= 1500
					// reports onBottom. The bottom test comes first, so content no taller than the
					// view reports onBottom even at scrollY 0.
					if (view.getMeasuredHeight() <= getScrollY() + getHeight()) {
						if (onScrollListener!=null) 
							onScrollListener.onBottom();
					} else if (getScrollY() == 0) {
						if (onScrollListener!=null) 
							onScrollListener.onTop();
					} else {
						if (onScrollListener!=null) 
							onScrollListener.onScroll();
					}
					break;
				}
			}
		};
	}
	
	public void getView() {
		view = getChildAt(0);
		if (view != null) {
			init();
		}
	}
	private Handler handler;
	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (view != null && onScrollListener != null) {
						handler.sendMessageDelayed(handler.obtainMessage(1), 200);
				}
				break;
			}
			// Returning false leaves the touch to ScrollView's own scrolling.
			return false;
		}
	};

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
	public void setOnMyFocusChangeListener(OnMyFocusChanged changed){
		mOnMyFocusChangeListener=changed;
	}

	public interface OnScrollListener {
		/**
		 * 滚动到顶部
		 */
		void onTop();

		/**
		 * 滚动到底部
		 */
		void onBottom();

		/**
		 * 滚动中
		 */
		void onScroll();
	}
	
	public interface OnMyFocusChanged{
		void onChanged(int dir);
	}
}
