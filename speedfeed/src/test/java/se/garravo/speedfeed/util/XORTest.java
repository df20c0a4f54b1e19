/*
 * Checks where XOR starts in the key and how it wraps.
 */
package se.garravo.speedfeed.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class XORTest {

	@Test
	void startIndexPicksTheKeyPositionAndTheKeyWraps() {
		byte[] key = { 1, 2, 3 };
		byte[] value = { 0, 0, 0, 0, 0 };
		// Start 5 with a 3-byte key begins at index 5 % 3 = 2 (value 3) and then wraps, giving
		// 3,1,2,3,1; start 2 uses the same positions, so the second pass restores the zeros.
		new XOR().onXor(value, key, 5);
		assertArrayEquals(new byte[] { 3, 1, 2, 3, 1 }, value);

		new XOR().onXor(value, key, 2);
		assertArrayEquals(new byte[5], value);
	}
}
