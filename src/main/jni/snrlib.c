/* snrlib: the app's native measurement library (JNI).
 *
 * Contracts other code relies on (the analyzer stand-in in stubs/analyzer encodes to match):
 *
 * 1. Raw records read by CalcRawC(out, raw, records, format, ratioFlag), all little-endian float32:
 *    - formats 0 and 1: 24-byte record = 6 float32: R.re, R.im, A.re, A.im, B.re, B.im
 *      (R = reference receiver, A = reflected, B = transmitted). Output per point j:
 *      out[16j], out[16j+1] = A/R (complex division) when ratioFlag != 0; = A when
 *      ratioFlag == 0 (spectrum). The other 14 doubles of the stride are left untouched.
 *    - format 2: 64-byte record = 16 float32 expanded one-to-one into out[16j+0..15]:
 *      R.re, R.im, A.re, A.im, R2.re, R2.im, B.re, B.im, then 8 reserved floats.
 *    - returns the number of records decoded.
 *
 * 2. Error-term order (user one-port TGetOnePortCalError output and factory terms 0..2 in flash
 *    alike): term 0 = e00 directivity, term 1 = e11 source match, term 2 = e10e01 reflection
 *    tracking; factory term 3 (4-term flash) = transmission tracking used by TResponseCorrect.
 *    Model: m = e00 + e10e01*G/(1 - e11*G); ideal standards open +1, short -1, load 0.
 *    Each term is complex [re, im], so a 3-term array is [e00.re, e00.im, e11.re, e11.im,
 *    e10e01.re, e10e01.im].
 */

#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define FN(name) Java_com_calnolor_sitehawk_MainActivity_##name

/* Light speed in m/s. DTF time is round trip, in ns: d = c*vf*t/2. */
#define LIGHT_SPEED 299792458.0
/* Return loss reported for |G| = 0, where 20*log10 has no value. */
#define RL_FLOOR (-200.0)
/* SWR reported for |G| = 1 (total reflection), where (1+g)/(1-g) has no value. */
#define SWR_TOTAL 1.0e6

/* Library state. TSetDTFParam runs on the UI thread while the sweep and remote threads call
 * TStartTransform, so the DTF settings are read and written under dtf_lock only. */
static pthread_mutex_t dtf_lock = PTHREAD_MUTEX_INITIALIZER;
static double dtf_start_mhz;	/* first sweep frequency */
static double dtf_span_mhz;	/* sweep span; f_i = start + i*span/(N-1) */
static double dtf_t0_ns;	/* time of output point 0 (round trip) */
static double dtf_span_ns;	/* time span; t_k = t0 + k*span/(N-1) */
static double dtf_beta;		/* Kaiser window beta, 0 = rectangular */

static void dtf_defaults(void)
{
	pthread_mutex_lock(&dtf_lock);
	dtf_start_mhz = 0.0;
	dtf_span_mhz = 0.0;
	dtf_t0_ns = 0.0;
	dtf_span_ns = 10.0;
	dtf_beta = 6.0;
	pthread_mutex_unlock(&dtf_lock);
}

/* ---- small complex helpers on [re, im] pairs ---- */

static void cdiv(double ar, double ai, double br, double bi, double *r, double *i)
{
	double d = br * br + bi * bi;
	*r = (ar * br + ai * bi) / d;
	*i = (ai * br - ar * bi) / d;
}

static void cmul(double ar, double ai, double br, double bi, double *r, double *i)
{
	*r = ar * br - ai * bi;
	*i = ar * bi + ai * br;
}

/* Reads the first n doubles of a Java array; missing elements read as 0. */
static void get_doubles(JNIEnv *env, jdoubleArray a, double *v, jsize n)
{
	jsize len = (*env)->GetArrayLength(env, a);
	memset(v, 0, sizeof(double) * n);
	(*env)->GetDoubleArrayRegion(env, a, 0, len < n ? len : n, v);
}

static void put_doubles(JNIEnv *env, jdoubleArray a, const double *v, jsize n)
{
	jsize len = (*env)->GetArrayLength(env, a);
	(*env)->SetDoubleArrayRegion(env, a, 0, len < n ? len : n, v);
}

static double magn(const double *s)
{
	return hypot(s[0], s[1]);
}

static double rl_of_magn(double g)
{
	if (!(g > 0.0))
		return RL_FLOOR;
	return 20.0 * log10(g);
}

