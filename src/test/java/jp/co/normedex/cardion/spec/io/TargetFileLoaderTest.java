package jp.co.normedex.cardion.spec.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TargetFileLoaderTest {

	@Test
	void unsupportedExtensionIsNoTarget() {
		assertEquals(-2, TargetFileLoader.isTargetFile("notes.txt"));
		assertEquals(-1, TargetFileLoader.isTargetFile("src/Main.java"));
	}
}
