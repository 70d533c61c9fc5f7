/*
 * Two static bitmap helpers: getRoundedCornerBitmap masks a bitmap to a rounded rectangle, and
 * createQRCode draws text as a black-and-white QR code. Both return a new ARGB_8888 bitmap and
 * leave their input untouched.
 */
package cn.ixtanix.imagedeal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具
 */
public class ToolsForImage {

	/**
	 * 圆角半径（像素）
	 */
	private static final float ROUND_PX = 10;

	/**
	 * 生成圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The output is a new ARGB_8888 bitmap of the same size, which starts transparent so the
		// cut-off corners can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The black rounded rectangle is the mask. With SRC_IN, the bitmap drawn next keeps only
		// the pixels inside it, so the corners stay transparent. ROUND_PX is in pixels, so the
		// rounding looks smaller on larger images.
		canvas.drawRoundRect(new RectF(rect), ROUND_PX, ROUND_PX, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 生成二维码
	 * 
	 * @param text 内容
	 * @param size 边长（像素）
	 */
	public static Bitmap createQRCode(String text, int size) throws WriterException {
		// The UTF-8 hint lets non-ASCII text, such as Chinese, be encoded.
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// The size is read back from the matrix rather than taken from size, since the encoder can
		// return a larger matrix than requested.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are filled row by row: module (x, y) lands at y*w + x, so x 3, y 2 in a
				// 200-wide matrix is index 403. Set modules are black and the rest white.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
