package jp.co.normedex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class OrderedVectorTest {

	@Test
	void addedValuesAreSortedBeforeSearch() {
		OrderedVector vector = new OrderedVector((o1, o2) -> ((Integer) o1).compareTo((Integer) o2));
		vector.addValues(Arrays.asList(5, 1, 4, 2, 3).iterator());
		assertEquals(1, vector.elementAt(0));
		assertEquals(3, vector.indexOf(4));
	}
}
