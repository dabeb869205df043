/*
 * Static bit-count helpers, each scanning a fixed bit window rather than the whole word; they
 * share no state and can be called in any order.
 */
package app.game;

public abstract class BitCounter
{
	public static int countSetBitsLong(long value)
	{  
	    int c = 0;
	    
	    // Covers only the low 56 bits as 14 nibbles, and a zero nibble skips its four bit tests;
	    // for example 0x13 counts 2 plus 1, giving 3.
	    for (int j = 0; j < 14; j++)
	    {
	    	if (((value >> (j << 2)) & 0xfL) != 0L) { for (int k = 0; k < 4; k++) if (((value >> ((j << 2) + k)) & 0x1) > 0) c++; }
	    }

	    return c;  
	}
	
	public static int countSetBits(int value)
	{  
	    int c = 0;
	    // Only the low 8 bits count, so 0x1FF gives 8.
	    for (int j = 0; j < 8; j++)
	    {
	    	if (((value >> j) & 0x1) > 0) c++;
	    }
	    return c;  
	}
	
	public static int countSetBitsInArray(int[] values)
	{  
	    int c = 0;
	    // Reads values[0] to values[13], so the array needs 14 entries, and each entry adds only
	    // its low 8 bits.
	    for (int j = 0; j < 14; j++)
	    {
	    	if (values[j] != 0) for (int l = 0; l < 8; l++) if (((values[j] >> l) & 0x1) > 0) c++;
	    }
	    return c;  
	}

	public static int countSetBitsInRange(long value, int begin, int end)
	{  
	    int c = 0;
	    // begin is inclusive and end exclusive, so begin equal to end gives 0.
	    for (int j = begin; j < end; j++)
	    {
	    	if (((value >> j) & 0x1) > 0) c++;
	    }
	    return c;  
	}
	
	public static int countSetBitsInArrayRange(int[] values, int begin, int end)
	{  
	    int c = 0;
	    for (int j = begin; j < end; j++)
	    {
	    	c += countSetBitsLong(values[j]);
	    }
	    
	    return c;  
	}
}
