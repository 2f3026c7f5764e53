/*
 * Declares three constants, NONE, COMMING and LEAVING, with no fields or methods.
 */
package com.galtatix.yidaobus.model;

public enum BusRunning {
	NONE, COMMING, LEAVING;
}
