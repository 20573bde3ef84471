package com.dalmerix.auraseries.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks values at random, each in proportion to its weight. A value with weight 0 is never
 * picked.
 */
public class WeightedRandomBag<T> {
	
	private class Entry {
		private double accumulatedWeight;
		private T value;
	}
	
	private List<Entry> entries = new ArrayList<>();
	private double accumulatedWeight;
	private Random random = new Random();
	
	public void add(T value, double weight) {
		accumulatedWeight += weight;
		Entry e = new Entry();
		e.value = value;
		e.accumulatedWeight = accumulatedWeight;
		entries.add(e);
	}
	
	/**
	 * Returns null when the bag is empty or every weight is 0.
	 */
	public T getRandom() {
		double r = random.nextDouble() * accumulatedWeight;
		for(Entry e : entries) {
			// Strictly greater, so an entry that adds no weight can never be the one reached.
			if(e.accumulatedWeight > r) {
				return e.value;
			}
		}
		return null;
	}
	
}
