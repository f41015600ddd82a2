/*
 * Strict standard Base64 decoder. A static block fills a 128-entry table from ASCII to 6-bit
 * value, plus the reverse table. decode strips whitespace, requires a multiple of four characters
 * and decodes every group but the last with no padding allowed. It then handles the last group
 * with zero, one or two '=' and returns an array trimmed to the real byte count. Malformed input
 * yields null rather than an exception.
 */
package cn.selsatra.pay.common;

/**
 * base64 解码
 *
 */
public final class Base64Codec
{
	/**
     * 解码表
     */
    private static final byte[] DECODE_TABLE = new byte[128];
    /**
     * 编码表
     */
    private static final char[] ENCODE_TABLE = new char[64];

    /**
     * A-Z map to 0-25, a-z to 26-51, 0-9 to 52-61, '+' to 62 and '/' to 63; every other ASCII code
     * stays -1, which isBase64Char treats as invalid. ENCODE_TABLE is the inverse mapping.
     */
    static
    {
        for (int i = 0; i < 128; i++)
        {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--)
        {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--)
        {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--)
        {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int i = 0; i <= 25; i++)
        {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++)
        {
        	ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++)
        {
        	ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    
    
	public Base64Codec()
	{
		
	}
	
	 /**
     * Base64Codec的字符范围
     */
    private static boolean isBase64Char(char c)
    {
        // The c < 128 test comes first, so characters outside ASCII are rejected before they could
        // index past the 128-entry table.
        return (c < 128) && (Base64Codec.DECODE_TABLE[c] != -1);
    }

	
	 /**
     * Base64 解码(忽略空格符).
     *
     * @param value 解码数据
     * @return 解码后的数据
     */
    public static byte[] decode(String value)
    {
        if (value == null)
        {
            return null;
        }

        // 过滤
        char[] chars = value.toCharArray();
        // Whitespace is removed by compacting chars in place; length counts the kept characters,
        // and the array tail beyond it is ignored.
        int length = 0;
        if (chars != null)
        {
            int size = chars.length;
            for (int i = 0; i < size; i++)
            {
                char c = chars[i];
                if (c != ' ' && c != '\r' && c != '\n' && c != '\t')
                {
                	chars[length++] = chars[i];
                }
            }
        }
        // Counted after filtering: "QQ= =" has 4 characters and passes, while "QQ=" has 3 and
        // returns null.
        if (length % 4 != 0)
        {
            return null;
        }

        int quadruplesCount = length / 4;
        // Empty or whitespace-only input decodes to an empty array, not null.
        if (quadruplesCount == 0)
        {
            return new byte[0];
        }

        // Sized as if every group yields 3 bytes; a padded last group is copied into a shorter
        // array below.
        byte[] dest = new byte[3 * quadruplesCount];
        int destOffset = 0;

        int sourceOffset = 0;

        // 除最后一组4个字符，进行解码
        for (int i = 0; i < quadruplesCount - 1; i++)
        {
            char ch0 = chars[sourceOffset++];
            char ch1 = chars[sourceOffset++];
            char ch2 = chars[sourceOffset++];
            char ch3 = chars[sourceOffset++];

            if (!isBase64Char(ch0) || !isBase64Char(ch1) || !isBase64Char(ch2)
                    || !isBase64Char(ch3))
            {
                return null;
            }

            // For arrays byte index always in the range of [0-127],ArrayIndexOutOfflowException will be
            // never thrown
            byte b0 = DECODE_TABLE[ch0];
            byte b1 = DECODE_TABLE[ch1];
            byte b2 = DECODE_TABLE[ch2];
            byte b3 = DECODE_TABLE[ch3];

            // Four 6-bit values pack into three bytes: for "TWFu" the values 19, 22, 5, 46 give
            // 77, 97, 110.
            dest[destOffset++] = (byte) ((b0 << 2) | (b1 >> 4));
            dest[destOffset++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
            dest[destOffset++] = (byte) (b2 << 6 | b3);
        }

        char ch0 = chars[sourceOffset++];
        char ch1 = chars[sourceOffset++];
        if (!isBase64Char(ch0) || !isBase64Char(ch1))
        {
            return null;
        }
        byte b0 = DECODE_TABLE[ch0];
        byte b1 = DECODE_TABLE[ch1];

        char ch2 = chars[sourceOffset++];
        char ch3 = chars[sourceOffset++];
        if (isBase64Char(ch2) && isBase64Char(ch3))
        {
            byte b2 = DECODE_TABLE[ch2];
            byte b3 = DECODE_TABLE[ch3];

            dest[destOffset++] = (byte) ((b0 << 2) | (b1 >> 4));
            dest[destOffset++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
            dest[destOffset++] = (byte) (b2 << 6 | b3);
            return dest;
        }
        else if (isPadding(ch2) && isPadding(ch3))
        {
            // Two '=' mean one output byte, so the low 4 bits of b1 must be zero. "QQ==" gives 16,
            // 16, and (16<<2)|(16>>4) = 65 is kept; "QR==" has b1 = 17 and returns null.
            if ((b1 & 0xf) != 0)
            {
                return null;
            }

            // destOffset already equals 3*(quadruplesCount-1) here, so the single byte lands right
            // after the copied full groups.
            byte[] trimDest = new byte[3 * (quadruplesCount - 1) + 1];
            System.arraycopy(dest, 0, trimDest, 0, 3 * (quadruplesCount - 1));
            trimDest[destOffset] = (byte) ((b0 << 2) | (b1 >> 4));
            return trimDest;
        }
        else if (!isPadding(ch2) && isPadding(ch3))
        {
            byte b2 = DECODE_TABLE[ch2];
            // One '=' means two output bytes, so the low 2 bits of b2 must be zero.
            if ((b2 & 0x3) != 0)
            {
                return null;
            }

            byte[] trimDest = new byte[3 * (quadruplesCount - 1) + 2];
            System.arraycopy(dest, 0, trimDest, 0, 3 * (quadruplesCount - 1));
            trimDest[destOffset++] = (byte) ((b0 << 2) | (b1 >> 4));
            trimDest[destOffset] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));

            return trimDest;
        }
        else
        {
            // Any other mix, such as '=' followed by a letter, or a character outside the
            // alphabet, is rejected.
            return null;
        }
    }
    
    private static boolean isPadding(char octet)
    {
        return (octet == '=');
    }
}
