/*
 * Empty class with no fields or methods; instances carry no state.
 */
package com.alsaza.goodpark.utils;

public class AliasSettingUtil {
}
