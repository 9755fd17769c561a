/*
 * Particle fireworks for net.brironix.app.comm.ani.Fireworks.
 * A firework throws a ring of particles that slow down, fall and fade. The frame is kept at the
 * engine's size, with fading trails, and handed out at twice that size as ARGB_8888 pixels
 * (alpha premultiplied, as a Bitmap holds them): 0xAARRGGBB ints, bytes R, G, B, A on Android.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <time.h>

typedef struct {
	float x, y, vx, vy;
	int age;
	uint32_t color;
} Particle;

typedef struct {
	int width, height, maxParticles, burstParticles, lifeFrames;
	float speed;
	uint32_t bgColor;	/* premultiplied */
	int count;
	Particle *particles;
	uint32_t *frame;	/* width * height premultiplied 0xAARRGGBB pixels, transparent where nothing burns */
	unsigned int seed;
} Engine;

#define GRAVITY 0.04f
#define DRAG 0.96f

static jfieldID engineField(JNIEnv *env, jobject thiz)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mEngine", "J");
}

static Engine *getEngine(JNIEnv *env, jobject thiz)
{
	return (Engine *) (intptr_t) (*env)->GetLongField(env, thiz, engineField(env, thiz));
}

/* 0 .. 1 */
static float rnd(Engine *e)
{
	e->seed = e->seed * 1103515245u + 12345u;
	return (e->seed >> 8) / 16777216.0f;
}

/* each channel of c times k / 256 */
static uint32_t scale(uint32_t c, unsigned int k)
{
	return (((c >> 24) * k >> 8) << 24) | ((((c >> 16) & 0xff) * k >> 8) << 16)
			| ((((c >> 8) & 0xff) * k >> 8) << 8) | ((c & 0xff) * k >> 8);
}

/* channel by channel sum, each at most 255 */
static uint32_t add(uint32_t a, uint32_t b)
{
	uint32_t r = 0;
	int s;
	for (s = 0; s < 32; s += 8) {
		unsigned int v = ((a >> s) & 0xff) + ((b >> s) & 0xff);
		r |= (uint32_t) (v > 255 ? 255 : v) << s;
	}
	return r;
}

JNIEXPORT void JNICALL Java_net_brironix_app_comm_ani_Fireworks_init(JNIEnv *env, jobject thiz,
		jint width, jint height, jint maxParticles, jint burstParticles, jint lifeFrames, jint speed, jint bgColor)
{
	Engine *e = getEngine(env, thiz);

	if (e) {
		free(e->particles);
		free(e->frame);
		free(e);
	}
	e = calloc(1, sizeof(Engine));
	e->width = width > 0 ? width : 1;
	e->height = height > 0 ? height : 1;
	e->maxParticles = maxParticles > 0 ? maxParticles : 0;
	e->burstParticles = burstParticles;
	e->lifeFrames = lifeFrames > 0 ? lifeFrames : 1;
	e->speed = speed / 10.0f;
	e->bgColor = (scale((uint32_t) bgColor | 0xff000000u, ((uint32_t) bgColor >> 24) + 1) & 0xffffff) | ((uint32_t) bgColor & 0xff000000u);
	e->particles = calloc(e->maxParticles + 1, sizeof(Particle));
	e->frame = calloc((size_t) e->width * e->height, sizeof(uint32_t));
	e->seed = (unsigned int) time(NULL);
	(*env)->SetLongField(env, thiz, engineField(env, thiz), (jlong) (intptr_t) e);
}

JNIEXPORT jboolean JNICALL Java_net_brironix_app_comm_ani_Fireworks_isInitialized(JNIEnv *env, jobject thiz)
{
	return getEngine(env, thiz) != NULL;
}

JNIEXPORT void JNICALL Java_net_brironix_app_comm_ani_Fireworks_touchEventDown(JNIEnv *env, jobject thiz, jint x, jint y)
{
	Engine *e = getEngine(env, thiz);
	uint32_t color;
	int i;

	if (!e)
		return;
	/* one bright colour a firework: one channel full, one at random, one dim, in random order */
	i = (int) (rnd(e) * 3) * 8;
	color = 0xff000000u | 0xffu << i | (uint32_t) (rnd(e) * 255) << (i + 8) % 24 | 0x28u << (i + 16) % 24;
	for (i = 0; i < e->burstParticles && e->count < e->maxParticles; i++) {
		Particle *p = &e->particles[e->count++];
		float vx, vy, d;
		/* a direction in the outer part of the unit disc, so the burst opens as a ring */
		do {
			vx = rnd(e) * 2 - 1;
			vy = rnd(e) * 2 - 1;
			d = vx * vx + vy * vy;
		} while (d > 1 || d < 0.5f);
		p->x = x;
		p->y = y;
		p->vx = vx * e->speed;
		p->vy = vy * e->speed;
		p->age = (int) (rnd(e) * e->lifeFrames / 4);
		p->color = color;
	}
}

JNIEXPORT void JNICALL Java_net_brironix_app_comm_ani_Fireworks_update(JNIEnv *env, jobject thiz)
{
	Engine *e = getEngine(env, thiz);
	int i, n;

	if (!e)
		return;
	/* trails: the last frame keeps 3/4 of its light */
	n = e->width * e->height;
	for (i = 0; i < n; i++)
		e->frame[i] = scale(e->frame[i], 192);

	for (i = 0; i < e->count; ) {
		Particle *p = &e->particles[i];
		int px, py;

		p->x += p->vx;
		p->y += p->vy;
		p->vx *= DRAG;
		p->vy = p->vy * DRAG + GRAVITY;
		px = (int) p->x;
		py = (int) p->y;
		if (++p->age >= e->lifeFrames || py >= e->height || p->x < 0 || px >= e->width) {
			/* burnt out or off the screen: the last particle takes its place */
			*p = e->particles[--e->count];
			continue;
		}
		if (py >= 0)
			e->frame[py * e->width + px] = add(e->frame[py * e->width + px],
					scale(p->color, 256 * (e->lifeFrames - p->age) / e->lifeFrames));
		i++;
	}
}

JNIEXPORT void JNICALL Java_net_brironix_app_comm_ani_Fireworks_getPixels2(JNIEnv *env, jobject thiz, jobject pixels)
{
	Engine *e = getEngine(env, thiz);
	uint32_t *out = (*env)->GetDirectBufferAddress(env, pixels);
	int x, y, w2;

	if (!e || !out || (*env)->GetDirectBufferCapacity(env, pixels) < (jlong) e->width * e->height * 4)
		return;
	w2 = e->width * 2;
	for (y = 0; y < e->height; y++) {
		uint32_t *row = out + (size_t) y * 2 * w2;
		for (x = 0; x < e->width; x++) {
			uint32_t c = e->frame[y * e->width + x];
			/* the frame over the background */
			c = add(c, scale(e->bgColor, 256 - (c >> 24)));
#ifdef __ANDROID__
			/* there ARGB_8888 is kept as bytes R, G, B, A */
			c = (c & 0xff00ff00u) | (c >> 16 & 0xff) | (c & 0xff) << 16;
#endif
			row[2 * x] = row[2 * x + 1] = row[w2 + 2 * x] = row[w2 + 2 * x + 1] = c;
		}
	}
}
