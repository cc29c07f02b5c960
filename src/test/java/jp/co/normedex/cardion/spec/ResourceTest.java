package jp.co.normedex.cardion.spec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceTest {

	@TempDir
	Path dir;

	@Test
	void messageFromXmlBundleWithArgument() {
		assertEquals("入力ファイル spec.txt が見つかりません．",
				Resource.getInstance().getMessage("checResNoBasefile", "spec.txt"));
	}

	@Test
	void otherBaseNameIsLoadedAndMissingOneThrows() {
		assertThrows(MissingResourceException.class, () -> new Resource("jp.co.normedex.cardion.spec.nosuch"));
	}

	@Test
	void japanesePropertiesAndCustomToolProperty() throws Exception {
		File file = dir.resolve("cardionspec.properties").toFile();
		Files.write(file.toPath(), "電源=ボタン\n".getBytes("Windows-31J"));
		Global.systemProperties = new NProperties(file);
		assertEquals("ボタン", Global.systemProperties.getProperty("電源"));
		Global.putCustomToolProperty("電源 ボタン", "押下");
		assertEquals("押下", Global.getCustomToolProperty("電源 ボタン"));
	}
}
