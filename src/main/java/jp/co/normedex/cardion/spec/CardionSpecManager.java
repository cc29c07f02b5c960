/*
 * Command-line entry point. It reads options, checks the input and output paths, sets up file
 * logging, and then runs the state machine generator on the input file. In the default "spark"
 * mode it also runs the code generator on the generator's results. checkSelectFile and the option
 * parser add messages to the shared static list errmsgs_, and main stops before generating if that
 * list holds any message. One "-o" name yields three output files. They are deleted before
 * generation and are written only when the generators report a zero result code.
 */
package jp.co.normedex.cardion.spec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.co.normedex.cardion.spec.analyze.SparkCodeGenerator;
import jp.co.normedex.cardion.spec.analyze.StateMachineGenerator;
import jp.co.normedex.cardion.spec.util.CSVConverter;
import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;
import jp.co.normedex.util.security.LicenseKeyChecker;

public class CardionSpecManager {

	/**
	 * Resolved by getLicenseFile against the info directory, the install directory or the current
	 * directory, in that order.
	 */
	private static final String LICENSE_FILENAME = "license.bin";
	public static final String copyRightTitle_ = "Copyright 2015 - 2016 Acme Tools Ltd.";

	public static final String EXTRACTFILE_DIRNAME = "tmp";

	public static final int EXTRACT_SUCCESS = 0;
	public static final int EXTRACT_OPEN_ERROR = 1;
	public static final int EXTRACT_PASSWD_ERROR = 2;
	public static final int EXTRACT_UNKNOWN_ERROR = 99;
	
	public static final int ANALYZER_JUMAN_KNP = 1;
	public static final int ANALYZER_MECAB = 2;
	
	private static boolean isDebug_ = false;
	private static boolean outputLog_ = false;
	
	/**
	 * Created on the first getFormatter call and reused afterwards, so every caller shares one
	 * "yyyy/MM/dd HH:mm:ss" instance.
	 */
	static SimpleDateFormat formatter_ = null;

	/**
	 * Set by hasLicense from the third serial number of the license. printLicense prints it.
	 */
	static String userName_ = null;
	/**
	 * Stays null when the license has no "expirationdate" property. printLicense then omits the
	 * "till" part.
	 */
	static Date expireDate_ = null;

	/**
	 * Created at the start of main. checkSelectFile and the option parser append to it, and any
	 * entry stops the run before generation.
	 */
	static ArrayList<String> errmsgs_;
	static boolean outputDetail_;

	public static void main(String[] args) {
		// Must exist before the argument loop, because checkSelectFile appends to it while options
		// are being read.
		errmsgs_ = new ArrayList<String>();
		// These macOS properties are set before any other work, so they are already in place if an
		// AWT or Swing toolkit is loaded later.
		if (Global.isMac()) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
			System.setProperty("com.apple.macos.smallTabs", "true");
		}

		// Debug mode turns on only when the property is exactly "true". An absent property or any
		// other value leaves it false.
		String debugmode = System.getProperty("myapp.debug");

		if (debugmode != null) {
			if (debugmode.equals("true")) {
				isDebug_ = true;
			}
		}

		outputDetail_ = true;
		// Stays "spark" unless "-g" replaces it. Any other value later takes the
		// state-machine-only branch.
		String outmode = "spark";
		File infile = null;
		File outfiless = null;
		File outfile = null;
		File outfilebody = null;
		// Package name passed to generateStateMachine unless "-t" gives another one.
		String packagename = "CARDION_SPEC";
	
