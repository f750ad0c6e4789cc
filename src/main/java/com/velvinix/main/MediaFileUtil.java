/*
 * Checks whether a file name ends with one of the listed image or video extensions; main prints
 * the result for a sample name.
 */
package com.velvinix.main;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaFileUtil {

    public static void main(String[] args) {
        boolean flag = isMediaFile("www.txt");
        System.out.print(flag);
    }
    /**
     * 判断一个文件是否是媒体文件，如果是，则返回true，否则，返回false 
     */
    public static boolean isMediaFile(String filename) {
        // 媒体文件扩展名正则表达式
        Pattern p = Pattern.compile(".+(.JPEG|.jpeg|.JPG|.jpg|.png|.mp4)$");
        Matcher m = p.matcher(filename);
        return m.find();
    }
}
