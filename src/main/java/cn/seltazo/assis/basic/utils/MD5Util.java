/*
 * Hashes a string's default-charset bytes with MD5 and returns the digest as 32 lowercase hex
 * characters. Any exception, including a null input, is printed and gives null.
 */
package cn.seltazo.assis.basic.utils;

import java.security.MessageDigest;

public class MD5Util {

    public static String toMd5(String str){
        // 创建具有指定算法名称的信息摘要
        try {
            byte[] bytes=str.getBytes();

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要
            md5.update(bytes);
            // 完成哈希计算，并返回二进制
            bytes= md5.digest();
            StringBuilder result = new StringBuilder();
            for (byte aByte : bytes) {
                int value = aByte & 0xFF;
                // Pads values below 16, so a byte of 0x05 becomes "05" and each digest byte stays
                // two characters long.
                if (value < 16) {
                    result.append("0");
                }
                result.append(Integer.toHexString(value));
            }

            return result.toString();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