		// Options that take a value increment i themselves to consume it, so the loop's own
		// increment then moves past that value.
		for (int i = 0; i < args.length; i++) {
			// These options print and exit with status 0 at once, so any options after them are
			// never read.
			if (args[i].equals("-h") || args[i].equals("-?")) {
				showUsage();
				System.exit(0);
			}
			if (args[i].equals("-v")) {
				showVersion();
				System.exit(0);
			}
			if (args[i].equals("-t")) {
				i++;
				// A trailing "-t" with no value stops argument parsing.
				if (i >= args.length) {
					break;
				}
				packagename = args[i];
			}
			if (args[i].equals("-g")) {
				i++;
				// A missing value, or one that starts with "-", ends the process with status 0.
				if (i >= args.length) {
					System.err.println("-g オプションの後には生成対象を示すキーワードを指定してください．");
					System.exit(0);
				}
				if (args[i].startsWith("-")) {
					System.err.println("-g オプションの後には生成対象を示すキーワードを指定してください．");
					System.exit(0);
				}
				outmode = args[i];
			}
			else if (args[i].equals("-L")) {
				outputLog_ = true;
			}
			
			if (args[i].equals("-i")) {
				i++;
				if (i >= args.length) {
					System.err.println("-i オプションの後には解析対象ファイルを指定してください．");
					errmsgs_
							.add("-i オプションの後には解析対象ファイルを指定してください．");
					System.exit(0);
				}
				if (args[i].startsWith("-")) {
					System.err.println("-i オプションの後には解析対象ファイルを指定してください．");
					errmsgs_
					.add("-i オプションの後には解析対象ファイルを指定してください．");
					System.exit(0);
				}
				// With isinfile true, the file must exist and be readable. On failure infile stays
				// null and the reason is already recorded in errmsgs_.
				if (checkSelectFile(args[i], true)) {
					infile = new File(args[i]);
				}
			}

			if (args[i].equals("-o")) {
				i++;
				if (i >= args.length) {
					System.err.println("-os オプションの後には結果格納ファイルを指定してください．");
					errmsgs_
							.add("-o オプションの後には結果格納ファイルを指定してください．");
					break;
				}
				if (args[i].startsWith("-")) {
					System.err.println("-os オプションの後には結果格納ファイルを指定してください．");
					errmsgs_
					.add("-o オプションの後には結果格納ファイルを指定してください．");
				}
				// With isinfile false, only the parent directory has to exist. The output file
				// itself may be absent.
				if (checkSelectFile(args[i], false)) {
					String outfname = args[i];
					String outfnamebody = args[i];
					String outfnamess = args[i];
					// A name ending in "spec.txt" gets its siblings by replacing "spec", so
					// "out/spec.txt" gives "out/body.txt" and "out/ss.txt". Any other name gets
					// suffixes appended, so "out/a" gives "out/aspec.txt", "out/abody.txt" and
					// "out/ass.txt". Only the "spec" of the name's end is replaced, so directory
					// names are kept.
					if (outfname.endsWith("spec.txt")) {
						outfnamebody = outfnamebody.replaceFirst("spec\\.txt$", "body.txt");
						outfnamess = outfnamess.replaceFirst("spec\\.txt$", "ss.txt");
					} else {
						outfname = outfname + "spec.txt";
						outfnamebody = outfnamebody + "body.txt";
						outfnamess = outfnamess + "ss.txt";
					}
					outfile = new File(outfname);
					outfilebody = new File(outfnamebody);
					outfiless = new File(outfnamess);
				}
			}

			if (args[i].startsWith("-")) {
				continue;
			}
		}

		// Any recorded message ends the run at the loop below, so outfile, outfilebody and
		// outfiless are non-null whenever they are used after it.
		if (infile == null) {
			System.err.println("解析対象ファイルを指定してください．");
			errmsgs_
					.add("解析対象ファイルを指定してください．");
		}
		if (outfile == null) {
			System.err.println("結果格納ファイルを指定してください．");
			errmsgs_
					.add("結果格納ファイルを指定してください．");
		}

		if (outputLog_) {
			// The log directory sits under the info directory. mkdir creates only one level, so
			// the info directory itself must already exist.
			File logdir = new File(Global.getInfoDir(), "logs");
			if (!FileUtility.exists(logdir)) {
				if (Global.isMac()) {
					FileUtility.createDir(logdir);
				} else {
					logdir.mkdir();
				}
			}
			File logfile = new File(logdir, "cardionSpecLog.txt");

			// The file path and the output mode are set before rotation() so that rotation acts on
			// this log file.
			DebugLog.m_logfilename = logfile.getAbsolutePath();
			DebugLog.m_outputMode = DebugLog.OUTPUT_FILE;
			DebugLog.rotation();

		} else {
			DebugLog.m_outputMode = DebugLog.NO_OUTPUT;
		}

		// Logged after the output mode is set, so under "-L" it goes to the log file. Otherwise it
		// is dropped.
		DebugLog.println("Start Cardion.spec -----", true);
		
