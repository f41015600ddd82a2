/*
 * Unit checks for buildQuery's key ordering and optional encoding, and for what Base64Codec.decode
 * accepts and refuses.
 */
package cn.selsatra.pay.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PayRulesTest
{
	@Test
	public void buildQuerySortsKeysAndEncodesOnlyWhenAsked()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("subject", "钻石 x&1");
		params.put("app_id", "42");
		assertEquals("app_id=42&subject=钻石 x&1", PayUtils.buildQuery(params, false));
		// Each Chinese character becomes three percent-encoded UTF-8 bytes, the space becomes +
		// and & becomes %26; the raw form above leaves the & inside the value.
		assertEquals("app_id=42&subject=%E9%92%BB%E7%9F%B3+x%261", PayUtils.buildQuery(params, true));
	}

	@Test
	public void base64DecodesGoodAndPaddedInput()
	{
		assertArrayEquals("hello!".getBytes(StandardCharsets.UTF_8), Base64Codec.decode("aGVs\nbG8h"));
		assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Base64Codec.decode("aGVsbG8="));
		assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), Base64Codec.decode("aGk="));
		assertArrayEquals("h".getBytes(StandardCharsets.UTF_8), Base64Codec.decode("aA=="));
	}

	@Test
	public void base64RefusesBadInput()
	{
		// The test expects null for three data characters, for a character outside the Base64
		// alphabet, and for padded inputs whose last data character differs from the valid ones
		// above; a line break, as in the first decode test, is accepted.
		assertNull(Base64Codec.decode("aGV"));
		assertNull(Base64Codec.decode("a*Vs"));
		assertNull(Base64Codec.decode("aGl="));
		assertNull(Base64Codec.decode("aB=="));
	}
}
