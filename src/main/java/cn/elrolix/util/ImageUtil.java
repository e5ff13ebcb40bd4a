package cn.elrolix.util;

import android.graphics.BitmapFactory;

/**
 * 图片工具：按尺寸限制计算解码的采样率。
 */
public class ImageUtil {

	private static ImageUtil imageUtil;

	private ImageUtil() {
	}

	public static ImageUtil getImageUtil() {
		if (imageUtil == null) {
			imageUtil = new ImageUtil();
		}
		return imageUtil;
	}

	/**
	 * Sample size for decoding an image whose bounds are in options so that its shorter side stays
	 * at least minSideLength and its pixel count at most maxNumOfPixels (-1 = no limit). Up to 8 it
	 * is a power of two, above that a multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			// Rounds up to the next power of two. For example, 3 becomes 4 and 5 becomes 8, while
			// 0 or 1 gives 1.
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Rounds up to a multiple of 8. For example, 9 becomes 16 and 17 becomes 24.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The smallest sample that keeps the pixels within the limit. For example, 4000x3000 with
		// a limit of 3,000,000 gives sqrt(4) = 2.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// The largest sample that keeps the shorter side at least minSideLength. Without a side
		// limit it is capped at 128.
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
