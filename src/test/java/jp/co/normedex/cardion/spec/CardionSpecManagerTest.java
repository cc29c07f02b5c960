package jp.co.normedex.cardion.spec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program's main in a forked JVM from the project root, as a user starts it: the install
 * directory is then target/.
 */
class CardionSpecManagerTest {

	@TempDir
	Path dir;

	/**
	 * Runs main with the given arguments, stubs/ ahead on PATH, and returns what it printed, stdout
	 * and stderr together.
	 */
	static String runMain(String... args) throws Exception {
		return runMainWithPath(new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"), args);
	}

	static String runMainWithPath(String path, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=UTF-8",
				"-cp", new File("target/classes").getAbsolutePath(), CardionSpecManager.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("PATH", path);
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	@Test
	void helpAndVersion() throws Exception {
		assertTrue(runMain("-h").contains("使用方法 : Cardion_spec"));
		assertTrue(runMain("-?", "-i").contains("-i filename    : 解析対象ファイルを指定する．"));
		assertTrue(runMain("-v").contains("Cardion_spec v.0.1"));
	}

	@Test
	void inputMistakesWriteNothing() throws Exception {
		File spec = dir.resolve("spec.txt").toFile();
		File input = dir.resolve("input.txt").toFile();
		Files.writeString(input.toPath(), "電源OFF状態で電源ボタンを押下すると，電源ON状態に遷移する．\n");

		assertTrue(runMain("-o", spec.getPath()).contains("解析対象ファイルを指定してください．"));
		assertTrue(runMain("-i", input.getPath(), "-o").contains("結果格納ファイルを指定してください．"));
		assertTrue(runMain("-i", input.getPath(), "-t").contains("結果格納ファイルを指定してください．"));
		assertFalse(spec.exists());

		String missing = runMain("-i", dir.resolve("none.txt").toString(), "-o", spec.getPath());
		assertTrue(missing.contains("none.txt]が見つかりませんでした．"), missing);
		assertFalse(spec.exists());

		File nodir = dir.resolve("nodir").toFile();
		String noOutDir = runMain("-i", input.getPath(), "-o", new File(nodir, "spec.txt").getPath());
		assertTrue(noOutDir.contains("ディレクトリが存在しません．"), noOutDir);
		assertTrue(noOutDir.contains("結果格納ファイルを指定してください．"), noOutDir);
		assertFalse(nodir.exists());
	}
}
