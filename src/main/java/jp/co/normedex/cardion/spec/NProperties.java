/*
 * Loads a chain of properties files that follows the default locale: the base file, then one file
 * for each locale part appended in turn. Each file takes the previous one as its defaults, so the
 * most specific file wins on a shared key. Files are decoded with JISAutoDetect rather than the
 * ISO-8859-1 that an InputStream load would use.
 */
package jp.co.normedex.cardion.spec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class NProperties extends Properties {
    public static NProperties getProperties(File dir, String baseName) throws
            UnsupportedEncodingException, IOException {
        NProperties props = null;
        // For locale "ja_JP" the files tried are cardionspec.properties, cardionspec_ja.properties
        // and cardionspec_ja_JP.properties. A missing file is skipped and the chain continues from
        // the last loaded one; if none exist the result is null.
        StringTokenizer locales = new StringTokenizer(Locale.getDefault().toString(), "_");
        for (;;) {
            String name = baseName + ".properties";
            try {
                props = new NProperties(new File(dir, name), props);
            } catch (FileNotFoundException e) {
            }
            if (!locales.hasMoreTokens()) {
                break;
            }
            baseName += "_" + locales.nextToken();
        }
        return props;
    }

    public NProperties(File file) throws FileNotFoundException,
            UnsupportedEncodingException, IOException {
        this(file, null);
    }

    public NProperties(File file, Properties defaults) throws
            FileNotFoundException,
            UnsupportedEncodingException, IOException {
        // getProperty falls back to these defaults when a key is absent from this file.
        super(defaults);
        final InputStreamReader reader = new
                InputStreamReader(new FileInputStream(file), "JISAutoDetect");

        // The properties are loaded from the decoding reader, so its characters are kept whole.
        load(reader);
        // Closing the reader closes the file.
        reader.close();

    }
}
