package jp.co.normedex.cardion.spec.util;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列操作のユーティリティクラス
 */
public class StringUtility
{
    /** 見出し番号（例：「2．」「2.1」「１．２」） */
    private static final Pattern HEADLINE_NO = Pattern.compile("^[0-9０-９]+([.．][0-9０-９]+)*[.．]?");
    /** 半角カタカナの並び */
    private static final Pattern HANKAKU_KANA = Pattern.compile("[\uFF61-\uFF9F]+");

    /**
     * 全角英数字を半角に変換する
     */
    public static String toHalfAlnum(String str)
    {
        StringBuilder builder = new StringBuilder(str.length());
        for(char c : str.toCharArray())
        {
            if((c >= 'Ａ' && c <= 'Ｚ') || (c >= 'ａ' && c <= 'ｚ') || (c >= '０' && c <= '９'))
            {
                // 全角と半角の文字コードの差は英数字で共通
                c = (char)(c - ('Ａ' - 'A'));
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * 半角カタカナを全角カタカナに変換する（濁点・半濁点は合成する）
     */
    public static String changeKatakanaHanToZen(String str)
    {
        Matcher m = HANKAKU_KANA.matcher(str);
        StringBuffer buffer = new StringBuffer();
        while(m.find())
        {
            m.appendReplacement(buffer, Matcher.quoteReplacement(Normalizer.normalize(m.group(), Normalizer.Form.NFKC)));
        }
        m.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * 全角カタカナをひらがなに変換する
     */
    public static String changeKataToHira(String str)
    {
        return shiftKana(str, 'ァ', 'ヶ', 'ぁ' - 'ァ');
    }

    /**
     * ひらがなを全角カタカナに変換する
     */
    public static String changeHiraToKata(String str)
    {
        return shiftKana(str, 'ぁ', 'ゖ', 'ァ' - 'ぁ');
    }

    private static String shiftKana(String str, char from, char to, int offset)
    {
        StringBuilder builder = new StringBuilder(str.length());
        for(char c : str.toCharArray())
        {
            builder.append((c >= from && c <= to) ? (char)(c + offset) : c);
        }
        return builder.toString();
    }

    private static boolean isSpace(char c)
    {
        return Character.isWhitespace(c) || c == '　';
    }

    /**
     * 前後の空白（全角空白を含む）を取り除く
     */
    public static String trimWithMultiSpace(String str)
    {
        return rightTrim(leftTrim(str));
    }

    /**
     * 先頭の空白（全角空白を含む）を取り除く
     */
    public static String leftTrim(String str)
    {
        int start = 0;
        while(start < str.length() && isSpace(str.charAt(start)))
        {
            start++;
        }
        return str.substring(start);
    }

    /**
     * 末尾の空白（全角空白を含む）を取り除く
     */
    public static String rightTrim(String str)
    {
        int end = str.length();
        while(end > 0 && isSpace(str.charAt(end - 1)))
        {
            end--;
        }
        return str.substring(0, end);
    }

    /**
     * XMLの特殊文字を実体参照にする
     */
    public static String escapeXMLString(String str)
    {
        if(str == null) return "";
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                  .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * 指定数の半角空白からなる文字列
     */
    public static String createSpaceString(int count)
    {
        return " ".repeat(Math.max(count, 0));
    }

    /**
     * 行頭の見出し番号部分を返す．見出し番号が無ければ空文字
     */
    public static String getHeadlineNoPart(String str)
    {
        Matcher m = HEADLINE_NO.matcher(str);
        return m.find() ? m.group() : "";
    }

    /**
     * 数字（半角・全角）だけからなるかどうか
     */
    public static boolean isNumber(String str)
    {
        return str.matches("[0-9０-９]+");
    }

    public static boolean isAllAscii(String str)
    {
        return str.chars().allMatch(c -> c < 0x80);
    }

    /**
     * 文字・数字を含まない（記号のみ）かどうか
     */
    public static boolean isSymbolCharacterOnly(String str)
    {
        return str.codePoints().noneMatch(Character::isLetterOrDigit);
    }

    /**
     * 末尾の句点（．。.）を取り除く
     */
    public static String cutPeriod(String str)
    {
        return str.replaceAll("[．。.]+$", "");
    }
}
