/*
 * Holds process-wide settings and helpers: version text, OS and Java-version checks, a default
 * text encoding choice, UUID generation, and the system properties loaded from disk. The static
 * initializer runs on first use of the class. It derives the install directory from the class
 * path's parent and loads the properties from it. It then checks that the same directory is a
 * readable, writable directory, ending the process if not, and loads the properties again.
 * Custom-tool values live in systemProperties under the "system.custom." prefix with URL-encoded
 * keys and values, and savePropertiesFile writes them back into the existing file while keeping
 * its other lines.
 */
package jp.co.normedex.cardion.spec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import jp.co.normedex.cardion.spec.util.FileUtility;

public class Global {
	/**
	 * バージョン番号
	 */
	public  static final String versionString         = "v.0.1";

	/**
	 * ビルド番号
	 */
	public static final int buildNo             =             9;

	/**
	 * デフォルトのフォント
	 */
	public static final String DEFAULT_FONT_NAME = "SansSerif-plain-12";

	/**
	 * ユーザ情報ディレクトリの名前
	 */
	public static final String USER_INFO_DIR = ".cardion_spec";

	/**
	 * Lower-cased os.name, filled lazily by getOSName; it is public and mutable, so assigning it
	 * changes the result of every is* check.
	 */
	public static String osName_ = null;

	/**
	 * 最後に生成したUUID
	 */
	public static UUID latestUUID_ = UUID.randomUUID();

	/**
	 * バージョン名を取得する。
	 * @return バージョン名
	 */
	public static final String getVersionName() {
		// With the constants above this gives "v.0.1 (build 9)".
		return versionString + " (build " + buildNo + ")";
	}

	private static File installDir_;
	private static File infoDir_;

	/* ファイルエンコーディング取得 */
	public static String getFileEncode() {
		return getFileEncode(false);
	}
	/**
	 * Starts from file.encoding and overrides it only when user.language is "ja". Windows gives
	 * Windows-31J, or UTF-8 when foratom is true, and Mac gives UTF-8. On other systems an
	 * encoding containing EUC maps to EUC-JP and one containing SHIFT maps to Windows-31J. For
	 * example, a Japanese Linux user with "eucJP" gets "EUC-JP", and a non-Japanese user always
	 * gets file.encoding unchanged.
	 */
	public static String getFileEncode(boolean foratom) {
		String m_encodename = System.getProperty("file.encoding");
		String encodename = m_encodename; // by default
		String lang = System.getProperty("user.language");
		if (lang.equals("ja")) {
			if(isWindows()){
				if(foratom){
					encodename = "UTF-8";
				}else{
					encodename = "Windows-31J";
				}
			}else if(isMac()){
				encodename = "UTF-8";
			}else if (m_encodename.equals("eucJP")) {
				encodename = "EUC-JP";
			}else{
				String tmpname = m_encodename.toUpperCase();
				if (tmpname.indexOf("EUC") != -1) {
					encodename = "EUC-JP";
				} else if (tmpname.indexOf("SHIFT") != -1 || tmpname.indexOf("Windows-31J") != -1) {
					encodename = "Windows-31J";
				}
			}
		}
		return encodename;
	}

