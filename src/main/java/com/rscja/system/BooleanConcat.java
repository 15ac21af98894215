/*
 * Joins a, b as true or false, and c: ("x=", true, ";") gives "x=true;".
 */
package com.rscja.system;

public final class BooleanConcat {

  public static String concat(String a, boolean b, String c) {
    return new StringBuilder(a).append(b).append(c).toString();
  }

}