static double swr_of_magn(double g)
{
	if (g == 1.0)
		return SWR_TOTAL;
	return (1.0 + g) / (1.0 - g);
}

/* ---- system ---- */

JNIEXPORT jint JNICALL FN(Initsys)(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	dtf_defaults();
	return 0;
}

/* Nothing is allocated between calls, so repeated calls are harmless. */
JNIEXPORT jint JNICALL FN(Exitsys)(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	return 0;
}

/* Nothing here depends on Z0: the impedance readouts are the Java GetSmithR/GetSmithX. */
JNIEXPORT jdouble JNICALL FN(TSetSystemZ0)(JNIEnv *env, jclass cls, jdouble z0)
{
	(void)env; (void)cls;
	return z0;
}

/* ---- magnitudes and phase ---- */

/* RL = 20*log10|G| dB, <= 0 for a passive load. */
JNIEXPORT jdouble JNICALL FN(TGetMagnRL)(JNIEnv *env, jclass cls, jdoubleArray sparam)
{
	double s[2];
	(void)cls;
	get_doubles(env, sparam, s, 2);
	return rl_of_magn(magn(s));
}

JNIEXPORT jdouble JNICALL FN(TGetMagnSWR)(JNIEnv *env, jclass cls, jdoubleArray sparam)
{
	double s[2];
	(void)cls;
	get_doubles(env, sparam, s, 2);
	return swr_of_magn(magn(s));
}

/* Inverse of the Java SWRToRL: g = 10^(rl/20), SWR = (1+g)/(1-g). */
JNIEXPORT jdouble JNICALL FN(RLtoSWR)(JNIEnv *env, jclass cls, jdouble rl)
{
	(void)env; (void)cls;
	return swr_of_magn(pow(10.0, rl / 20.0));
}

/* One-way cable loss in dB (still negative): the inverse of the Java CableLossToRL. */
JNIEXPORT jdouble JNICALL FN(TGetCableRL)(JNIEnv *env, jclass cls, jdouble rl)
{
	(void)env; (void)cls;
	return rl / 2.0;
}

/* atan2 in degrees, in (-180, 180]. */
JNIEXPORT jdouble JNICALL FN(TGetPhaseDegrees)(JNIEnv *env, jobject obj, jdoubleArray sparam)
{
	double s[2], deg;
	(void)obj;
	get_doubles(env, sparam, s, 2);
	deg = atan2(s[1], s[0]) * 180.0 / M_PI;
	if (deg <= -180.0)
		deg += 360.0;
	return deg;
}

/* Linear |S| (the Touchstone MA column). */
JNIEXPORT jdouble JNICALL FN(TGetMagnLinearL)(JNIEnv *env, jobject obj, jdoubleArray sparam)
{
	double s[2];
	(void)obj;
	get_doubles(env, sparam, s, 2);
	return magn(s);
}

/* Called as (buf, k, window, N, out): out = mean of the [re, im] pairs of buf over the window
 * points centred on point k, cut off at 0 and N-1. Returns the number of points averaged. */
JNIEXPORT jint JNICALL FN(TGetSmoothData)(JNIEnv *env, jclass cls, jdoubleArray buf, jint k,
		jint window, jint n, jdoubleArray out)
{
	jsize len = (*env)->GetArrayLength(env, buf) / 2;
	jint lo, hi, j, count;
	double *v, res[2] = { 0.0, 0.0 };
	(void)cls;
	if (n > len)
		n = len;
	if (window < 1)
		window = 1;
	lo = k - (window - 1) / 2;
	hi = lo + window - 1;
	if (lo < 0)
		lo = 0;
	if (hi > n - 1)
		hi = n - 1;
	count = hi - lo + 1;
	if (count <= 0) {
		put_doubles(env, out, res, 2);
		return 0;
	}
	v = malloc(sizeof(double) * 2 * count);
	if (v == NULL)
		return 0;
	(*env)->GetDoubleArrayRegion(env, buf, 2 * lo, 2 * count, v);
	for (j = 0; j < count; j++) {
		res[0] += v[2 * j];
		res[1] += v[2 * j + 1];
	}
	free(v);
	res[0] /= count;
	res[1] /= count;
	put_doubles(env, out, res, 2);
	return count;
}

/* ---- distance to fault ---- */

