package jp.co.normedex.cardion.spec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilityTest {

	@TempDir
	Path dir;

	@Test
	void detectsJapaneseEncodings() throws Exception {
		String text = "電源OFF状態で電源ボタンを押下すると，電源ON状態に遷移する．\n";
		for (String encoding : new String[] {"UTF-8", "EUC-JP", "Windows-31J"}) {
			File file = dir.resolve(encoding + ".txt").toFile();
			Files.write(file.toPath(), text.getBytes(encoding));
			assertEquals(encoding, FileUtility.detectFileEncoding(file));
		}
	}
}
