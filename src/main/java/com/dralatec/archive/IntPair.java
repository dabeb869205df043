/*
 * Both constructors ignore their arguments, so an IntPair stores nothing.
 */
package com.dralatec.archive;

public final class IntPair
{
	public IntPair(int x, int y)
	{
	}
	
	public IntPair(int[] o1, int[] o2)
	{
	}
}
