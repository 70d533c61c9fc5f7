/*
 * Blurs an image held as row-major ARGB ints with a box blur. getImageData runs blur once along
 * each row into a temporary array, then once along each column into the result, so the source
 * array is never written. blur keeps running sums of the four channels over a window of 2r+1
 * pixels and slides it by one pixel per step, so each line costs about len steps whatever the
 * radius.
 */
package cn.ixtanix.utils;

/**
 * 图片模糊处理（ARGB像素数组，均值模糊，横竖各一遍）
 */
public class DealImageByNative {

	private static DealImageByNative instance;

	/**
	 * A single shared instance, created on first use; synchronized so two threads cannot create
	 * two instances.
	 */
	public static synchronized DealImageByNative getInstance() {
		if (instance == null) {
			instance = new DealImageByNative();
		}
		return instance;
	}

	/**
	 * @param pixels 原图像素，按行存放
	 * @param h 高
	 * @param w 宽
	 * @param radius 模糊半径
	 * @return 模糊后的像素
	 */
	public int[] getImageData(int[] pixels, int h, int w, int radius) {
		int[] rowsBlurred = new int[w * h];
		int[] dst = new int[w * h];
		// For rows, each line has w pixels one apart and lines start w apart. For columns, each
		// line has h pixels w apart and lines start one apart.
		blur(pixels, rowsBlurred, w, h, radius, 1, w);
		blur(rowsBlurred, dst, h, w, radius, w, 1);
		return dst;
	}

	/**
	 * 一个方向上的均值模糊：共lines条线，每条len个像素，线内步长step，线间步长lineStep，边缘取边界像素
	 */
	private void blur(int[] src, int[] dst, int len, int lines, int r, int step, int lineStep) {
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				// Indexes before the start are clamped to 0, so the first window counts the edge
				// pixel r+1 times. The >>> keeps alpha unsigned, so 0xFF counts as 255.
				int c = src[base + Math.min(Math.max(i, 0), len - 1) * step];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Worked case with r 1 on the line a b c: the outputs are (2a+b)/3, (a+b+c)/3 and
				// (b+2c)/3 per channel, each truncated by integer division.
				dst[base + i * step] = (sa / div) << 24 | (sr / div) << 16 | (sg / div) << 8 | (sb / div);
				int out = src[base + Math.max(i - r, 0) * step];
				int in = src[base + Math.min(i + r + 1, len - 1) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
