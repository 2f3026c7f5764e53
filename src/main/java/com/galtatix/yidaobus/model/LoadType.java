/*
 * Declares three constants, LOAD, MORE and REFRESH, with no fields or methods.
 */
package com.galtatix.yidaobus.model;

public enum LoadType {
	LOAD, MORE , REFRESH
}
