/*
 * Loads a license file made of a 256-byte RSA signature followed by an encrypted Java properties
 * body. The SHA1withRSA signature is checked over the encrypted bytes, and only then is the body
 * decrypted with Blowfish and kept in a shared singleton. Until a load succeeds, the accessors
 * return null or the caller's default. Expiration is judged by comparing a date with the
 * expiration property parsed in the Japanese locale, and main prints these values for a file given
 * on the command line.
 */
package jp.co.normedex.util.security;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LicenseKeyChecker {
	/**
	 * Property key for a serial made of hyphen-separated parts, which getSerialNumber(int) splits.
	 */
	public static final String SERIAL = "serial";
	public static final String DATE = "expirationdate";
	private static final int BIT1 = 128;
	private static final int BIT2 = 2048;

	/**
	 * Null until loadLicenseFile succeeds; each accessor checks it, and each load resets it first.
	 */
	private Properties prop = null;

	private static LicenseKeyChecker instance = null;

	// Blowfish key (placeholder)
	private static final byte[] singleKey = {
		(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00
		,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00
		,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00
		,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00
	};
	// X.509 encoded RSA public key (placeholder)
	private static final byte[] pubKeyRaw = {
		(byte)0x00
	};

	private LicenseKeyChecker(){
		super();
	}
	/**
	 * Creates the shared instance on first call; after deleteInstance the next call makes a fresh
	 * one with no properties loaded.
	 */
	public static LicenseKeyChecker getInstance(){
		if(instance == null) instance = new LicenseKeyChecker();
		return instance;
	}
	/**
	 * Clears only the shared reference; callers still holding this object keep its loaded
	 * properties.
	 */
	public void deleteInstance(){
		instance = null;
	}

	public boolean loadLicenseFile(File licenseFile){
		FileInputStream dis = null;
		boolean result = false;
		try{
			// Reset first so that a failed load leaves no properties from an earlier file.
			prop = null;
			boolean validSign = false;

			dis = new FileInputStream(licenseFile);
			BufferedInputStream bis = new BufferedInputStream(dis);

			// the file starts with a 2048-bit RSA signature (256 bytes)
			int signatureSize = 256;
			// Everything after the signature is the encrypted body; a file shorter than 256 bytes
			// gives a negative size, caught below as NegativeArraySizeException.
			int encryptedSize = (int)(licenseFile.length()-signatureSize);
			byte[] signRaw = new byte[signatureSize];
			bis.read(signRaw);
			byte[] encrypted = new byte[encryptedSize];
			bis.read(encrypted);

			X509EncodedKeySpec pubKeySpec =new X509EncodedKeySpec(pubKeyRaw);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

			java.security.Signature sign = java.security.Signature.getInstance("SHA1withRSA");
			sign.initVerify(pubKey);
			// The signature covers the encrypted bytes, so it is verified before any decryption is
			// attempted.
			sign.update(encrypted);
			validSign = sign.verify(signRaw);

			if(validSign){
				// 署名が正しいので復号する
				Cipher cipher = Cipher.getInstance("Blowfish");
				SecretKeySpec skeySpec = new SecretKeySpec(singleKey,"Blowfish");
				cipher.init(Cipher.DECRYPT_MODE,skeySpec);

				// The whole body is decrypted in one step; a wrong key or padding raises
				// BadPaddingException and leaves result false.
				byte[] decrypted = cipher.doFinal(encrypted);

				prop = new Properties();
				// The decrypted bytes are read in the standard properties file format.
				prop.load(new ByteArrayInputStream(decrypted));

				result = true;
			}
		}
		catch(FileNotFoundException e){
		}
		catch(java.lang.NegativeArraySizeException e){
		}
		catch(java.io.IOException e){}
		catch(java.security.NoSuchAlgorithmException e){e.printStackTrace();}
		catch(java.security.spec.InvalidKeySpecException e){}
		catch(java.security.InvalidKeyException e){}
		catch(java.security.SignatureException e){}
		catch(javax.crypto.NoSuchPaddingException e){}
		catch(java.lang.IllegalStateException e){}
		catch (javax.crypto.IllegalBlockSizeException e){
		}
		catch (javax.crypto.BadPaddingException e){
		}
		catch (Exception e){
			// Exception types not caught above are printed here; the listed ones, other than
			// NoSuchAlgorithmException, are silently turned into a false result.
			System.out.println("error."+e.getClass().getName());
			e.printStackTrace();
		}
		finally{
			// The buffered stream wraps dis, so closing dis releases the file.
			if(dis != null){
				try{
					dis.close();
					dis = null;
				}
				catch (IOException e){}
			}
		}
		return result;
	}
	/**
	 * Returns null both for a missing key and when no license is loaded.
	 */
	public String getPropertiy(String key){
		if(prop != null) return prop.getProperty(key);
		return null;
	}
	public String getProperty(String key,String defaultValue){
		if(prop != null) return prop.getProperty(key,defaultValue);
		return defaultValue;
	}
	public String getSerialNumber(){
		if(prop != null) return prop.getProperty(SERIAL);
		return null;
	}
	/**
	 * Example: serial "A-B-C" with index 1 gives "B", while index 3 gives null because only
	 * indexes 0 to 2 exist; a negative index also gives null.
	 */
	public String getSerialNumber(int index){
		String result = null;
		if(prop == null) return null;
		String serial = prop.getProperty(SERIAL);
		if(serial == null || serial.equals("")){
			return null;
		}
		StringTokenizer st = new StringTokenizer(serial,"-");
		int c = -1;
		while(st.hasMoreTokens()){
			c++;
			result = st.nextToken();
			// Stops at the wanted token; otherwise c ends as the index of the last token seen.
			if(c == index) break;
		}
		if(c != index || result == null){
			return null;
		}
		return result;
	}
	public String getExpirationDateString(){
		if(prop != null) return prop.getProperty(DATE);
		return null;
	}
	public java.util.Date getExpirationDate(){
		if(prop == null) return null;
		try{
			String deadlineString = getExpirationDateString();
			if(deadlineString == null || deadlineString.equals("")) return null;
			// Expects a long date with a short time in the Japanese format; any other form makes
			// parse throw, so the method returns null.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.SHORT,Locale.JAPAN);
			Calendar cal = Calendar.getInstance();
			df.setCalendar(cal);
			java.util.Date deadline = df.parse(deadlineString);
			return deadline;
		}catch(Exception e){
			return null;
		}
	}
	public boolean isExpiration(){
		java.util.Date date = new java.util.Date();
		return isExpiration(date);
	}
	public boolean isExpiration(java.util.Date date){
		java.util.Date deadline = getExpirationDate();
		if(deadline == null) return false; // 期限設定なしの場合はすべて期限内
		// after is strict, so a date equal to the deadline does not count as expired.
		return date.after(deadline);
	}
	private void list(PrintStream out){
		if(prop != null) prop.list(out);
	}

	public static void main(String[] args){
		// Runs only with exactly one readable file; the load result is not checked, so a failed
		// load prints nulls, and System.exit skips the usage text that is printed otherwise.
		if(args.length == 1) try{
			File licenseFile = new File(args[0]);
			if(licenseFile.canRead()){
				LicenseKeyChecker.getInstance().loadLicenseFile(licenseFile);
				System.out.println("--- SERIAL --------------------");
				System.out.println(LicenseKeyChecker.getInstance().getSerialNumber());
				System.out.println("--- Expiration Date ----------------------");
				System.out.println(LicenseKeyChecker.getInstance().getExpirationDateString());
				System.out.println("--- Is expiration ? -----------");
				System.out.println(LicenseKeyChecker.getInstance().isExpiration());
				System.out.println("--- All List ------------------");
				LicenseKeyChecker.getInstance().list(System.out);
				System.exit(0);
			}
		}catch(Exception e){
			System.out.println("error.");
			e.printStackTrace();
		}
		System.out.println("Check LicenseKey File.");
		System.out.println("Usage:");
		System.out.println("% java jp.co.normedex.util.security.LicenseKeyChecker licenseFile");
		System.out.println();
	}
}
