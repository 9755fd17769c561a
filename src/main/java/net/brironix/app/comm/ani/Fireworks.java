/*
 * Java face of a native particle engine: every method runs in libfireworks, and mEngine holds the
 * engine's native address. Call init once, then per frame touchEventDown for taps, update to
 * advance and getPixels2 to copy the frame out. For an engine of 240 by 400, the buffer must hold
 * 480 * 800 = 384000 ints.
 */
package net.brironix.app.comm.ani;

import java.nio.IntBuffer;

/**
 * Particle fireworks engine, written in C (libfireworks). It works at half the view size and
 * draws each frame at twice its size, as ARGB_8888 pixels for Bitmap.copyPixelsFromBuffer.
 * The caller loads the library before making one.
 */
public class Fireworks {
	// address of the native engine, 0 until init
	private long mEngine = 0;

	/**
	 * @param maxParticles particles alive at once at most
	 * @param burstParticles particles one firework throws out
	 * @param lifeFrames frames a particle lives while it falls and fades
	 * @param speed highest particle speed, in 1/10 pixel per frame
	 * @param bgColor ARGB colour the frame is cleared to (0 is transparent)
	 */
	public native void init(int width, int height, int maxParticles, int burstParticles, int lifeFrames, int speed, int bgColor);

	public native boolean isInitialized();

	// a firework goes off at (x, y), in engine coordinates
	public native void touchEventDown(int x, int y);

	// one frame on
	public native void update();

	// the frame at twice the engine's size into a direct buffer of (2 * width) * (2 * height) ints
	public native void getPixels2(IntBuffer pixels);
}