	/**
	 * Digit table indexed by toHex.
	 */
	private  static final char[] hex = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	static {
		String dirName = null;
		// The install directory is the parent of the class path entry, e.g. "/opt/app/cardion.jar"
		// gives "/opt/app"; a path with no parent such as "app.jar" falls back to the working
		// directory ".".
		String cpath = System.getProperty("java.class.path");
		File cpathfile = new File(cpath);
		if(cpathfile==null || cpathfile.getParentFile()==null){
		}else{
			dirName = cpathfile.getParentFile().getAbsolutePath();
		}
		if (dirName == null || dirName.equals("")) {
			installDir_ = new File(".");
		} else {
			installDir_ = new File(dirName);
		}

		if(installDir_!=null){
			// A missing directory is created with FileUtility on Mac and with mkdir elsewhere,
			// which creates only the last path level.
			if(!FileUtility.exists(installDir_)){
				if(isMac()){
					FileUtility.createDir(installDir_);
				}else{
					installDir_.mkdir();
				}
			}
			try {
				// getProperties returns null when no file of the locale chain exists, which leaves
				// systemProperties null; exceptions other than not-found are swallowed.
				systemProperties = NProperties.getProperties(installDir_, "cardionspec");
			} catch (FileNotFoundException fe) {
				System.err.println("System properties file not found.");
			} catch (Exception e) {
			}
		}

		// The info directory is the same object as the install directory, so the checks below
		// apply to it.
		infoDir_ = installDir_;

		// These checks run during class initialization, so a missing, non-directory or
		// unreadable/unwritable directory ends the process with status 1 before any Global member
		// can be used.
		if (!infoDir_.exists()) {
			if (!infoDir_.mkdirs()) {
				System.err.println("Could not open directory: " + infoDir_);
				System.exit(1);
			}
		} else if (!infoDir_.isDirectory()) {
			System.err.println("Not a directory: " + infoDir_);
			System.exit(1);
		}

		if (!infoDir_.canRead() || !infoDir_.canWrite()) {
			System.err.println("Permission denied: " + infoDir_);
			System.exit(1);
		}


		if(infoDir_!=null){
			try {
				// Reloads from the same directory and replaces the result of the first load.
				systemProperties = NProperties.getProperties(infoDir_, "cardionspec");
			} catch (FileNotFoundException fe) {
				System.err.println("System properties file not found.");
			} catch (Exception e) {
			}
		}

		try {
			// Any exception from creating the Resource instance is swallowed so class
			// initialization still completes.
			Resource.getInstance();
		} catch( Exception e ) {
		}
	}

	public static File getInstallDir() {
		return installDir_;
	}

	public static File getInfoDir() {
		return infoDir_;
	}

	public static String getInfoDirPath()
	{
		return infoDir_.getAbsolutePath();
	}

	public static String getOSName()
	{
		// Read once and cached; later calls reuse the lower-cased value.
		if( osName_ == null ) {
			osName_ = System.getProperty("os.name").toLowerCase();
		}
		return osName_;
	}

	public static boolean isWindows()
	{
		// Substring test on the lower-cased name, e.g. "windows 10" matches here but none of the
		// version-specific checks below.
		if( getOSName().indexOf("windows") != -1 ) {
			return true;
		}
		return false;
	}

	public static boolean isWindowsXP()
	{
		if( getOSName().indexOf("windows xp") != -1 ) {
			return true;
		}
		return false;
	}

	public static boolean isWindowsVista()
	{
		if( getOSName().indexOf("windows vista") != -1 ) {
			return true;
		}
		return false;
	}

	public static boolean isWindows7()
	{
		if( getOSName().indexOf("windows 7") != -1 ) {
			return true;
		}
		return false;
	}

	public static boolean isWindows8()
	{
		if( getOSName().indexOf("windows 8") != -1 ) {
			return true;
		}
		return false;
	}

	public static boolean isLinux()
	{
		if( getOSName().indexOf("linux") != -1 ) {
			return true;
		}
		return false;
	}

	public static boolean isSolaris()
	{
		if( getOSName().indexOf("solaris") != -1 ) {
			return true;
		}
		return false;
	}

	public static boolean isMac()
	{
		// Matches any name containing "mac", such as "mac os x".
		if( getOSName().indexOf("mac") != -1 ) {
			return true;
		}
		return false;
	}

	public static boolean isJava6()
	{
		String javaver = System.getProperty("java.version");
		// Prefix test on java.version, e.g. "1.6.0_45" matches; versions reported as "9" or later
		// match neither check.
		if( javaver.startsWith("1.6.") ) {
			return true;
		}
		return false;
	}

	public static boolean isJava7()
	{
		String javaver = System.getProperty("java.version");
		if( javaver.startsWith("1.7.") ) {
			return true;
		}
		return false;
	}

