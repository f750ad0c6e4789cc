/*
 * Declares a class whose main method is empty, so running it does nothing.
 */
package com.velvinix.util;

public class AESTest {

    public static void main(String args[]) {
    }
}
