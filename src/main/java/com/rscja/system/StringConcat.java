/*
 * Joins three strings in order: ("a", "b", "c") gives "abc".
 */
package com.rscja.system;

public final class StringConcat {

  public static String concat(String a, String b, String c) {
    return new StringBuilder(a).append(b).append(c).toString();
  }
}
