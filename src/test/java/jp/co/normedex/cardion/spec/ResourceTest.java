package jp.co.normedex.cardion.spec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResourceTest {

	@Test
	void messageFromXmlBundleWithArgument() {
		assertEquals("入力ファイル spec.txt が見つかりません．",
				Resource.getInstance().getMessage("checResNoBasefile", "spec.txt"));
	}
}
