/*
 * Complex value with add, decrease, multiply and divide, each computed from the parts of both
 * operands into a new object.
 */
package com.calnolor.sitehawk.base;

/**
 * Complex number. The operations return a new value and leave the receiver unchanged.
 */
public class Calcomplex {
	private double re;
	private double im;

	public Calcomplex() {
		this(0, 0);
	}

	public Calcomplex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public double getRealPart() {
		return re;
	}

	public double getImaginaryPart() {
		return im;
	}

	public Calcomplex add(Calcomplex c) {
		return new Calcomplex(re + c.re, im + c.im);
	}

	public Calcomplex decrease(Calcomplex c) {
		return new Calcomplex(re - c.re, im - c.im);
	}

	public Calcomplex multiply(Calcomplex c) {
		// Example: (1+2i)(3+4i) gives (3-8) + (4+6)i = -5+10i.
		return new Calcomplex(re * c.re - im * c.im, re * c.im + im * c.re);
	}

	// a * conj(b) / |b|^2; a zero divisor gives Infinity/NaN as doubles do
	public Calcomplex divide(Calcomplex c) {
		// For (1+2i)/(3+4i): d = 25, real part (3+8)/25 = 0.44, imaginary part (6-4)/25 = 0.08.
		double d = c.re * c.re + c.im * c.im;
		return new Calcomplex((re * c.re + im * c.im) / d, (im * c.re - re * c.im) / d);
	}
}
