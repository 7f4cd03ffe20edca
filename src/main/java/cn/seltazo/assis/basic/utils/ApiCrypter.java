/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and writes the ciphertext as lowercase
 * hex. Decrypt reverses both steps. Key and IV are the default-charset bytes of the given strings,
 * so AES needs a 16, 24 or 32 byte key and a 16 byte IV. Empty input or any failure gives null.
 */
package cn.seltazo.assis.basic.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiCrypter {

    public static String encrypt(String toEncrypt , String key,String iv) {
        if(toEncrypt == null || toEncrypt.length() == 0){
            return null;
        }

        // Stays null if any cipher step throws, and bytesToHex then returns null.
        byte[] resultBytes = null;
        try {
            IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ips);
            // Plaintext is encoded as UTF-8 before encryption.
            resultBytes = cipher.doFinal(toEncrypt.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.getMessage();
        }
        return bytesToHex(resultBytes);
    }


    public static String decrypt(String hexStr , String key , String iv) {
        if(hexStr == null || hexStr.length() == 0){
            return null;
        }

        try {
            IvParameterSpec ivps = new IvParameterSpec(iv.getBytes());
            SecretKeySpec ksp = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, ksp, ivps);
            // The hex text is first turned back into ciphertext bytes, and a bad key, IV or
            // padding throws here and ends in a null result.
            byte[] decrypt = cipher.doFinal(hexToBytes(hexStr));
            // Decoded with the platform default charset.
            return new String(decrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes){
        if(bytes == null){
            return null;
        }

        String result = "";
        int length = bytes.length;
        for(int i = 0; i < length; i++){
            int b = bytes[i] & 0xFF;
            // Pads single-digit values so each byte takes exactly two characters, for example 0x0A
            // gives "0a" and 0xFF gives "ff".
            if(b < 0x10){
                result += "0";
            }
            result += Integer.toHexString(b);
        }
        return result;
    }

    public static byte[] hexToBytes(String hexStr){
        if(hexStr == null){
            return null;
        }

        // A single character cannot form a byte pair, so it yields null, not an empty array.
        if(hexStr.length() < 2){
            return null;
        }

        // Odd lengths drop the last character, so "abc" yields one byte from "ab".
        int length = hexStr.length() / 2;
        byte[] result = new byte[length];
        for(int i = 0; i < length; i++){

            int startIndex = i*2;
            int endIndex = i*2+2;
            String dstStr = hexStr.substring(startIndex, endIndex);
            int dstInt = Integer.parseInt(dstStr, 16);
            // Values 128 to 255 wrap to negative bytes, for example "ff" parses to 255 and is
            // stored as -1.
            byte dstByte = (byte) dstInt;
            result[i] = dstByte;
        }
        return result;
    }
}