	/**
	 * Rewrites cardionspec_ja.properties for a Japanese default locale, otherwise
	 * cardionspec.properties. Only entries of systemProperties under the custom prefix are written
	 * back; other in-memory changes are not saved.
	 */
	public static void savePropertiesFile() {
		String propFileName = "cardionspec";

		if( Locale.getDefault().getLanguage() == Locale.JAPANESE.getLanguage() ) {
			propFileName += "_"+Locale.JAPANESE.getLanguage()+".properties";
		} else {
			propFileName += ".properties";
		}
		
		try {
			File propFile = new File( infoDir_, propFileName );
			Vector<String> propFileString = new Vector<String>();
			boolean error = false;
			BufferedReader br = null;
			try {
				// A missing file leaves propFileString empty, so the new file contains only the
				// custom entries.
				if(FileUtility.exists(propFile)){
					if( isMac() ) {
							br = new BufferedReader( new InputStreamReader( FileUtility.createInputStream(propFile) ) );
					} else {
						br = new BufferedReader( new FileReader( propFile ) );
				    }
					String line = "";
					while( (line = br.readLine() ) != null ) {
						propFileString.add(line);
					}
				}
			} catch(FileNotFoundException e) {
				System.err.println( "Can't read " + propFile );
			} catch( Exception e ) {
				// Any read failure other than not-found sets error, which skips the write below so
				// the existing file is not truncated.
				error = true;
			} finally {
				if( br != null ) {
					try {
						br.close();
					} catch(Exception e) {
					}
				}
			}

			if( !error ) {
				BufferedWriter bw = null;
				try {
					if( isMac() ) {
						// Opening the writer truncates the file, which is why all lines were read
						// into memory first.
						bw = new BufferedWriter( new OutputStreamWriter( FileUtility.createOutputStream(propFile) ) );
				    } else {
				    	bw = new BufferedWriter( new FileWriter( propFile ) );
				    }


					// Entries are removed from this map as they are written in place, so whatever
					// remains after the line loop is appended at the end.
					HashMap<String,String> restCustomProp = new HashMap<String,String>();
					if( systemProperties != null ) {
						// entrySet covers only this object's own entries, not the defaults chained
						// from less specific files.
						Iterator<Map.Entry<Object, Object>> it = systemProperties.entrySet().iterator();
						while( it.hasNext() )
						{
							Map.Entry<Object,Object> entry = it.next();
							String key = (String)entry.getKey();
							if( key.startsWith( CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY) ) {
								String value = (String)entry.getValue();
								restCustomProp.put( key, value );
							}
						}
					}


					//更新された情報でプロパティファイルを書き出し
					Iterator<String> it = propFileString.iterator();
					while( it.hasNext() )
					{
						String line = it.next();
						// Only lines starting with '#' count as comments here; a '!' comment line
						// is treated as a key line and kept if it has no matching key.
						if( line.startsWith( "#" ) || line.length() == 0 ) {
							bw.write( line, 0, line.length() );
							bw.newLine();
						} else {
							boolean notFound = !writeCustomPropertyLine( line, restCustomProp, bw );
							if( notFound ) {
								// カスタムプロパティに無い行はそのまま保持
								bw.write( line, 0, line.length() );
							}
							bw.newLine();
						}
					}

					// Appended in HashMap iteration order, not sorted.
					Iterator<Map.Entry<String, String>> it1 = restCustomProp.entrySet().iterator();
					while( it1.hasNext() ) {
						Map.Entry<String, String> entry = it1.next();
						String outputLine = entry.getKey() + " = " + entry.getValue();
						bw.write( outputLine, 0, outputLine.length() );
						bw.newLine();
					}
					bw.flush();
				} catch( Exception e ) {
					e.printStackTrace();
				} finally {
					if( bw != null ) {
						try {
							bw.close();
						} catch(Exception e) {
						}
					}
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * The key is the trimmed text before the first '=', e.g. "system.custom.a = x" gives
	 * "system.custom.a". Lines using ':' or whitespace as the separator have no '=' and are kept
	 * verbatim. Removing the key prevents it being appended again, and a later line with the same
	 * key is left as it was.
	 */
	private static boolean writeCustomPropertyLine( String line, HashMap<String,String> restCustomProp, BufferedWriter bw ) throws IOException {
		int indexOfEqual = line.indexOf( "=" );
		if( indexOfEqual != -1 ) {
			final String key = line.substring( 0, indexOfEqual ).trim();
			String value = restCustomProp.get( key );
			if( value != null ) {
				String outputLine = key + " = " + value;
				bw.write( outputLine, 0, outputLine.length() );
				restCustomProp.remove(key);
				return true;
			}
		}
		return false;
	}

	public static String encodeAscii( final String moto ) {
		int	length = moto.length();
		StringBuffer outBuffer = new StringBuffer( length * 2 );

		for( int i = 0; i < length; ) {
			char	tmpChar = moto.charAt( i++ );

			if( tmpChar > 0x007F ) {
				outBuffer.append( "\\u" );
				outBuffer.append( toHex( (tmpChar >> 12) & 15) );
				outBuffer.append( toHex( (tmpChar >> 8) & 15) );
				outBuffer.append( toHex( (tmpChar >> 4) & 15) );
				outBuffer.append( toHex( (tmpChar >> 0) & 15) );
			} else {
				outBuffer.append( tmpChar );
			}
		}
		return( outBuffer.toString() );
	}

	public static char toHex( final int value ) {
		// Masking keeps any int within 0 to 15, e.g. 26 gives 10, which is 'A'.
		return( hex[value & 0x0000000F] );
	}

	/**
	 * Null until loaded in the static initializer; shared by the custom-tool getter, setter and
	 * savePropertiesFile.
	 */
	public static NProperties systemProperties;

	private static final String CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY = "system.custom.";
	/**
	 * Draws random UUIDs until one differs from the last value handed out, then stores and returns
	 * it.
	 */
	public static UUID generateUUID() {
		synchronized( latestUUID_ ) {
			UUID newUUID = null;
			do {
				newUUID = UUID.randomUUID();
			} while( latestUUID_.equals( newUUID ) );
			latestUUID_ = newUUID;
		}
		return latestUUID_;
	}

	public static String generateUUIDString() {
		return Global.generateUUID().toString();
	}

	/**
	 * 文字列から、正規表現で使われる文字をエスケープした文字列を返す。
	 */
	static String escapeRegex( final String base )
	{
		// Backslashes are doubled first so the backslashes added by later replacements are not
		// doubled again; e.g. "a.b" becomes "a\.b".
		String result = base;
		result = result.replaceAll( "\\\\", "\\\\\\\\" );	// \
		result = result.replaceAll( "\\*", "\\\\*" );		// *
		result = result.replaceAll( "\\+", "\\\\+" );		// +
		result = result.replaceAll( "\\.", "\\\\." );		// .
		result = result.replaceAll( "\\?", "\\\\?" );		// ?
		result = result.replaceAll( "\\{", "\\\\{" );		// {
		result = result.replaceAll( "\\}", "\\\\}" );		// }
		result = result.replaceAll( "\\(", "\\\\(" );		// (
		result = result.replaceAll( "\\)", "\\\\)" );		// )
		result = result.replaceAll( "\\[", "\\\\[" );		// [
		result = result.replaceAll( "\\]", "\\\\]" );		// ]
		result = result.replaceAll( "\\^", "\\\\^" );		// ^
		result = result.replaceAll( "\\$", "\\\\$" );		// $
		result = result.replaceAll( "\\-", "\\\\-" );		// -
		result = result.replaceAll( "\\|", "\\\\|" );		// |

		return result;
	}

	/**
	 * カスタムツール用Propertiesのkey, valueをURLエンコードしてsystemPropertiesに保存する。
	 */
	public static void putCustomToolProperty( String key, String value )
	{
		// A null key is ignored, and a null value is stored as an empty string.
		if( key == null ) {
			return;
		}
		if( value == null ) {
			value = "";
		}

		try {
			// Characters outside the URL-safe set become %XX bytes of their UTF-16 form, e.g. "é"
			// becomes "%FE%FF%00%E9", while letters and digits stay as they are and spaces become
			// '+'.
			key = URLEncoder.encode( key, "UTF-16" );
			value = URLEncoder.encode( value, "UTF-16" );
		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}
		// If encoding fails, the key and value are stored unencoded.
		systemProperties.put( CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY + key, value );
	}

	/**
	 * カスタムツール用Propertiesの値をURLデコードして返す。
	 */
	public static String getCustomToolProperty( String key )
	{
		try {
			// The key must be encoded exactly as in putCustomToolProperty, or the lookup misses
			// the stored entry.
			key = URLEncoder.encode( key, "UTF-16" );
			String value = systemProperties.getProperty( CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY + key );
			if( value == null ) {
				return null;
			}
			// Reverses the value encoding applied in putCustomToolProperty.
			value = URLDecoder.decode( value, "UTF-16" );
			return value;
		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
			return null;
		}
	}
}