/* Called by RefreshDTFParams as (start MHz, span MHz, t0' ns, T ns, N, window beta), where
 * t0' = t0 - dt + (T - dt)/(N-1)^2 and dt = T/(N-1). The display puts point k at t0 + k*dt, so
 * that shift is undone here and output k of TStartTransform lies exactly at t0 + k*dt. */
JNIEXPORT jint JNICALL FN(TSetDTFParam)(JNIEnv *env, jobject obj, jdouble start_mhz,
		jdouble span_mhz, jdouble t0_adj_ns, jdouble span_ns, jint n, jdouble beta)
{
	double t0 = t0_adj_ns;
	(void)env; (void)obj;
	if (n > 1) {
		double dt = span_ns / (n - 1);
		t0 = t0_adj_ns + dt - (span_ns - dt) / ((double)(n - 1) * (n - 1));
	}
	pthread_mutex_lock(&dtf_lock);
	dtf_start_mhz = start_mhz;
	dtf_span_mhz = span_mhz;
	dtf_t0_ns = t0;
	dtf_span_ns = span_ns;
	dtf_beta = beta;
	pthread_mutex_unlock(&dtf_lock);
	return 0;
}

/* Modified Bessel function I0 (power series), for the Kaiser window. */
static double bessel_i0(double x)
{
	double sum = 1.0, term = 1.0, q = x * x / 4.0;
	int m;
	for (m = 1; m < 200; m++) {
		term *= q / ((double)m * m);
		sum += term;
		if (term < sum * 1e-17)
			break;
	}
	return sum;
}

/* In place: buf holds N interleaved G(f_i) on the sweep grid; it becomes N interleaved
 * h(t_k) = sum_i w_i G_i exp(+j 2 pi f_i t_k) / sum_i w_i, f in MHz, t in ns (round trip),
 * w = Kaiser(beta). One reflection g*exp(-j 2 pi f tau) gives |h(tau)| = g. Re-entrant: the
 * settings are copied under the lock, all scratch is local. */
JNIEXPORT jint JNICALL FN(TStartTransform)(JNIEnv *env, jobject obj, jdoubleArray buf, jint n)
{
	double f0, fspan, t0, tspan, beta, df, dt, wsum = 0.0, i0_beta;
	double *in, *out, *w;
	jsize len = (*env)->GetArrayLength(env, buf) / 2;
	jint i, k;
	(void)obj;
	if (n > len)
		n = len;
	if (n <= 0)
		return 0;

	pthread_mutex_lock(&dtf_lock);
	f0 = dtf_start_mhz;
	fspan = dtf_span_mhz;
	t0 = dtf_t0_ns;
	tspan = dtf_span_ns;
	beta = dtf_beta;
	pthread_mutex_unlock(&dtf_lock);

	in = malloc(sizeof(double) * 2 * n);
	out = malloc(sizeof(double) * 2 * n);
	w = malloc(sizeof(double) * n);
	if (in == NULL || out == NULL || w == NULL) {
		free(in); free(out); free(w);
		return -1;
	}
	(*env)->GetDoubleArrayRegion(env, buf, 0, 2 * n, in);

	df = n > 1 ? fspan / (n - 1) : 0.0;
	dt = n > 1 ? tspan / (n - 1) : 0.0;
	i0_beta = bessel_i0(beta);
	for (i = 0; i < n; i++) {
		double x = n > 1 ? 2.0 * i / (n - 1) - 1.0 : 0.0;
		double r = 1.0 - x * x;
		w[i] = bessel_i0(beta * sqrt(r > 0.0 ? r : 0.0)) / i0_beta;
		wsum += w[i];
	}

	for (k = 0; k < n; k++) {
		double t = t0 + k * dt;
		/* phase at f_i = 2 pi f_i t 1e-3 (MHz * ns); rotate step by step, re-seeding every
		 * 64 points to keep rounding from building up */
		double sr = cos(2.0 * M_PI * df * t * 1e-3), si = sin(2.0 * M_PI * df * t * 1e-3);
		double pr = 0.0, pi = 0.0, accr = 0.0, acci = 0.0;
		for (i = 0; i < n; i++) {
			double gr, gi;
			if ((i & 63) == 0) {
				double ph = 2.0 * M_PI * (f0 + i * df) * t * 1e-3;
				pr = cos(ph);
				pi = sin(ph);
			}
			cmul(in[2 * i], in[2 * i + 1], pr, pi, &gr, &gi);
			accr += w[i] * gr;
			acci += w[i] * gi;
			cmul(pr, pi, sr, si, &pr, &pi);
		}
		out[2 * k] = accr / wsum;
		out[2 * k + 1] = acci / wsum;
	}
	(*env)->SetDoubleArrayRegion(env, buf, 0, 2 * n, out);
	free(in); free(out); free(w);
	return 0;
}

