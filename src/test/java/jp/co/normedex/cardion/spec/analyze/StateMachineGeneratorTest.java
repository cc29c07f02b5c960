package jp.co.normedex.cardion.spec.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Analyses the README's example through Juman and KNP (parse.sh and the stand-ins, which the build
 * puts ahead on PATH) as a caller of StateMachineGenerator does.
 */
class StateMachineGeneratorTest {

	@TempDir
	Path dir;

	@Test
	void jumanKnpAnalysis() throws Exception {
		StateMachineGenerator generator = StateMachineGenerator.getInstance();
		generator.setAnalyzerType(1);
		generator.generateStateMachine(new File("example/spec.txt"), "LIGHT");
		assertEquals(0, generator.getErrorCode());
		File out = dir.resolve("ss.txt").toFile();
		generator.saveResult(out);
		String uml = Files.readString(out.toPath());
		assertTrue(uml.startsWith("@startuml{LIGHT.png}"), uml);
		assertTrue(uml.contains("[*] --> 電源OFF状態"), uml);
		assertTrue(uml.contains("電源OFF状態 --> 電源ON状態 : 電源ボタン"), uml);
		assertTrue(uml.contains("電源ON状態 --> タイマー状態 : タイマーボタン"), uml);
		assertTrue(uml.contains("タイマー状態 --> 電源OFF状態 : 電源ボタン"), uml);
		assertTrue(Files.readString(dir.resolve("ssxml.txt")).contains("<name>タイマー状態</name>"));

		// A failed generation leaves no failure behind for the next one.
		SparkCodeGenerator scgen = SparkCodeGenerator.getInstance();
		scgen.generate(null, null, null, null);
		assertEquals(1, scgen.getResultCode());
		scgen.generate(generator.getStateMachine(), generator.getCardionDictionary(), generator.getDefinedParameters(), generator.getRuigiMap());
		assertEquals(0, scgen.getResultCode());
	}
}
