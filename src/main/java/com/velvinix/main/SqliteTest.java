/*
 * Defines only an empty main method, so running it does nothing.
 */
package com.velvinix.main;

public class SqliteTest {


    public static void main(String args[]) {
    }

}
