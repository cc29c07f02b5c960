/*
 * Measures how many pixels a piece of text needs when drawn. Text can be measured either with a
 * FontMetrics from a graphics context or with a Font alone under a fixed FontRenderContext.
 * Multi-line text is split by BufferedReader.readLine, so the width is the widest line and the
 * height is the line count times a per-line height. Rounding differs by method: heights from line
 * metrics are rounded up, widths in getStringSize(Font...) and getWidth are rounded to the nearest
 * pixel, and charWidth truncates.
 */
package jp.co.normedex.cardion.spec.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * フォントに関連する汎用処理の集合体
 */
public class FontUtility {

  /**
   * 文字列が描画された場合に必要な画素数を取得します。
   * @param metrics 描画で使用するフォントメトリクス
   * @param string 描画を想定する文字列
   * @return 文字列描画に必要な画素数(Width=幅,Height=高さ)
   */
  public static Dimension getStringSize(FontMetrics metrics,String string) {
    // readLine splits on \n, \r or \r\n, and a trailing terminator adds no line: "a\n" counts 1
    // line, "a\n\nb" counts 3 with an empty middle line, and "" counts 0, giving Dimension(0, 0).
    int stringWidth = 0;
    int stringLines = 0;
    StringReader sr = new StringReader(string);
    BufferedReader br = new BufferedReader(sr);
    try {
      while (true) {
        String src = br.readLine();
        if (src == null) {
          break;
        }
        stringLines++;
        stringWidth = Math.max(stringWidth, metrics.stringWidth(src));
      }
    }
    catch (IOException ec) {
      // 処理なし
    }
    // Every line is given the font's full height, so 3 lines at a metrics height of 15 need 45
    // pixels.
    return new Dimension(stringWidth, stringLines * metrics.getHeight());
  }

  /**
   * 文字列が描画された場合に必要な画素数を取得します。
   * @param aFont 文字列の描画を想定するフォント
   * @param string 描画を想定する文字列
   * @return 文字列描画に必要な画素数(Width=幅,Height=高さ)
   */
  public static Dimension getStringSize(Font aFont,String string) {
    // A fontHeight of 0 makes the three-argument version derive the line height from the font's
    // line metrics.
    return getStringSize(aFont,string,0);
  }

  /**
   * 文字列が描画された場合に必要な画素数を取得します。
   * @param aFont 文字列の描画を想定するフォント
   * @param string 描画を想定する文字列
   * @param fontHeight 想定するフォントの高さ
   * @return 文字列描画に必要な画素数(Width=幅,Height=高さ)
   */
  public static Dimension getStringSize(Font aFont,String string,int fontHeight) {
    int stringWidth = 0;
    int stringLines = 0;
    StringReader bsr = new StringReader(string);
    BufferedReader bbr = new BufferedReader(bsr);
    // An identity transform with no antialiasing and no fractional metrics, so results do not
    // depend on any screen or Graphics object.
    FontRenderContext frc = new FontRenderContext(null, false, false);
    try {
      while (true) {
        String bs = bbr.readLine();
        if (bs == null) {
          break;
        }
        stringLines++;
        // Adding 0.5 before the cast rounds non-negative widths to nearest: 12.4 gives 12 and 12.5
        // gives 13.
        int nowwidth = (int)(aFont.getStringBounds(bs, frc).getWidth() + 0.5D);
        stringWidth = Math.max(stringWidth, nowwidth);
      }
    }
    catch (IOException ec) {
      // 処理なし
    }
    int height;
    if (fontHeight == 0) {
      // Line metrics are taken for the whole string, and one line height from them is applied to
      // every line.
      LineMetrics lm = aFont.getLineMetrics(string, frc);
      // The cast truncates and the increment restores any fraction, making a ceiling: 14.2 becomes
      // 15, while 14.0 stays 14.
      int lineh = (int) lm.getHeight();
      if (lineh < lm.getHeight()) {
        lineh++;
      }
      height = stringLines * lineh;
    }
    else {
      // A caller-supplied height replaces the metrics: 2 lines at fontHeight 20 give 40.
      height = stringLines * fontHeight;
    }
    return new Dimension(stringWidth, height);
  }

  /**
   * 1行の文字列を描画した場合に必要な画素数(高さ)取得します。
   * <br>小数点以下は切り上げた値となります。
   * @param aFont フォント
   * @return 文字列描画に必要な画素数(Height=高さ)
   */
  public static int getHeight(Font aFont) {
    // A single "A" stands in for one line of text, since only the height is wanted.
    LineMetrics lm = aFont.getLineMetrics("A", new FontRenderContext(null, false, false));
    int lineh = (int) lm.getHeight();
    if (lineh < lm.getHeight()) {
      lineh++;
    }
    return lineh;
  }

  /**
   * 文字列を描画した場合に必要な画素数(幅)取得します。
   * <br>この値は、小数点以下を四捨五入した値となります。
   * @param aFont
   * @param str
   * @return 文字列描画に必要な画素数(Width=幅)
   */
  public static int getWidth(Font aFont,String str) {
    Rectangle2D drect = aFont.getStringBounds(str, new FontRenderContext(null, false, false));
    // Math.round rounds half up: a width of 12.5 returns 13 and 12.49 returns 12.
    return (int)Math.round(drect.getWidth());
  }

  /**
   * 文字を描画した場合に必要な画素数(幅)取得します。
   * <br>この値は、小数点以下を切り捨てた値となります。
   * @param aFont
   * @param c
   * @return 文字列描画に必要な画素数(Width=幅)
   */
  public static int charWidth(Font aFont,char c) {
    // getStringBounds takes a String, so the single char is wrapped in one.
    StringBuffer sb = new StringBuffer();
    Rectangle2D drect = aFont.getStringBounds(new String(sb.append(c)), new FontRenderContext(null, false, false));
    // The cast truncates, so 7.9 returns 7.
    return (int) drect.getWidth();
  }

  /**
   * コンストラクタ
   */
  protected FontUtility() {
  }
}
