/*
 * Declares the class HanziToPinyin with no fields or methods.
 */
package cn.com.valtedor.util;

public class HanziToPinyin {
}
