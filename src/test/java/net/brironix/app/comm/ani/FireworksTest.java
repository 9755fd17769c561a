package net.brironix.app.comm.ani;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FireworksTest {

	private static int[] frame(Fireworks f, IntBuffer buf) {
		f.getPixels2(buf);
		int[] px = new int[buf.capacity()];
		buf.get(0, px);
		return px;
	}

	private static int lit(int[] px) {
		int n = 0;
		for (int p : px)
			if (p != 0)
				n++;
		return n;
	}

	@Test
	public void frameChangesAfterTouchesAndUpdates() {
		System.loadLibrary("fireworks");
		Fireworks f = new Fireworks();
		assertFalse(f.isInitialized());
		f.init(100, 80, 10000, 150, 50, 50, 0);
		assertTrue(f.isInitialized());
		IntBuffer buf = ByteBuffer.allocateDirect(200 * 160 * 4).asIntBuffer();
		assertEquals(0, lit(frame(f, buf)));

		f.touchEventDown(50, 30);
		f.update();
		int[] first = frame(f, buf);
		assertTrue(lit(first) > 0);
		// at twice the size: each engine pixel is a 2x2 block, lit around (100, 60)
		for (int y = 0; y < 160; y += 2)
			for (int x = 0; x < 200; x += 2) {
				int p = first[y * 200 + x];
				assertTrue(p == first[y * 200 + x + 1] && p == first[(y + 1) * 200 + x] && p == first[(y + 1) * 200 + x + 1]);
				assertTrue(p == 0 || Math.abs(x - 100) < 20 && Math.abs(y - 60) < 20);
			}

		for (int i = 0; i < 5; i++)
			f.update();
		int[] later = frame(f, buf);
		assertNotEquals(lit(first), lit(later));
		f.touchEventDown(10, 70);
		f.update();
		assertTrue(lit(frame(f, buf)) > lit(later));

		// burnt out and faded: nothing left
		for (int i = 0; i < 100; i++)
			f.update();
		assertEquals(0, lit(frame(f, buf)));
	}
}
