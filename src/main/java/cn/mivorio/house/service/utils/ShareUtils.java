/*
 * Empty utility class; it declares no fields or methods.
 */
package cn.mivorio.house.service.utils;

public class ShareUtils {

}