		// Logs the first recorded message and the finish marker, then exits with status 0.
		Iterator<String> eiter = errmsgs_.iterator();
		while(eiter.hasNext()) {
			DebugLog.println(eiter.next());
			DebugLog.println("Finish Cardion.spec -----", true);
			System.exit(0);
		}
		
		
		// Old results are deleted first, so a failed or skipped generation leaves no earlier
		// output behind.
		if (outfile.exists()) {
			FileUtility.deleteAll(outfile);
		}
		if (outfilebody.exists()) {
			FileUtility.deleteAll(outfilebody);
		}
		if (outfiless.exists()) {
			FileUtility.deleteAll(outfiless);
		}
		
		
		try {
			StateMachineGenerator smgen = StateMachineGenerator.getInstance();
			smgen.generateStateMachine(infile, packagename);
			// A nonzero error code skips both generation and saving, so no output file is written.
			if (smgen.getErrorCode() == 0) {
				if (outmode.equals("spark")) {
					SparkCodeGenerator scgen = SparkCodeGenerator.getInstance();
					scgen.generate(smgen.getStateMachine(), smgen.getCardionDictionary(), smgen.getDefinedParameters(), smgen.getRuigiMap());
					if (scgen.getResultCode() == 0) {
						// The "ss" file receives the state machine's result. The spec and body
						// files come from the code generator.
						smgen.saveResult(outfiless);
						scgen.saveResult(outfile, outfilebody);
					}
				}
				else {
					// Outside "spark" mode only outfile is written, holding the state machine
					// result. The body and ss files stay deleted.
					smgen.saveResult(outfile);
				}
			}

		} catch (OutOfMemoryError oome) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:1000");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("メモリ不足で解析できません．["
					+ oome.getMessage() + "]");

			// Bytes are divided by 1024 twice to give whole megabytes, truncating. For example,
			// 268435456 bytes gives 256.
			long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
			long free = Runtime.getRuntime().freeMemory() / 1024 / 1024;
			long max = Runtime.getRuntime().maxMemory() / 1024 / 1024;
			// Used memory is the allocated heap minus its free part, as reported at the time of
			// the error.
			long used = total - free;

			
			DebugLog.println(msgbuilder.toString(), true);
			System.err.println(msgbuilder.toString());
		
			String msg;
			msg = "VMへの総割り当てメモリ[" + total + "MB]\n";
			msg = msg + "VMの最大使用可能メモリ[" + max + "MB]\n";
			msg = msg + "使用メモリ            [" + used + "MB]\n";

