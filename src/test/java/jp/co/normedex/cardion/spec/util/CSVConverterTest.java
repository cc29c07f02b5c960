package jp.co.normedex.cardion.spec.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CSVConverterTest {

	@Test
	void quotedValueStartingWithComma() {
		String[] items = {",x", "a\"b", ""};
		assertArrayEquals(items, CSVConverter.csvToStrings(CSVConverter.stringsToCSV(items)));
	}
}
