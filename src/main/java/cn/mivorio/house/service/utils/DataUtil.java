package cn.mivorio.house.service.utils;

import java.security.SecureRandom;

public class DataUtil {
    private static final String CODE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The text with its white space taken out, e.g. "138 0013 8000" gives "13800138000".
     */
    public static String toDenseString(String text) {
        return text.replaceAll("\\s", "");
    }

    /**
     * A random code of 16 letters and digits, used as a device's secret.
     */
    public static String getRandCodeStr() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }
}