			DebugLog.println(msg);
			System.err.println(msg);
		}

		DebugLog.println("Finish Cardion.spec -----", true);
	}

	/**
	 * 結果の文字列を出力（コマンドライン版用）
	 */
	public static void printResult(String resultstr) {
		System.out.println(resultstr);
	}

	/**
	 * ライセンス情報の出力
	 */
	private static void printLicense() {

		printResult("           Cardion_spec v.0.1");
		printResult(copyRightTitle_);
		// Without an expiry date only the user name is printed. Otherwise the date is added in
		// "yyyy/MM/dd" form.
		if (expireDate_ == null) {
			printResult("  license to " + userName_);
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			printResult("  license to " + userName_ + " till " + formatter.format(expireDate_));
		}
		printResult("");
		printDate();
	}

	/**
	 * 実行コマンドを出力
	 */
	private static void printExecInfo(String[] args) {
		// Rebuilds the command line as text, quoting arguments so that spaces and commas can be
		// read back.
		StringBuilder builder = new StringBuilder();

		builder.append("実行コマンド  Cardion_spec");
		for (int i = 0; i < args.length; i++) {
			builder.append(" ");
			String nowarg = args[i];
			// A comma-joined argument is split into parts, each part is quoted as needed, and the
			// parts are joined again. For example, the parts "a b.txt" and "c.txt" become "a
			// b.txt" in quotes, then ",c.txt".
			if (nowarg.contains(",")) {
				// 一つの引数に","が含まれていた場合
				String[] argparts = CSVConverter.csvToStrings(nowarg);
				StringBuilder subbuilder = new StringBuilder();
				for (int j = 0; j < argparts.length; j++) {
					if (j != 0) {
						subbuilder.append(",");
					}
					if (argparts[j].contains(" ")) {
						// 引数に空白を含む場合は\"in this file.txt,doc.txt\"のように\"を指定する
						subbuilder.append("\"" + argparts[j] + "\"");
					} else if (argparts[j].contains(",")) {
						// 引数に","を含む場合は\\\"in , this file.txt\\\"のように\"を指定する
						subbuilder.append("\\\"" + argparts[j] + "\\\"");
					} else {
						subbuilder.append(argparts[j]);
					}
				}
				nowarg = subbuilder.toString();
			} else if (nowarg.contains(" ")) {
				// 引数に空白を含む場合は\"in this file.txt\"のように\"を指定する
				nowarg = "\"" + nowarg + "\"";
			}
			builder.append(nowarg);
		}
		printResult(builder.toString());
	}

	private static void printDate() {
		// Uses the shared formatter, so the date is printed as "yyyy/MM/dd HH:mm:ss".
		SimpleDateFormat fmt = getFormatter();
		String timekey = fmt.format(new Date());
		printResult("      出力日 " + timekey);
	}

	public static boolean isDebug() {
		return isDebug_;
	}

	public static boolean outputLog() {
		return outputLog_;
	}

	public static SimpleDateFormat getFormatter() {
		if (formatter_ == null) {
			formatter_ = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		}
		return formatter_;
	}

	public static void showVersion() {
		System.out.println("        Cardion_spec v.0.1");
		System.out.println("");
		System.out.println(copyRightTitle_);
		System.out.println("");
	}

	/**
	 * ヘルプの表示
	 */
	public static void showUsage() {
		System.out.println("使用方法 : Cardion_spec [-g sm|spark] [-i filename] [-o filename] [-h] [-?] [-L] [-v] -i filename -o filename");
		System.out.println("");
		System.out.println("   -i filename    : 解析対象ファイルを指定する．");
		System.out.println("   -o filename    : 結果を保存するファイルを指定する．");

		System.out.println("optionには次のものがあります．");
		System.out.println("   -g sm|spartk: 生成モードを指定します．");
		System.out.println("                    sm:状態遷移図を生成．");
		System.out.println("                    spark :SPARKコードを生成．");
		System.out.println("                    このオプションを指定しない場合は，SPARKコードを生成します．");
		System.out.println("   -h または -?   : このヘルプ・メッセージを表示します．");
		System.out.println("   -L             : 実行状況を示すログをログファイルに出力します．");
		System.out.println("   -v             : バージョンを表示して終了ます．");
		System.out.println("");
		System.out.println(copyRightTitle_);
		System.out.println("");

	}

	/**
	 * 起動ライセンスの存在チェック
	 */
	private static boolean hasLicense() {
		File licenseFile;

		// The license must exist, load, carry three serial numbers and match fixed values in the
		// first two. If it has an expiration date, that date must not have passed.
		licenseFile = getLicenseFile();

		if (licenseFile == null || !licenseFile.exists()) {
			DebugLog.println(Resource.getInstance().getMessage("noLicense"),
					false);
			System.out.println(Resource.getInstance().getMessage("noLicense"));
			return false;
		} else {

			try {
				if (LicenseKeyChecker.getInstance().loadLicenseFile(licenseFile) == false) {
					DebugLog.println(Resource.getInstance().getMessage(
							"invalidLicense"), false);
					System.out.println(Resource.getInstance().getMessage(
							"invalidLicense"));
					return false;
				}

				// ライセンスチェック
				if (LicenseKeyChecker.getInstance().getSerialNumber(0) == null
						|| LicenseKeyChecker.getInstance().getSerialNumber(1) == null
						|| LicenseKeyChecker.getInstance()
								.getSerialNumber(2) == null) {
					DebugLog.println(Resource.getInstance().getMessage(
							"invalidLicense"), false);
					System.out.println(Resource.getInstance().getMessage(
							"invalidLicense"));
					return false;
				}
				String serialNumber0 = LicenseKeyChecker.getInstance()
						.getSerialNumber(0);
				String serialNumber1 = LicenseKeyChecker.getInstance()
						.getSerialNumber(1);
				String serialNumber2 = LicenseKeyChecker.getInstance()
						.getSerialNumber(2);
				// The user name is the text after the first underscore. For example, "A_B_C" gives
				// "B_C". With no underscore, or one at index 0, the name becomes "All User".
				int pos = serialNumber2.indexOf("_");
				if (pos > 0) {
					userName_ = serialNumber2.substring(pos + 1);
					// Names with this fixed prefix have every underscore turned into a hyphen.
					if (userName_.startsWith("OGIS")) {
						userName_ = userName_.replace("_", "-");
					}
				} else {
					userName_ = "All User";
				}
				// 「serialNumber0」, 「serialNumber1」に情報が正しく入っていることを確認する。
				if (!serialNumber0.equals("NIL") || !serialNumber1.equals("DST003")) {
					DebugLog.println(Resource.getInstance().getMessage(
							"invalidLicense"), false);
					System.out.println(Resource.getInstance().getMessage(
							"invalidLicense"));
					return false;
				}
				// Expiry is checked only when the property is non-empty. Otherwise no expiry date
				// is kept.
				if (!LicenseKeyChecker.getInstance().getProperty(
						"expirationdate", "").equals("")) {
					if (LicenseKeyChecker.getInstance().isExpiration()) {
						DebugLog.println(Resource.getInstance().getMessage(
								"invalidLicenseExpire"), false);
						System.out.println(Resource.getInstance().getMessage(
								"invalidLicenseExpire"));
						return false;
					}
					expireDate_ = LicenseKeyChecker.getInstance()
							.getExpirationDate();
				} else {
					expireDate_ = null;
				}
			} catch (Exception e) {
				// The finally block calls System.exit(0), so after the message the process ends
				// instead of returning false.
				try {
					DebugLog.println(Resource.getInstance().getMessage(
							"invalidLicense"), false);
					System.out.println(Resource.getInstance().getMessage(
							"invalidLicense"));
					return false;
				} catch (Exception e2) {
					e2.printStackTrace();
				} finally {
					System.exit(0);
				}
			}
		}
		return true;
	}

	/**
	 * ライセンスファイルのパスを取得する。
	 * 
	 * @return ライセンスファイル
	 */
	private static File getLicenseFile() {
		String dirName = Global.getInfoDirPath();

		// Falls back to the install directory and, failing that, to the current directory ".".
		if (dirName == null) {
			// 情報ディレクトリが取得できなければ、インストールフォルダを指定。
			File dir = Global.getInstallDir();
			if (dir != null) {
				return new File(dir, LICENSE_FILENAME);
			}
			dirName = ".";
		}
		File dir = new File(dirName);
		return new File(dir, LICENSE_FILENAME);
	}

	/**
	 * 指定されたファイル(ファイルorディレクトリ)のチェックを行う
	 */
	private static boolean checkSelectFile(String filestr, boolean isinfile) {

		// Null or blank names return false without recording a message. For "-i" this leaves
		// infile null, so the later "specify a file" message is reported instead.
		if (filestr == null) {
			return false;
		}
		
		String nowname = filestr.trim();
		if (nowname.length() == 0) {
			return false;
		}

		String errmsg = null;
		File selpath = new File(nowname);
		if (isinfile) {
			/** 入力ファイル・ディレクトリの場合のチェック **/

			// ファイルの物理的な存在チェック
			if (!FileUtility.exists(selpath)) {
				errmsg = "ファイル[" + filestr + "]が見つかりませんでした．";
			} else {
				// アクセス権限の有無
				if (!FileUtility.canRead(selpath)) {
					errmsg = "ファイル[" + filestr
							+ "]の参照権限がありません．ファイルのプロパティを確認してください．";
				}
			}
		} else {
			/** 出力ファイル・ディレクトリの場合のチェック **/

			File parentdir = selpath.getParentFile();
			// A bare file name has no parent, so it passes and resolves against the working
			// directory.
			if (parentdir != null) {
				if (!FileUtility.exists(parentdir)) {
					errmsg = "保存ファイル[" + filestr
							+ "]を格納するディレクトリが存在しません．ディレクトリを作成してから実行してください．";
				}
			}
		}

		// The message is printed to standard output and also recorded, and this recorded message
		// stops main before generation.
		if (errmsg != null) {
			System.out.println(errmsg);
			errmsgs_.add(errmsg);
			return false;
		}

		return true;
	}

	public static File getWorkDir() {
		// The "tmp" work directory lives under the info directory and is created on first use.
		File workdir = new File(Global.getInfoDir(), EXTRACTFILE_DIRNAME);
		if (!FileUtility.exists(workdir)) {
			if (Global.isMac()) {
				FileUtility.createDir(workdir);
			} else {
				workdir.mkdir();
			}
		}
		return workdir;
	}	
}
