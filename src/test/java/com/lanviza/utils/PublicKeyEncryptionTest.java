/*
 * Checks how setPublicKey changes what a session sends to the server the harness runs. With a
 * 2048-bit RSA key, the start request reports encrypted as true, and type 16 events carry the AES
 * key and IV wrapped with that key, so the logged message and a screenshot decrypt back to text
 * and a PNG. With unreadable text, or a key too small to wrap the AES key, 29 shows up in the
 * session's statuses, no type 16 event is sent, and the message arrives as plain Base64. Each test
 * ends the session and waits for 19 before it reads what was recorded.
 */
package com.lanviza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.lanviza.session.SessionController;
import com.lanviza.session.StubHarness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.lanviza.LanvizaStub;

/**
 * setPublicKey as a host app calls it: the session's AES key reaches the server wrapped with the
 * public key, and logs and screenshots sent afterwards are encrypted with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicKeyEncryptionTest extends StubHarness {

	@Test
	public void logsAndScreenshotsDecryptWithTheWrappedKey() throws Exception {
		// Only this pair's private half is kept, and it has to unwrap every key event below.
		KeyPair owner = rsaKeyPair();
		// Only this test lists screenshots in the app's features, and only this test waits for a
		// screenshot.
		stub.addApp(TOKEN).features = "screenshots";
		SessionController controller = controller(stub);
		controller.setPublicKey(publicKeyText(owner));
		controller.setPublicKey(publicKeyText(rsaKeyPair()));
		begin(controller);
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		assertEquals("true", session.start.get("encrypted"));
		// The server hands back the same growing list for this session, so the wait below sees
		// screenshots that arrive later.
		List<LanvizaStub.Screenshot> shots = stub.screenshots(session.token);
		// setup() takes the Activity through create, start and resume before the wait for the
		// first screenshot.
		Robolectric.buildActivity(Activity.class).setup();
		await(() -> !shots.isEmpty());
		controller.logInfo("Checkout", "card accepted");
		controller.endSession();
		await(() -> statuses(session).contains(19));

		List<JSONObject> keyEvents = session.events(16);
		assertFalse(keyEvents.isEmpty());
		byte[] key = unwrap(owner, keyEvents.get(0).getString("aesKey"));
		byte[] iv = unwrap(owner, keyEvents.get(0).getString("aesIv"));
		// 32 bytes is an AES-256 key, and 16 bytes is one AES block, the IV length CBC needs.
		assertEquals(32, key.length);
		assertEquals(16, iv.length);
		// The second key was ignored: every key event unwraps with the first one to the same key.
		for (JSONObject keyEvent : keyEvents) {
			assertEquals(28, keyEvent.getInt("type"));
			assertEquals(Base64.getEncoder().encodeToString(key),
				Base64.getEncoder().encodeToString(unwrap(owner, keyEvent.getString("aesKey"))));
		}
		assertEquals("card accepted", new String(aesDecrypt(key, iv, checkoutMessage(session)), StandardCharsets.UTF_8));
		// decodeByteArray returns null for bytes it cannot read as an image, so a non-null bitmap
		// shows the decryption gave a real image.
		byte[] png = aesDecrypt(key, iv, shots.get(0).image);
		assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
	}

	@Test
	public void invalidKeyRecordsStatus29AndSendsPlainData() throws Exception {
		stub.addApp(TOKEN);
		SessionController controller = controller(stub);
		controller.setPublicKey("not a public key");
		begin(controller);
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		controller.logInfo("Checkout", "card accepted");
		controller.endSession();
		await(() -> statuses(session).contains(19));

		assertTrue(statuses(session).contains(29));
		assertEquals("false", session.start.get("encrypted"));
		assertTrue(session.events(16).isEmpty());
		// Without encryption the Base64 message decodes straight to the logged text.
		assertEquals("card accepted", new String(checkoutMessage(session), StandardCharsets.UTF_8));
	}

	@Test
	public void keyTooShortToWrapTheAesKeyKeepsLogsPlain() throws Exception {
		stub.addApp(TOKEN);
		SessionController controller = controller(stub);
		// Unlike the other tests, the key is set here after the session has begun.
		begin(controller);
		LanvizaStub.Recorded session = stub.sessions(TOKEN).get(0);
		// A 384-bit RSA key reads as a key, but the wrapped AES key doesn't fit in its block.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
		// A 384-bit modulus is 48 bytes, and PKCS#1 v1.5 padding takes 11, which leaves 37 bytes;
		// a 32-byte key written as Base64 is 44 characters, so it cannot be wrapped.
		generator.initialize(384);
		controller.setPublicKey(publicKeyText(generator.generateKeyPair()));
		controller.logInfo("Checkout", "card accepted");
		controller.endSession();
		await(() -> statuses(session).contains(19));

		assertTrue(statuses(session).contains(29));
		assertTrue(session.events(16).isEmpty());
		assertEquals("card accepted", new String(checkoutMessage(session), StandardCharsets.UTF_8));
	}

	/**
	 * The message bytes of the encrypted-log event the test logged under the tag Checkout.
	 */
	private static byte[] checkoutMessage(LanvizaStub.Recorded session) throws Exception {
		for (JSONObject line : session.events(2)) {
			if ("Checkout".equals(line.getString("tag"))) {
				return Base64.getDecoder().decode(line.getString("message"));
			}
		}
		// Failing with an assertion gives a clear message instead of returning null into the
		// decryption.
		throw new AssertionError("no Checkout line");
	}

	private static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 2048 bits gives a 256-byte block, or 245 bytes after padding, which is room enough for
		// the 44-character Base64 key.
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static String publicKeyText(KeyPair pair) {
		// getEncoded gives the X.509 SubjectPublicKeyInfo DER bytes, and setPublicKey receives
		// them as Base64 text.
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	/**
	 * A wrapped value is the Base64 of an RSA block holding the Base64 of the bytes.
	 */
	private static byte[] unwrap(KeyPair owner, String wrapped) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, owner.getPrivate());
		// The decoding runs in two layers: the outer Base64 gives the RSA block, and the decrypted
		// block is itself Base64 of the raw bytes.
		return Base64.getDecoder().decode(rsa.doFinal(Base64.getDecoder().decode(wrapped)));
	}

	private static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		// A wrong key or IV usually fails here on the padding check, and a wrong IV alone garbles
		// the first block.
		return aes.doFinal(data);
	}
}
