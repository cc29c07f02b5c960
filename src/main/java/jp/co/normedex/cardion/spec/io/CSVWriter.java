/*
 * Writes rows of strings to a CSV file and reports failure as a returned message instead of an
 * exception, with the empty string meaning success. export picks the character set by platform
 * (MS932 on Windows, UTF-8 elsewhere, with the Mac stream opened through FileUtility). It passes
 * each row to writeCSVLine, which escapes every field with escapeCSV and joins them with commas.
 * export then ends the row with the platform line separator.
 */
package jp.co.normedex.cardion.spec.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.util.CSVConverter;
import jp.co.normedex.cardion.spec.util.FileUtility;

/**
 * CSVファイルの作成処理を行う
 */
public class CSVWriter {

  /**
   * CSVファイルを出力する
   * @param file 出力するCSVファイル
   * @param datalist CSVに出力するデータリスト
   * @return 正しく処理できた場合には空文字、エラーが発生した場合にはエラーの理由を示す文字列を返却する
   */
  public String export(File file, ArrayList<ArrayList<String>> datalist) {
    // Holds the row writer's result, and is replaced by an exception's message if writing fails.
    String result = "";
    BufferedWriter writer = null;
    try {
      if (Global.isWindows()) {
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "MS932"));
      }
      else if (Global.isMac()) {
        writer = new BufferedWriter(new OutputStreamWriter(FileUtility.createOutputStream(file), "UTF-8"));
      }
      else {
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
      }
  
      // Each row is followed by newLine, so a non-empty file ends with a line separator, and an
      // empty list produces an empty file.
      Iterator<ArrayList<String>> diter = datalist.iterator();
      while (diter.hasNext()) {
        ArrayList<String> nowdata = diter.next();
        result = writeCSVLine(writer, nowdata);
        if (result.length() > 0) {
          // Stops at the first row that reports an error; the finally block closes again, which
          // BufferedWriter treats as a no-op once closed.
          writer.close();
          return result;
        }
        else {
          writer.newLine();
        }
      }
      
    } catch (Exception e) {
      result = e.getMessage();
    }
    finally {
      // Closing in finally flushes buffered rows on every path; a failure while closing replaces
      // any earlier result with its own message.
      try {
        if (writer != null) {
          writer.close();
        }
      }
      catch (IOException e) {
        result = e.getMessage();
      }
    }
    return result;
  }

  /**
   * CSV形式データ1行の実データを書き込む
   * @param writer 書き込みクラス
   * @param linedata 1行のデータ
   * @return 正しく処理できた場合には空文字、エラーが発生した場合にはエラーの理由を示す文字列を返却する
   * @throws IOException 書き込みエラー発生時の例外
   */
  private String writeCSVLine(BufferedWriter writer, ArrayList<String> linedata) throws IOException {
    // joinstr is empty for the first field only, so ["a","b"] becomes "a,b" with no leading comma,
    // and an empty row writes nothing before its line separator.
    StringBuilder builder = new StringBuilder();
    Iterator<String> diter = linedata.iterator();
    String joinstr = "";
    while (diter.hasNext()) {
      String nowdata = escapeCSV(diter.next());
      builder.append(joinstr);
      builder.append(nowdata);
      joinstr = ",";
    }
    // No terminator is written here; export adds it after a successful row.
    writer.write(builder.toString());
    // NOTE : 1行単位の処理エラーはここで判断
    return "";
  }

  /**
   * 文字列内から不要文字をエスケープ(囲い込み)処理する<br>
   * (この処理は通常のCSVファイルの書き込み時に使用する)
   * @param basestr 解析する文字列
   * @return エスケープ後の文字列
   */
  public static String escapeCSV(String basestr) {
    String tmpstr = CSVConverter.addDoubleQuote(basestr);
    // 改行文字がある場合
    StringBuilder builder = new StringBuilder();
    // The empty-string case never reaches charAt(0), because both contains checks fail first and
    // && short-circuits.
    if (((tmpstr.contains("\r")) || (tmpstr.contains("\n"))) && (tmpstr.charAt(0) != '"')) {
      // Text holding CR or LF is wrapped in quotes so the break stays inside one field, unless the
      // converted text already starts with a quote.
      builder.append("\"");
      builder.append(tmpstr);
      builder.append("\"");
      tmpstr = builder.toString();
    }
   return tmpstr;
  }

}
