package jp.co.normedex.cardion.spec.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * XML形式のプロパティファイル（bundle名.suffix）を読み込むResourceBundle.Control
 * 書式の誤りはInvalidPropertiesFormatExceptionとしてgetBundleの例外の原因に渡る
 */
public class XMLResourceBundleControl extends ResourceBundle.Control
{
    private final String suffix_;

    public XMLResourceBundleControl(String suffix)
    {
        suffix_ = suffix;
    }

    @Override
    public List<String> getFormats(String baseName)
    {
        return Collections.singletonList(suffix_);
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format,
            ClassLoader loader, boolean reload) throws IOException
    {
        URL url = loader.getResource(toResourceName(toBundleName(baseName, locale), format));
        if(url == null) return null;
        URLConnection connection = url.openConnection();
        connection.setUseCaches(!reload);
        final Properties properties = new Properties();
        try(InputStream in = connection.getInputStream())
        {
            properties.loadFromXML(in);
        }
        return new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key)
            {
                return properties.getProperty(key);
            }

            @Override
            public Enumeration<String> getKeys()
            {
                return Collections.enumeration(properties.stringPropertyNames());
            }
        };
    }
}
