/*
 * Provides static string encryption and decryption with a symmetric key built from a
 * caller-supplied string. Both methods first adjust the key string toward 16 characters, wrap its
 * bytes in a SecretKeySpec and run a Cipher whose transformation and provider come from decoded
 * strings. encrypt returns Base64 text on a single line, which decrypt takes as input. Both
 * methods report failure by returning null rather than throwing.
 */
package crypto;

import android.text.TextUtils;
import android.util.Base64;

import strings.StringDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String encrypt(String sSrc, String sKey) {
        String estr="";
        try {
            //判断Key是否正确
            if (TextUtils.isEmpty(sKey))
            {
                // An empty or null key prints a decoded message and returns null before any cipher
                // work starts.
                System.out.print(StringDecoder.decode(new byte[]{}, ""));
                return null;
            }
            int len = sKey.length();
            if (len!= 16)
            {
                // Keys longer than 16 characters keep only their first 16; for example, a
                // 20-character key loses its last 4.
                if (len > 16){
                    sKey = sKey.substring(0,16);
                }
                if(len < 16){
                    // Shorter keys get the decoded filler appended once per missing character, so
                    // a 10-character key gets 6 appends.
                    int padding = 16-sKey.length();
                    for(int i=0;i<padding;++i){
                        sKey+= StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }
            //创建秘钥
            SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(StringDecoder.decode(new byte[]{}, "")), StringDecoder.decode(new byte[]{}, ""));

            //创建密码器对象
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""));
            //初始化密码器
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            //加密数据
            byte []src =cipher.doFinal(sSrc.getBytes(StringDecoder.decode(new byte[]{}, "")));
            // NO_WRAP keeps the Base64 output free of line breaks.
            estr=Base64.encodeToString(src, Base64.NO_WRAP);

        } catch (Exception e)
        {
            // Any failure, including failures during key or cipher setup, prints a stack trace and
            // becomes a null result.
            e.printStackTrace();
            return null;
        }
        return estr;

    }

    public static String decrypt(String code, String key){
        String originalString=null;
        try {
            // Unlike encrypt, this method has no empty-key check, so a null key throws here and
            // the outer catch returns null.
            int len = key.length();
            if (len!= 16)
            {
                if (len > 16){
                    key = key.substring(0,16);
                }
                if(len < 16){
                    int padding = 16-key.length();
                    for(int i=0;i<padding;++i){
                        key+= StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }
            // This must produce the same key bytes that encrypt built from the same key string,
            // which is why the normalization above matches encrypt step for step.
            SecretKeySpec acKey =new SecretKeySpec(key.getBytes(StringDecoder.decode(new byte[]{}, "")),StringDecoder.decode(new byte[]{}, ""));
            Cipher c = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""),StringDecoder.decode(new byte[]{}, ""));
            c.init(Cipher.DECRYPT_MODE, acKey);
            byte[] decoded = Base64.decode(code, Base64.DEFAULT);

            try{
                // Failures of the final decryption step print only the exception text and return
                // null, while setup failures print a full stack trace.
                byte[] origin =c.doFinal(decoded);
                originalString = new String(origin, StringDecoder.decode(new byte[]{}, ""));
            } catch(Exception e){
                System.out.println(e.toString());
                return null;
            }

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return originalString;

    }
}
