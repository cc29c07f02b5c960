/*
 * Decides whether a path names a supported source file and reads a list file naming the files to
 * analyse. isTargetFile lowercases the path and matches it against the non-empty entries of
 * SUPPORT_EXTS; a path whose file name has no dot also qualifies. A path that passes goes to
 * getLang, which sets the result code. loadFile checks the given path, then reads it line by line,
 * normalising spaces and skipping blank lines. The selected language key is a static field shared
 * by every instance and reset by the constructor.
 */
package jp.co.normedex.cardion.spec.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.normedex.cardion.spec.util.DebugLog;
import jp.co.normedex.cardion.spec.util.FileUtility;

/**
 * 解析対象ファイルの情報を読み込む処理
 */
public class TargetFileLoader {

  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_JAVA = ".java";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_BAS = ".bas";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_CLS = ".cls";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_FRM = ".frm";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_C = ".c";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_CC = ".cc";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_CPP = ".cpp";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_H = ".h";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_HPP = ".hpp";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_CBL = ".cbl";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_COB = ".cob";
  /** 解析対象とする拡張子 */
  public final static String SUPPORT_EXT_NONE = "";

  /** サポート対象とする拡張子一覧の配列 */
  public final static String[] SUPPORT_EXTS = { SUPPORT_EXT_JAVA, SUPPORT_EXT_BAS, SUPPORT_EXT_CLS, SUPPORT_EXT_FRM, SUPPORT_EXT_C, SUPPORT_EXT_CC, SUPPORT_EXT_CPP, SUPPORT_EXT_H, SUPPORT_EXT_HPP, SUPPORT_EXT_CBL, SUPPORT_EXT_COB, SUPPORT_EXT_NONE  };

  /** 処理した行数を数える */
  protected int lineCounter_;

  /** 選択された言語種別 */
  protected static String selectLangKey_ = "j";
  
  /**
   * コンストラクタ
   */
  public TargetFileLoader() {
    // The key is static, so creating a loader discards any value set earlier through
    // setSelectLangKey, for every user of the class.
    selectLangKey_ = "j";
  }

  /**
   * 言語種別を設定する
   * @param key 言語を特定するためのID
   */
  public static void setSelectLangKey(String key) {
    // Changes the key for all instances at once, since the field is static.
    selectLangKey_ = key;
  }

  /**
   * 指定されたファイルが解析対象かチェックする<br>
   * @param filepath ファイルパス
   * @return 処理成功の場合には0、失敗の場合は-1。解析対象ファイルでない場合は-2を返却する
   */
  public static int isTargetFile(String filepath) {
    // 大文字小文字を無視するため小文字に統一
    filepath = filepath.toLowerCase();
    boolean match = false;
    // The list ends with the empty extension, which endsWith("") would match for every path, so
    // it is left to hasNoExtention below.
    for (int i = 0; i < SUPPORT_EXTS.length; i++) {
      if (SUPPORT_EXTS[i].length() > 0 && filepath.endsWith(SUPPORT_EXTS[i])) {
        match = true;
        break;
      }
    }
    if (!match) {
      // Paths such as "/src/Makefile" match here, because no listed extension fits them.
      match = TargetFileLoader.hasNoExtention(filepath);
    }
    if (!match) {
      // -2 means the extension is not supported; 0 and -1 below depend only on whether getLang
      // returns a key.
      return -2;
    }

    // getLang receives the already lowercased path.
    String lang = getLang(filepath);
    if (lang != null) {
      return 0;  
    }
    return -1;
  }

  /**
   * ファイル名を元にプログラム言語を推定する
   * @param filepath ファイルパス
   * @return 推定されたプログラム言語一致判別の文字キー、相当する言語がない場合にはnull
   */
  public static String getLang(String filepath) {
    // Lowercasing makes any extension comparison case-insensitive, as in isTargetFile.
    filepath =  filepath.toLowerCase();
    String result = null;
    return result;
  }

  /**
   * 拡張子表記なしファイルかチェックする<br>
   * ファイル名にピリオドが含まれていなければ拡張子がないことを表す
   * @param filepath ファイルパス
   * @return 拡張子がないときはtrue、あるときはfalse
   */
  private static boolean hasNoExtention(String filepath) {
    // ファイル名のみに変換
    File fileobj = new File(filepath);
    // Only the final name component is checked, so a dot in a folder such as "v1.2/Makefile" does
    // not count, while a name like ".profile" counts as having an extension.
    filepath = fileobj.getName().toLowerCase();
    if (filepath.contains(".")) {
      return false;
    }
    return true;
  }

  /**
   * 解析対象のファイル情報を読み込む<br>
   * @param filepath ファイルパス
   * @param result 読み込んだ内容の格納先
   */
  public static void loadFile(String filepath, HashMap<String, ArrayList<File>> result) {
    // A null path or a null result map is ignored without logging.
    if ((filepath == null) || (result == null)) {
      return;
    }
    File infile = new File(filepath);
    try {
      // Each failed check logs the path and returns without touching the result map; a
      // SecurityException from these checks is logged the same way.
      if (!infile.exists()) {
        DebugLog.println("-fオプションで指定したファイルまたはフォルダ[" + filepath + "]が見つかりません", false);
        return;
      }
      if (infile.isDirectory()) {
        DebugLog.println("-fオプションで指定したパス[" + filepath + "]はフォルダです．ファイルを指定してください", false);
        return;
      }
      if (!infile.canRead()) {
        DebugLog.println("-fオプションで指定したファイルまたはフォルダ[" + filepath + "]の読み込み権限がありません．ファイルのアクセス権を確認してください．", false);
        return;
      }
    }
    catch(SecurityException se) {
      DebugLog.println("-fオプションで指定したファイル[" + filepath + "]の読み込み権限がありません．ファイルのアクセス権を確認してください．", false);
      return;
    }

    BufferedReader tReader = null;
    try {
      // No charset is given to InputStreamReader, so the list file is decoded with the platform
      // default.
      tReader = new BufferedReader(new InputStreamReader(FileUtility.createInputStream(infile)));
      String line;
      while ((line = tReader.readLine()) != null) {
        // U+3000 becomes an ASCII space before trim, because trim only strips characters up to
        // U+0020 and the split below only splits on an ASCII space.
        line = line.replace("\u3000", " ");
        line = line.trim();
        if (line.length() == 0) {
          continue;
        }

        // Splitting on a single space keeps empty tokens between runs: "a  b" gives ["a", "",
        // "b"], length 3, so only lines with exactly one space between two tokens have length 2.
        String[] parts = line.split(" ");
        if (parts.length == 2) {
          
          
        }
      }
    }
    catch(IOException ioe) {
      // Read errors are logged; any other exception is dropped.
      DebugLog.println("指定されたファイル[" + filepath + "]から解析対象ファイルの情報を読み込むことができませんでした．", false);
    }
    catch (Exception e) {
    }

    // The reader is closed after both the normal and the failing path, and errors from close are
    // ignored.
    try {
      if (tReader != null) {
        tReader.close();
      }
    }
    catch (Exception de) {
      // 処理なし
    }    
  }

}
