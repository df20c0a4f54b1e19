package se.garravo.speedfeed.util;

public class XOR {

	// XORs val in place with a repeating key, starting at key position index
	public void onXor(byte[] val, byte[] key, int index) {
        // Null input or empty key leaves val unchanged.
        if (val == null || key == null || key.length <= 0) {
            return;
        }
        for (int r = 0, rk = index % key.length; r < val.length; r++, rk++) {
             val[r] = (byte) (val[r] ^ key[rk]);
             // Set to -1 so the loop's rk++ wraps back to key index 0.
             if (rk + 1 >= key.length) rk = -1;
        }
    }
}