/* Round-trip time (ns) to one-way distance (m). */
JNIEXPORT jdouble JNICALL FN(TDTFTime2Distance)(JNIEnv *env, jclass cls, jdouble t_ns, jdouble vf)
{
	(void)env; (void)cls;
	return t_ns * 1e-9 * LIGHT_SPEED * vf / 2.0;
}

JNIEXPORT jdouble JNICALL FN(TDTFDistance2Time)(JNIEnv *env, jclass cls, jdouble d_m, jdouble vf)
{
	(void)env; (void)cls;
	return 2.0 * d_m / (LIGHT_SPEED * vf) * 1e9;
}

/* Alias-free one-way range (m) for n points from sf to ef (Hz). */
JNIEXPORT jdouble JNICALL FN(TMaxDTFValue)(JNIEnv *env, jclass cls, jdouble sf, jdouble ef,
		jint n, jdouble vf)
{
	(void)env; (void)cls;
	if (ef == sf)
		return HUGE_VAL;
	return (n - 1) * LIGHT_SPEED * vf / (2.0 * (ef - sf));
}

/* ---- calibration (term order: see the top of this file) ---- */

/* raw = measured open, short, load; err = e00, e11, e10e01 from ideal standards (+1, -1, 0):
 * e00 = L; with A = O-L, B = S-L: e11 = (A+B)/(A-B), e10e01 = -2AB/(A-B).
 * Returns 0, or -1 if open and short coincide (no solution; err left all zero). */
JNIEXPORT jint JNICALL FN(TGetOnePortCalError)(JNIEnv *env, jobject obj, jdouble freq,
		jdoubleArray rawdata, jdoubleArray factordata)
{
	double m[6], e[6] = { 0, 0, 0, 0, 0, 0 };
	double ar, ai, br, bi, dr, di, pr, pi;
	(void)obj; (void)freq;
	get_doubles(env, rawdata, m, 6);
	ar = m[0] - m[4]; ai = m[1] - m[5];
	br = m[2] - m[4]; bi = m[3] - m[5];
	dr = ar - br; di = ai - bi;
	if (dr == 0.0 && di == 0.0) {
		put_doubles(env, factordata, e, 6);
		return -1;
	}
	e[0] = m[4];
	e[1] = m[5];
	cdiv(ar + br, ai + bi, dr, di, &e[2], &e[3]);
	cmul(ar, ai, br, bi, &pr, &pi);
	cdiv(-2.0 * pr, -2.0 * pi, dr, di, &e[4], &e[5]);
	put_doubles(env, factordata, e, 6);
	return 0;
}

/* out = (m - e00) / (e10e01 + e11 (m - e00)). */
JNIEXPORT jint JNICALL FN(TOnePortCorrect)(JNIEnv *env, jobject obj, jdoubleArray rawdata,
		jdoubleArray outdata, jdoubleArray errdata)
{
	double m[2], e[6], o[2], xr, xi, yr, yi;
	(void)obj;
	get_doubles(env, rawdata, m, 2);
	get_doubles(env, errdata, e, 6);
	xr = m[0] - e[0];
	xi = m[1] - e[1];
	cmul(e[2], e[3], xr, xi, &yr, &yi);
	cdiv(xr, xi, e[4] + yr, e[5] + yi, &o[0], &o[1]);
	put_doubles(env, outdata, o, 2);
	return 0;
}

/* out = raw / term, the one complex division both response corrections make. */
static jint divide_by_term(JNIEnv *env, jdoubleArray rawdata, jdoubleArray outdata, jdoubleArray termdata)
{
	double m[2], t[2], o[2];
	get_doubles(env, rawdata, m, 2);
	get_doubles(env, termdata, t, 2);
	cdiv(m[0], m[1], t[0], t[1], &o[0], &o[1]);
	put_doubles(env, outdata, o, 2);
	return 0;
}

/* Open-only correction: out = m / open_measured * G_open (ideal open, +1). */
JNIEXPORT jint JNICALL FN(TCorrectOpen)(JNIEnv *env, jobject obj, jdoubleArray rawdata,
		jdoubleArray outdata, jdoubleArray opendata)
{
	(void)obj;
	return divide_by_term(env, rawdata, outdata, opendata);
}

