package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.pm.Signature;

import com.android.vending.licensing.ValidationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomObfuscatorTest {
	@Test
	public void roundTripsAndChecks() throws Exception {
		// Both statics are set before the instance is made.
		CustomObfuscator.androidId = "5f0e2c9a81b3d746"; // mask 0x21 with this signature
		CustomObfuscator.signature = new Signature(new byte[] {1, 2, 3, 4});
		CustomObfuscator o = new CustomObfuscator();
		String obfuscated = o.obfuscate("licensed:3");
		assertEquals("licensed:3", o.unobfuscate(obfuscated));
		assertThrows(ValidationException.class, () -> o.unobfuscate(obfuscated + "0"));

		String data = CustomObfuscator.obfuscateType2("mkey", 7, 5);
		// The key is matched without regard to case, so data made under mkey reads back under
		// MKEY, while a different key gives -1001.
		assertEquals(7, CustomObfuscator.unobfuscateType2(data, "MKEY"));
		assertEquals(-1001, CustomObfuscator.unobfuscateType2(data, "other"));
	}
}
