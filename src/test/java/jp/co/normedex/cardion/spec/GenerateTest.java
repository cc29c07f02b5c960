package jp.co.normedex.cardion.spec;

import static jp.co.normedex.cardion.spec.CardionSpecManagerTest.runMain;
import static jp.co.normedex.cardion.spec.CardionSpecManagerTest.runMainWithPath;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generates from the README's example specification through MeCab and the CaboCha stand-in.
 */
class GenerateTest {

	static final String EXAMPLE = "example/spec.txt";

	@TempDir
	Path dir;

	String read(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void stateMachineWithPackageName() throws Exception {
		runMain("-g", "sm", "-t", "LIGHT", "-i", EXAMPLE, "-o", dir.resolve("spec.txt").toString());
		String uml = read("spec.txt");
		assertTrue(uml.startsWith("@startuml{LIGHT.png}"), uml);
		assertTrue(uml.contains("[*] --> 電源OFF状態"), uml);
		assertTrue(uml.contains("電源OFF状態 --> 電源ON状態 : 電源ボタン"), uml);
		assertTrue(uml.contains("電源ON状態 --> 電源OFF状態 : 電源ボタン"), uml);
		assertTrue(uml.contains("電源ON状態 --> タイマー状態 : タイマーボタン"), uml);
		assertTrue(uml.contains("タイマー状態 --> 電源OFF状態 : 電源ボタン"), uml);
		String xml = read("specxml.txt");
		assertTrue(xml.contains("<stateSymbol id=\"3\">\n<name>タイマー状態</name>"), xml);
		assertTrue(xml.contains("<transition  id=\"6\" sourcesymbol=\"2\" targetsymbol=\"3\">"), xml);
		assertFalse(Files.exists(dir.resolve("body.txt")));
	}

	@Test
	void sparkCodeByDefault() throws Exception {
		// A folder whose name holds "spec" keeps its name for the other outputs.
		dir = Files.createDirectory(dir.resolve("specs"));
		runMain("-i", EXAMPLE, "-o", dir.resolve("spec.txt").toString());
		String spec = read("spec.txt");
		assertTrue(spec.contains("package CARDION_SPEC"), spec);
		assertTrue(spec.contains("type Event_Type is (E_POWER_BUTTON, E_TIMER_BUTTON);"), spec);
		assertTrue(spec.contains("type Internal_State_Type is (S_POWER_OFF, S_POWER_ON, S_TIMER"), spec);
		assertTrue(spec.matches("(?s).*MAX_TIME +: +constant +Integer := 60;.*"), spec);
		String body = read("body.txt");
		assertTrue(body.contains("package body CARDION_SPEC"), body);
		assertTrue(body.matches("(?s).*when S_TIMER =>\\s+case E is\\s+when E_POWER_BUTTON =>\\s+iState := S_POWER_OFF;.*"), body);
		assertTrue(read("ss.txt").contains("電源ON状態 --> タイマー状態 : タイマーボタン"));
		assertTrue(read("ssxml.txt").contains("<name>電源OFF状態</name>"));
	}

	@Test
	void keywordsFromInstallDirectory() throws Exception {
		Path spec = dir.resolve("input.txt");
		Files.writeString(spec, Files.readString(Path.of(EXAMPLE))
				.replace("3．", "タイマーが満了すると，タイマー状態から電源ON状態に遷移する．\n3．"));
		File keywords = new File("target/stateKeywords.txt");
		String out = dir.resolve("spec.txt").toString();
		runMain("-g", "sm", "-i", spec.toString(), "-o", out);
		assertTrue(read("spec.txt").contains("タイマー状態 --> 電源ON状態\n"));
		try {
			Files.writeString(keywords.toPath(), "triggerkey:満了\n");
			runMain("-g", "sm", "-i", spec.toString(), "-o", out);
		} finally {
			keywords.delete();
		}
		assertTrue(read("spec.txt").contains("タイマー状態 --> 電源ON状態 : タイマー\n"));
	}

	@Test
	void valueOnNextLineAndAlias() throws Exception {
		// The dictionary names 点灯状態 only; the alias line lets 電源ON状態 stand for it. A numbered
		// line that ends with "。" is a sentence, not a heading.
		Path spec = dir.resolve("input.txt");
		Files.writeString(spec, Files.readString(Path.of(EXAMPLE))
				.replace("2．　状態遷移\n", "2．　状態遷移\n点灯状態　別名：電源ON状態\n")
				.replace("電源ボタンを押下すると，タイマー状態から電源OFF状態に遷移する．", "4　電源ボタンを押下すると，タイマー状態から電源OFF状態に遷移する。")
				.replace("電源ON状態,S_POWER_ON", "点灯状態,S_POWER_ON")
				.replace("60\n", "60\nMIN_LEVEL\n-5\n"));
		runMain("-i", spec.toString(), "-o", dir.resolve("spec.txt").toString());
		assertTrue(read("spec.txt").matches("(?s).*MIN_LEVEL +: +constant +Integer := -5;.*"), read("spec.txt"));
		assertTrue(read("ss.txt").contains("電源OFF状態 --> 電源ON状態 : 電源ボタン"), read("ss.txt"));
		assertTrue(read("ss.txt").contains("タイマー状態 --> 電源OFF状態"), read("ss.txt"));
	}

	@Test
	void parserMissingIsLoggedAndWritesNothing() throws Exception {
		File log = new File("target/logs/cardionSpecLog.txt");
		runMainWithPath("/usr/bin:/bin", "-L", "-i", EXAMPLE, "-o", dir.resolve("spec.txt").toString());
		String text = Files.readString(log.toPath());
		assertTrue(text.contains("Start Cardion.spec"), text);
		assertTrue(text.contains("CaboCha のコマンドが見つかりません．"), text);
		assertFalse(Files.exists(dir.resolve("spec.txt")));
		assertFalse(Files.exists(dir.resolve("ss.txt")));
	}
}
