/*
 * Holds two fixed values together, set once in the constructor.
 */
package com.dalmerix.auraapi.objects;

public class Pair<A, B>
{
	public final A key;
	public final B value;
	
	public Pair(A key, B value)
	{
		this.key = key;
		this.value = value;
	}
}
