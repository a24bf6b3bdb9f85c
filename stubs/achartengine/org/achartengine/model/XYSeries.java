// Stands in for the chart library the app imports (org.achartengine), which Maven Central does not
// serve: only the members the app calls.
package org.achartengine.model;

/**
 * One series of points, array-backed. Point k has x = k, a y value and a second value: the
 * frequency in MHz, or Im(Γ) for a Smith trace (whose y is Re(Γ)).
 */
public class XYSeries {
	private final int mScaleNumber;
	private double[] mX = new double[0];
	private double[] mY = new double[0];
	private double[] mX2 = new double[0];
	private int mCount = 0;

	public XYSeries(String title, int scaleNumber) {
		mScaleNumber = scaleNumber;
	}

	public int getScaleNumber() {
		return mScaleNumber;
	}

	public int getItemCount() {
		return mCount;
	}

	public double getX(int index) {
		return mX[index];
	}

	public double getY(int index) {
		return mY[index];
	}

	/** The second value of point index. */
	public double getX2(int index) {
		return mX2[index];
	}

	public void add(double x, double y) {
		ensure(mCount + 1);
		mX[mCount] = x;
		mY[mCount] = y;
		mCount++;
	}

	/** Sets point index (x = index) to y and keeps sharedX as its second value. */
	public void addShareX(int index, double y, double sharedX) {
		if (index >= mCount) {
			ensure(index + 1);
			mCount = index + 1;
		}
		mX[index] = index;
		mY[index] = y;
		mX2[index] = sharedX;
	}

	/** Makes the series points long: x = k, y = 0, second value start + k * step. */
	public void reset(int points, double start, double step) {
		mX = new double[points];
		mY = new double[points];
		mX2 = new double[points];
		for (int k = 0; k < points; k++) {
			mX[k] = k;
			mX2[k] = start + k * step;
		}
		mCount = points;
	}

	/** The second value at the largest y among the first points points. */
	public double getMaxYExternal(int points) {
		return getMaxYExternal(0, points - 1);
	}

	/** The second value at the smallest y among the first points points. */
	public double getMinYExternal(int points) {
		int best = 0;
		for (int k = 1; k < Math.min(points, mCount); k++)
			if (mY[k] < mY[best])
				best = k;
		return mX2[best];
	}

	/** The second value at the largest y over points start..stop. */
	public double getMaxYExternal(int start, int stop) {
		int from = Math.max(0, start);
		int to = Math.min(stop, mCount - 1);
		int best = from;
		for (int k = from + 1; k <= to; k++)
			if (mY[k] > mY[best])
				best = k;
		return mX2[best];
	}

	private void ensure(int n) {
		if (n <= mX.length)
			return;
		int size = Math.max(n, mX.length * 2);
		mX = java.util.Arrays.copyOf(mX, size);
		mY = java.util.Arrays.copyOf(mY, size);
		mX2 = java.util.Arrays.copyOf(mX2, size);
	}
}