/* Transmission tracking from a thru measurement (ideal thru = 1): err = thru measured. */
JNIEXPORT jint JNICALL FN(TGetResponseCalError)(JNIEnv *env, jobject obj, jdouble freq,
		jdoubleArray rawdata, jdoubleArray errdata)
{
	double m[2];
	(void)obj; (void)freq;
	get_doubles(env, rawdata, m, 2);
	put_doubles(env, errdata, m, 2);
	return 0;
}

/* out = m / tracking term (user thru or factory term 3). */
JNIEXPORT jint JNICALL FN(TResponseCorrect)(JNIEnv *env, jobject obj, jdoubleArray rawdata,
		jdoubleArray outdata, jdoubleArray termdata)
{
	(void)obj;
	return divide_by_term(env, rawdata, outdata, termdata);
}

/* ---- USB helpers (little-endian, as the device speaks) ---- */

static jint put_le(JNIEnv *env, jbyteArray b, jint off, uint64_t v, int n)
{
	jbyte le_bytes[8];
	int i;
	for (i = 0; i < n; i++)
		le_bytes[i] = (jbyte)((v >> (8 * i)) & 0xff);
	(*env)->SetByteArrayRegion(env, b, off, n, le_bytes);
	return n;
}

JNIEXPORT jint JNICALL FN(ShortToBytes)(JNIEnv *env, jclass cls, jshort v, jbyteArray b, jint off)
{
	(void)cls;
	return put_le(env, b, off, (uint16_t)v, 2);
}

JNIEXPORT jint JNICALL FN(IntToBytes)(JNIEnv *env, jclass cls, jint v, jbyteArray b, jint off)
{
	(void)cls;
	return put_le(env, b, off, (uint32_t)v, 4);
}

JNIEXPORT jint JNICALL FN(DoubleToBytes)(JNIEnv *env, jclass cls, jdouble v, jbyteArray b, jint off)
{
	uint64_t bits;
	(void)cls;
	memcpy(&bits, &v, 8);
	return put_le(env, b, off, bits, 8);
}

static double le_float(const jbyte *p)
{
	uint32_t u = (uint32_t)(uint8_t)p[0] | (uint32_t)(uint8_t)p[1] << 8
		| (uint32_t)(uint8_t)p[2] << 16 | (uint32_t)(uint8_t)p[3] << 24;
	float f;
	memcpy(&f, &u, 4);
	return f;
}

/* Decodes `records` raw records (layout at the top of this file) into buf, 16 doubles a point.
 * ratio != 0: formats 0/1 give A/R; ratio == 0 (spectrum): A alone. Returns the points decoded. */
JNIEXPORT jint JNICALL FN(CalcRawC)(JNIEnv *env, jclass cls, jdoubleArray buf, jbyteArray raw,
		jint records, jint format, jint ratio)
{
	int recsize = format == 2 ? 64 : 24;
	jsize rawlen = (*env)->GetArrayLength(env, raw);
	jsize buflen = (*env)->GetArrayLength(env, buf);
	jbyte *bytes;
	jint j;
	(void)cls;
	if (records > rawlen / recsize)
		records = rawlen / recsize;
	if (records > buflen / 16)
		records = buflen / 16;
	if (records <= 0)
		return 0;
	bytes = malloc((size_t)records * recsize);
	if (bytes == NULL)
		return 0;
	(*env)->GetByteArrayRegion(env, raw, 0, records * recsize, bytes);
	for (j = 0; j < records; j++) {
		const jbyte *p = bytes + (size_t)j * recsize;
		double v[16];
		int q;
		if (format == 2) {
			for (q = 0; q < 16; q++)
				v[q] = le_float(p + 4 * q);
			(*env)->SetDoubleArrayRegion(env, buf, 16 * j, 16, v);
		} else {
			double rr = le_float(p), ri = le_float(p + 4);
			double ar = le_float(p + 8), ai = le_float(p + 12);
			if (ratio != 0)
				cdiv(ar, ai, rr, ri, &v[0], &v[1]);
			else {
				v[0] = ar;
				v[1] = ai;
			}
			(*env)->SetDoubleArrayRegion(env, buf, 16 * j, 2, v);
		}
	}
	free(bytes);
	return records;
}
